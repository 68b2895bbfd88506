package com.syvolio.oxygenqueue.application.serverstate;

import E.d_2;
import E.t_2;

import L.h0;

import N.i_2;
import N.m_2;
import N.n;

import O.f_2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.syvolio.oxygenqueue.application.settings.SettingsManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import s.b_2;
import s.c_2;

/**
 * Background "service" for periodic checks on availability of the server.
 * All requests go to the same API location - a mere ping command, "/ping".
 *
 * A ping is sent every 10 seconds to determine whether the server is up or down.
 */
public class QueueServerPingService extends Service {
    /**
     * Also used as the request tag; cancellation in onDestroy compares against this same
     * reference.
     */
    private final static String TAG = QueueServerPingService.class.getSimpleName();
    private final static String PACKAGE =
            QueueServerPingService.class.getPackage().getName();

    final public static String PING_EVENT = PACKAGE + ".pingevent";
    final public static String PING_RESULT = PACKAGE + ".result";

    private static final int PING_TIMEOUT_MS = 5 * 1000;
    private static final int PING_INTERVAL_MS = 10 * 1000;

    private m_2 httpQueue;
    private c_2 broadcastManager;
    private boolean isRunning = false;

    private SettingsManager settings = SettingsManager.getInstance();

    /**
     * Created during service construction, so it posts to that thread's Looper; the ping job and
     * its rescheduling run there.
     */
    Handler handler = new Handler();

    /**
     * Parse the ping responses and map them to server up or down.
     *
     * @param jsonObject response JSON object.
     */
    private void handleResponseBody(JSONObject jsonObject) {
        // Only the presence of the "pong" key counts; its value is ignored, and any other JSON
        // body reports the server as down.
        if (jsonObject.has("pong")) {
            broadcastServerState(QueueServerStateManager.ServerState.SERVER_IS_UP);
        } else {
            Log.w(TAG, "Error: response had wrong format:" + jsonObject.toString());
            broadcastServerState(QueueServerStateManager.ServerState.SERVER_IS_DOWN);
        }
    }

    /**
     * Every error callback reports down.
     */
    private void handleErrorBody(n error) {
        broadcastServerState(QueueServerStateManager.ServerState.SERVER_IS_DOWN);
        Log.w(TAG, "Error: " + error.toString());
    }

