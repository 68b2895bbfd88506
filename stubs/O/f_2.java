/*
 * Stand-in for the R8-renamed JSON request of the HTTP library: a GET whose body is parsed as a
 * JSONObject and handed to its listener, or an N.n to its error listener.
 */
package O;

import android.util.Log;

import java.util.function.Consumer;

import org.json.JSONObject;

import L.h0;
import N.m_2;
import N.n;

public class f_2 {
    private static final String TAG = "JsonRequest";

    public final String url;
    private final Consumer<JSONObject> listener;
    private final Consumer<n> errorListener;
    private volatile boolean cancelled = false;

    /** Tag; cancelling compares it by reference. */
    public Object n;
    /** Should the answer be cached. */
    public boolean i = true;
    /** Retry policy. */
    public h0 l;
    /** The queue it was added to. */
    public m_2 h;
    /** Sequence number. */
    public int g;

    public f_2(String url, Consumer<JSONObject> listener, Consumer<n> errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Adds a marker to the request's log. */
    public void a(String marker) {
        Log.v(TAG, marker + " #" + g + " " + url);
    }

    /** Cancels: the request's listeners are not called any more. */
    public void b() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Hands a JSONObject or an N.n to the listener that takes it, unless the request was
     * cancelled, and lets the request leave its queue.
     */
    public void deliver(Object result) {
        if (!cancelled) {
            if (result instanceof JSONObject) {
                listener.accept((JSONObject) result);
            } else {
                errorListener.accept((n) result);
            }
        }
        finish();
    }

    public void finish() {
        synchronized (h.b) {
            h.b.remove(this);
        }
    }
}
