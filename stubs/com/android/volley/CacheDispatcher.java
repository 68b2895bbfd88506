/*
 * Stand-in for the HTTP library's cache dispatcher thread. Nothing is cached, so it passes what
 * reaches the cache queue on to the network queue.
 */
package com.android.volley;

import android.os.Handler;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.concurrent.BlockingQueue;

public class CacheDispatcher extends Thread {
    /** Set it, then interrupt(). */
    public volatile boolean quit = false;

    private final BlockingQueue<JsonObjectRequest> cacheQueue;
    private final BlockingQueue<JsonObjectRequest> networkQueue;

    public CacheDispatcher(BlockingQueue<JsonObjectRequest> cacheQueue, BlockingQueue<JsonObjectRequest> networkQueue,
                           DiskBasedCache cache, Handler delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                networkQueue.put(cacheQueue.take());
            } catch (InterruptedException e) {
                // quit tells whether to stop.
            }
        }
    }
}