    /**
     * Job that sends a repetitive ping to the specified address and forwards the resulting
     * server state.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            String address = settings.getServerAddress();
            // The null check returns early after rescheduling, so only one follow-up ping is ever
            // posted per run.
            if (address == null) {
                // Cannot start ping, because address is not set. Start over in a moment.
                handler.postDelayed(this, PING_INTERVAL_MS);
                broadcastServerState(QueueServerStateManager.ServerState.SERVER_IS_DOWN);
                return;
            }

            String url = "http://" + address + "/ping";

            // Request a JSON response from the provided URL.
            f_2 stringRequest = new f_2(url,
                    (JSONObject response) -> handleResponseBody(response),
                    (n error) -> handleErrorBody(error));

            // Add a tag and timeout for the request, and add the request to the queue.
            stringRequest.n = TAG;
            stringRequest.i = false;
            // The 5000 ms value here stays below the 10000 ms ping interval.
            stringRequest.l = new h0(PING_TIMEOUT_MS, 0);

            m_2 queue = httpQueue;
            stringRequest.h = queue;
            // Added under the lock on b, the same set onDestroy walks to cancel tagged requests.
            synchronized (queue.b) {
                queue.b.add(stringRequest);
            }
            // Each request takes the next counter value, so values rise in the order requests are
            // added.
            stringRequest.g = queue.a.incrementAndGet();
            stringRequest.a("add-to-queue");
            queue.a();
            // With i set to false above, only the d branch runs here.
            if (!stringRequest.i) {
                queue.d.add(stringRequest);
            } else {
                queue.c.add(stringRequest);
            }

            // The next ping is posted as soon as this one is queued, not when it answers, so the
            // 10 s cadence holds whatever the server does.
            handler.postDelayed(this, PING_INTERVAL_MS);
        }
    };

    /**
     * The enum travels as a Serializable extra and is read back with getSerializableExtra by
     * QueueServerStateManager.
     */
    private void broadcastServerState(QueueServerStateManager.ServerState state) {
        Intent intent = new Intent(PING_EVENT);
        intent.putExtra(PING_RESULT, state);

        // Broadcast intent to live handlers using shared bus.
        c_2 manager = broadcastManager;
        // Same lock QueueServerStateManager.init takes while registering, so registration and
        // delivery never interleave.
        synchronized (manager.b) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(manager.a.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
            }
            // With no receiver registered for the action, the intent is dropped, not kept for
            // later.
            ArrayList entries = (ArrayList) manager.c.get(action);
            if (entries != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: " + entries);
                }
                ArrayList receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    b_2 record = (b_2) entries.get(i);
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + record.a);
                    }
                    // The c flag skips a record already collected in this pass.
                    if (record.c) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                    } else {
                        int match = record.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                        if (match >= 0) {
                            if (debug) {
                                Log.v("LocalBroadcastManager",
                                        "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (receivers == null) {
                                receivers = new ArrayList<>();
                            }
                            receivers.add(record);
                            record.c = true;
                        } else if (debug) {
                            String reason;
                            // These are the negative codes IntentFilter.match returns for each
                            // kind of mismatch.
                            switch (match) {
                                case -4:
                                    reason = "category";
                                    break;
                                case -3:
                                    reason = "action";
                                    break;
                                case -2:
                                    reason = "data";
                                    break;
                                case -1:
                                    reason = "type";
                                    break;
                                default:
                                    reason = "unknown reason";
                                    break;
                            }
                            Log.v("LocalBroadcastManager", "  Filter did not match: " + reason);
                        }
                    }
                }
                if (receivers != null) {
                    // Flags are cleared before queuing so the next broadcast starts with every
                    // record eligible again.
                    for (int i = 0; i < receivers.size(); i++) {
                        ((b_2) receivers.get(i)).c = false;
                    }
                    manager.d.add(new d_2(intent, receivers));
                    // A what-1 message is sent only when none is waiting, so back-to-back
                    // broadcasts queue in d behind one message.
                    if (!manager.e.hasMessages(1)) {
                        manager.e.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against repeated startService calls creating a second queue or a second ping
        // chain.
        if (!isRunning) {
            // Initialise stuff
            Log.d(TAG, "Starting QueueServerPingService...");
            isRunning = true;

            settings.setContext(this);

            // HTTP request queue
            t_2 poolConfig = new t_2(8);
            O.a_2 stack = new O.a_2();
            d_2 network = new d_2();
            network.a = poolConfig;
            network.b = stack;
            Context applicationContext = getApplicationContext();
            d_2 cacheDirSupplier = new d_2();
            cacheDirSupplier.b = applicationContext;
            cacheDirSupplier.a = null;
            O.d_2 cache = new O.d_2(cacheDirSupplier);
            m_2 q = new m_2(cache, network);

            // Stop any running dispatchers, then start new ones
            N.d_2 cacheDispatcher = q.i;
            // Any dispatcher already held is flagged and interrupted before its slot is replaced.
            if (cacheDispatcher != null) {
                cacheDispatcher.f = true;
                cacheDispatcher.interrupt();
            }
            for (i_2 dispatcher : q.h) {
                if (dispatcher != null) {
                    dispatcher.f = true;
                    dispatcher.interrupt();
                }
            }
            (q.i = new N.d_2(q.c, q.d, q.e, q.g)).start();
            // One dispatcher is started per slot of h; the array length fixes how many run.
            for (int i = 0; i < q.h.length; i++) {
                i_2 dispatcher = new i_2(q.d, q.f, q.e, q.g);
                q.h[i] = dispatcher;
                dispatcher.start();
            }
            httpQueue = q;

            // Local broadcast manager
            broadcastManager = c_2.a(this);

            // Start service
            handler.post(runnable);

            // The system does not recreate the service after its process is killed; it runs again
            // only on an explicit start.
            return START_NOT_STICKY;
        } else {
            // Already running: the existing queue and ping chain are kept.
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        // Quit service
        handler.removeCallbacks(runnable);

        // Clean up http queue onderdelen
        if (httpQueue != null) {
            String tag = TAG;
            if (tag == null) {
                throw new IllegalArgumentException("Cannot cancelAll with a null tag");
            }
            synchronized (httpQueue.b) {
                for (f_2 request : (HashSet<f_2>) httpQueue.b) {
                    // Reference comparison: only requests whose tag is the TAG object itself are
                    // cancelled, which the ping job always sets.
                    if (request.n == tag) {
                        request.b();
                    }
                }
            }
            // Stop the dispatchers; a later start makes a new queue with its own.
            httpQueue.i.f = true;
            httpQueue.i.interrupt();
            for (i_2 dispatcher : httpQueue.h) {
                dispatcher.f = true;
                dispatcher.interrupt();
            }
        }

        // Cleared after the ping callback is removed, so a later start posts exactly one new
        // chain.
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
