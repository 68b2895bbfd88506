package com.syvolio.oxygenqueue.application.serverstate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.LocalBroadcastManager.BroadcastRecord;
import android.support.v4.content.LocalBroadcastManager.ReceiverRecord;
import android.util.Log;

import com.android.volley.CacheDispatcher;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import com.syvolio.oxygenqueue.application.settings.SettingsManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Set;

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

    private RequestQueue httpQueue;
    private LocalBroadcastManager broadcastManager;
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
    private void handleErrorBody(VolleyError error) {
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
            JsonObjectRequest stringRequest = new JsonObjectRequest(url,
                    (JSONObject response) -> handleResponseBody(response),
                    (VolleyError error) -> handleErrorBody(error));

            // Add a tag and timeout for the request, and add the request to the queue.
            stringRequest.tag = TAG;
            stringRequest.shouldCache = false;
            // The 5000 ms value here stays below the 10000 ms ping interval.
            stringRequest.retryPolicy = new DefaultRetryPolicy(PING_TIMEOUT_MS, 0);

            RequestQueue queue = httpQueue;
            stringRequest.requestQueue = queue;
            // Added under the lock on currentRequests, the same set onDestroy walks to cancel
            // tagged requests.
            synchronized (queue.currentRequests) {
                queue.currentRequests.add(stringRequest);
            }
            // Each request takes the next counter value, so values rise in the order requests are
            // added.
            stringRequest.sequence = queue.sequenceGenerator.incrementAndGet();
            stringRequest.addMarker("add-to-queue");
            queue.onRequestQueued();
            // With shouldCache set to false above, only the network queue branch runs here.
            if (!stringRequest.shouldCache) {
                queue.networkQueue.add(stringRequest);
            } else {
                queue.cacheQueue.add(stringRequest);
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
        LocalBroadcastManager manager = broadcastManager;
        // Same lock QueueServerStateManager.init takes while registering, so registration and
        // delivery never interleave.
        synchronized (manager.receivers) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(manager.appContext.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
            }
            // With no receiver registered for the action, the intent is dropped, not kept for
            // later.
            ArrayList<ReceiverRecord> entries = manager.actions.get(action);
            if (entries != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: " + entries);
                }
                ArrayList<ReceiverRecord> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverRecord record = entries.get(i);
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + record.filter);
                    }
                    // The broadcasting flag skips a record already collected in this pass.
                    if (record.broadcasting) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                    } else {
                        int match = record.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager");
                        if (match >= 0) {
                            if (debug) {
                                Log.v("LocalBroadcastManager",
                                        "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (receivers == null) {
                                receivers = new ArrayList<>();
                            }
                            receivers.add(record);
                            record.broadcasting = true;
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
                        receivers.get(i).broadcasting = false;
                    }
                    manager.pendingBroadcasts.add(new BroadcastRecord(intent, receivers));
                    // A what-1 message is sent only when none is waiting, so back-to-back
                    // broadcasts queue in pendingBroadcasts behind one message.
                    if (!manager.handler.hasMessages(1)) {
                        manager.handler.sendEmptyMessage(1);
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
            ByteArrayPool poolConfig = new ByteArrayPool(8);
            HurlStack stack = new HurlStack();
            BasicNetwork network = new BasicNetwork();
            network.pool = poolConfig;
            network.stack = stack;
            Context applicationContext = getApplicationContext();
            DiskBasedCache.FileSupplier cacheDirSupplier = new DiskBasedCache.FileSupplier();
            cacheDirSupplier.context = applicationContext;
            cacheDirSupplier.cacheDir = null;
            DiskBasedCache cache = new DiskBasedCache(cacheDirSupplier);
            RequestQueue q = new RequestQueue(cache, network);

            // Stop any running dispatchers, then start new ones
            CacheDispatcher cacheDispatcher = q.cacheDispatcher;
            // Any dispatcher already held is flagged and interrupted before its slot is replaced.
            if (cacheDispatcher != null) {
                cacheDispatcher.quit = true;
                cacheDispatcher.interrupt();
            }
            for (NetworkDispatcher dispatcher : q.dispatchers) {
                if (dispatcher != null) {
                    dispatcher.quit = true;
                    dispatcher.interrupt();
                }
            }
            (q.cacheDispatcher = new CacheDispatcher(q.cacheQueue, q.networkQueue, q.cache, q.delivery)).start();
            // One dispatcher is started per slot of dispatchers; the array length fixes how many
            // run.
            for (int i = 0; i < q.dispatchers.length; i++) {
                NetworkDispatcher dispatcher = new NetworkDispatcher(q.networkQueue, q.network, q.cache, q.delivery);
                q.dispatchers[i] = dispatcher;
                dispatcher.start();
            }
            httpQueue = q;

            // Local broadcast manager
            broadcastManager = LocalBroadcastManager.getInstance(this);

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
            synchronized (httpQueue.currentRequests) {
                for (JsonObjectRequest request : httpQueue.currentRequests) {
                    // Reference comparison: only requests whose tag is the TAG object itself are
                    // cancelled, which the ping job always sets.
                    if (request.tag == tag) {
                        request.cancel();
                    }
                }
            }
            // Stop the dispatchers; a later start makes a new queue with its own.
            httpQueue.stop();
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
