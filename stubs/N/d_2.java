/*
 * Stand-in for the R8-renamed cache thread of the HTTP library. Nothing is cached, so it passes
 * what reaches the cache queue on to the network queue.
 */
package N;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;

import O.f_2;

public class d_2 extends Thread {
    /** Quit flag: set it, then interrupt(). */
    public volatile boolean f = false;

    private final BlockingQueue<f_2> cacheQueue;
    private final BlockingQueue<f_2> networkQueue;

    public d_2(BlockingQueue<f_2> cacheQueue, BlockingQueue<f_2> networkQueue, O.d_2 cache, Handler delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
    }

    @Override
    public void run() {
        while (!f) {
            try {
                networkQueue.put(cacheQueue.take());
            } catch (InterruptedException e) {
                // f tells whether to quit.
            }
        }
    }
}
