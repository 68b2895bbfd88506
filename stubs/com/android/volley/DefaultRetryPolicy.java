/*
 * Stand-in for the HTTP library's retry policy: the timeout of each try and how many times a
 * failed request is tried again.
 */
package com.android.volley;

public class DefaultRetryPolicy {
    public final int timeoutMs;
    public final int retries;

    public DefaultRetryPolicy(int timeoutMs, int retries) {
        this.timeoutMs = timeoutMs;
        this.retries = retries;
    }
}
