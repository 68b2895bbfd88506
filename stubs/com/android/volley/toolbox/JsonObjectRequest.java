/*
 * Stand-in for the HTTP library's JSON request, with the members that its callers set directly
 * open: a GET whose body is parsed as a JSONObject and handed to its listener, or a VolleyError
 * to its error listener.
 */
package com.android.volley.toolbox;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.function.Consumer;

import org.json.JSONObject;

public class JsonObjectRequest {
    private static final String TAG = "JsonRequest";

    public final String url;
    private final Consumer<JSONObject> listener;
    private final Consumer<VolleyError> errorListener;
    private volatile boolean cancelled = false;

    /** Cancelling compares it by reference. */
    public Object tag;
    public boolean shouldCache = true;
    public DefaultRetryPolicy retryPolicy;
    /** The queue it was added to. */
    public RequestQueue requestQueue;
    public int sequence;

    public JsonObjectRequest(String url, Consumer<JSONObject> listener, Consumer<VolleyError> errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Adds a marker to the request's log. */
    public void addMarker(String marker) {
        Log.v(TAG, marker + " #" + sequence + " " + url);
    }

    /** The request's listeners are not called any more. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Hands a JSONObject or a VolleyError to the listener that takes it, unless the request was
     * cancelled, and lets the request leave its queue.
     */
    public void deliver(Object result) {
        if (!cancelled) {
            if (result instanceof JSONObject) {
                listener.accept((JSONObject) result);
            } else {
                errorListener.accept((VolleyError) result);
            }
        }
        finish();
    }

    public void finish() {
        synchronized (requestQueue.currentRequests) {
            requestQueue.currentRequests.remove(this);
        }
    }
}
