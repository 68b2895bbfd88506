/*
 * Stand-in for the HTTP library's network dispatcher thread: it GETs each request's URL through
 * the network's stack and delivers the parsed JSON, or the error, on the main thread.
 */
package com.android.volley;

import android.os.Handler;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDispatcher extends Thread {
    /** Set it, then interrupt(). */
    public volatile boolean quit = false;

    private final BlockingQueue<JsonObjectRequest> networkQueue;
    private final BasicNetwork network;
    private final Handler delivery;

    public NetworkDispatcher(BlockingQueue<JsonObjectRequest> networkQueue, BasicNetwork network, DiskBasedCache cache,
                             Handler delivery) {
        this.networkQueue = networkQueue;
        this.network = network;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        while (!quit) {
            JsonObjectRequest request;
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            if (request.isCancelled()) {
                request.finish();
                continue;
            }
            Object result;
            try {
                result = new JSONObject(fetch(request));
            } catch (IOException | JSONException e) {
                result = new VolleyError(e);
            }
            final Object delivered = result;
            delivery.post(() -> request.deliver(delivered));
        }
    }

    /** Tries the GET once, then again as often as the request's retry policy allows. */
    private String fetch(JsonObjectRequest request) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return network.stack.get(request.url, request.retryPolicy.timeoutMs);
            } catch (IOException e) {
                if (attempt >= request.retryPolicy.retries) {
                    throw e;
                }
            }
        }
    }
}
