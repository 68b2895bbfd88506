/*
 * Stand-in for the R8-renamed request queue of the HTTP library. Its caller adds requests and
 * starts the cache thread (i) and the network threads (h) itself.
 */
package N;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import O.f_2;

public class m_2 {
    private static final String TAG = "RequestQueue";
    private static final int NETWORK_THREADS = 4;

    /** Sequence numbers. */
    public final AtomicInteger a = new AtomicInteger();
    /** Requests in flight; also the lock. */
    public final HashSet<f_2> b = new HashSet<>();
    /** Cache queue. */
    public final BlockingQueue<f_2> c = new LinkedBlockingQueue<>();
    /** Network queue. */
    public final BlockingQueue<f_2> d = new LinkedBlockingQueue<>();
    public final O.d_2 e;
    public final E.d_2 f;
    /** Delivery onto the main thread. */
    public final Handler g = new Handler(Looper.getMainLooper());
    public final i_2[] h = new i_2[NETWORK_THREADS];
    public d_2 i;

    public m_2(O.d_2 cache, E.d_2 network) {
        e = cache;
        f = network;
    }

    /** Called as each request is queued. */
    public void a() {
        synchronized (b) {
            Log.v(TAG, "Request queued, " + b.size() + " in flight");
        }
    }
}
