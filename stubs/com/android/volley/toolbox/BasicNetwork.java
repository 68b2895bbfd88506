/*
 * Stand-in for the HTTP library's network: the HTTP stack that the network dispatchers fetch
 * through, and its buffer pool.
 */
package com.android.volley.toolbox;

public class BasicNetwork {
    public ByteArrayPool pool;
    public HurlStack stack;
}
