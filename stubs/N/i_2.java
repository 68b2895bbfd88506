/*
 * Stand-in for the R8-renamed network thread of the HTTP library: it GETs each request's URL
 * through the network's stack and delivers the parsed JSON, or the error, on the main thread.
 */
package N;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import O.a_2;
import O.f_2;

public class i_2 extends Thread {
    /** Quit flag: set it, then interrupt(). */
    public volatile boolean f = false;

    private final BlockingQueue<f_2> networkQueue;
    private final E.d_2 network;
    private final Handler delivery;

    public i_2(BlockingQueue<f_2> networkQueue, E.d_2 network, O.d_2 cache, Handler delivery) {
        this.networkQueue = networkQueue;
        this.network = network;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        while (!f) {
            f_2 request;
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
                result = new n(e);
            }
            final Object delivered = result;
            delivery.post(() -> request.deliver(delivered));
        }
    }

    /** Tries the GET once, then again as often as the request's retry policy allows. */
    private String fetch(f_2 request) throws IOException {
        a_2 stack = (a_2) network.b;
        for (int attempt = 0; ; attempt++) {
            try {
                return stack.get(request.url, request.l.timeoutMs);
            } catch (IOException e) {
                if (attempt >= request.l.retries) {
                    throw e;
                }
            }
        }
    }
}
