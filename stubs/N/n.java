/*
 * Stand-in for the R8-renamed request error of the HTTP library.
 */
package N;

public class n extends Exception {
    public n(Throwable cause) {
        super(cause);
    }
}
