/*
 * Stand-in for the HTTP library's request queue, with the members that its callers drive directly
 * open. Its caller adds requests and starts the cache dispatcher and the network dispatchers
 * itself; stop() ends them.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private static final String TAG = "RequestQueue";
    private static final int NETWORK_THREADS = 4;

    public final AtomicInteger sequenceGenerator = new AtomicInteger();
    /** Requests in flight; also the lock. */
    public final HashSet<JsonObjectRequest> currentRequests = new HashSet<>();
    public final BlockingQueue<JsonObjectRequest> cacheQueue = new LinkedBlockingQueue<>();
    public final BlockingQueue<JsonObjectRequest> networkQueue = new LinkedBlockingQueue<>();
    public final DiskBasedCache cache;
    public final BasicNetwork network;
    /** Delivery onto the main thread. */
    public final Handler delivery = new Handler(Looper.getMainLooper());
    public final NetworkDispatcher[] dispatchers = new NetworkDispatcher[NETWORK_THREADS];
    public CacheDispatcher cacheDispatcher;

    public RequestQueue(DiskBasedCache cache, BasicNetwork network) {
        this.cache = cache;
        this.network = network;
    }

    /** Stops the cache dispatcher and the network dispatchers that are running. */
    public void stop() {
        if (cacheDispatcher != null) {
            cacheDispatcher.quit = true;
            cacheDispatcher.interrupt();
        }
        for (NetworkDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit = true;
                dispatcher.interrupt();
            }
        }
    }

    /** Called as each request is queued. */
    public void onRequestQueued() {
        synchronized (currentRequests) {
            Log.v(TAG, "Request queued, " + currentRequests.size() + " in flight");
        }
    }
}
