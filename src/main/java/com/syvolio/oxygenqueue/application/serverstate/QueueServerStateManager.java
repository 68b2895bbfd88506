package com.syvolio.oxygenqueue.application.serverstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Observable;

import s.b_2;
import s.c_2;

/**
 * Use this class to get the current state of the queue server.
 */
public class QueueServerStateManager extends Observable {
    private final static String TAG = QueueServerStateManager.class.getSimpleName();

    private static QueueServerStateManager instance;

    private ServerState currentServerState;

    /**
     * Starts as down, so the first UP report notifies observers while a first DOWN report does
     * not.
     */
    private QueueServerStateManager() {
        currentServerState = ServerState.SERVER_IS_DOWN;
    }

    public ServerState getCurrentState() {
        return currentServerState;
    }

    /**
     * Starts the ping service and registers a receiver for its results; each call adds another
     * receiver, and duplicate reports are absorbed by updateState.
     */
    public void init(Context context) {
        context.startService(new Intent(context, QueueServerPingService.class));
        c_2 broadcastManager = c_2.a(context);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(QueueServerPingService.PING_EVENT)) {
                    ServerState status = (ServerState) intent.getSerializableExtra(QueueServerPingService.PING_RESULT);
                    updateState(status);
                }
            }
        };
        IntentFilter filter = new IntentFilter(QueueServerPingService.PING_EVENT);
        synchronized (broadcastManager.b) {
            b_2 record = new b_2(filter, broadcastReceiver);
            // b maps each receiver to its records and c maps each action to its records; both must
            // be updated together under the lock.
            ArrayList filters = (ArrayList) broadcastManager.b.get(broadcastReceiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                broadcastManager.b.put(broadcastReceiver, filters);
            }
            filters.add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList entries = (ArrayList) broadcastManager.c.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    broadcastManager.c.put(action, entries);
                }
                entries.add(record);
            }
        }

    }

    public static QueueServerStateManager getInstance() {
        if (instance == null) {
            instance = new QueueServerStateManager();
        }
        return instance;
    }

    public void updateState(ServerState state) {
        // Observers hear only transitions, never repeats of the current state.
        if (state != currentServerState) {
            currentServerState = state;

            if (countObservers() > 0) {
                // Forward state change to registered observers.
                setChanged();
                notifyObservers(state);
            }
        }
    }

    public enum ServerState {
        SERVER_IS_UP, SERVER_IS_DOWN
    }
}
