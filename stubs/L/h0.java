/*
 * Stand-in for the R8-renamed retry policy of the HTTP library: the timeout of each try and how
 * many times a failed request is tried again.
 */
package L;

public class h0 {
    public final int timeoutMs;
    public final int retries;

    public h0(int timeoutMs, int retries) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }
}
