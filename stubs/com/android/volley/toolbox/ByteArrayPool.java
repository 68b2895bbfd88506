/*
 * Stand-in for the HTTP library's buffer pool of the network; it only holds the size it is given.
 */
package com.android.volley.toolbox;

public class ByteArrayPool {
    public final int sizeLimit;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
}
