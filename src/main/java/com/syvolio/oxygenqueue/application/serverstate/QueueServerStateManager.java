/*
 * Keeps the last known server state in a lazily created singleton and reports changes to
 * Observable observers. init starts the ping service and registers a receiver for its ping event
 * by writing straight into the local broadcast manager's receivers and actions maps. Each state
 * the receiver gets is passed to updateState, which records it and notifies observers only when it
 * differs from the stored one.
 */
package com.syvolio.oxygenqueue.application.serverstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.LocalBroadcastManager.ReceiverRecord;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Use this class to get the current state of the queue server.
 */
public class QueueServerStateManager extends Observable {
    private final static String TAG = QueueServerStateManager.class.getSimpleName();

    private static QueueServerStateManager instance;

    private ServerState currentServerState;

    private QueueServerStateManager() {
        // Starting at down means a first SERVER_IS_UP ping notifies observers, while a first
        // SERVER_IS_DOWN ping changes nothing.
        currentServerState = ServerState.SERVER_IS_DOWN;
    }

    public ServerState getCurrentState() {
        return currentServerState;
    }

    /**
     * Every call starts the ping service and adds a new receiver; the ping service ignores repeat
     * starts while running, but each extra receiver gets its own copy of every ping.
     */
    public void init(Context context) {
        context.startService(new Intent(context, QueueServerPingService.class));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(QueueServerPingService.PING_EVENT)) {
                    // The extra is the ServerState enum that the ping service puts under
                    // PING_RESULT.
                    ServerState status = (ServerState) intent.getSerializableExtra(QueueServerPingService.PING_RESULT);
                    updateState(status);
                }
            }
        };
        IntentFilter filter = new IntentFilter(QueueServerPingService.PING_EVENT);
        synchronized (broadcastManager.receivers) {
            ReceiverRecord record = new ReceiverRecord(filter, broadcastReceiver);
            // receivers maps each receiver to its records and actions maps each action to its
            // records; both must be updated together under the lock.
            ArrayList<ReceiverRecord> filters = broadcastManager.receivers.get(broadcastReceiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                broadcastManager.receivers.put(broadcastReceiver, filters);
            }
            filters.add(record);
            // The filter holds only PING_EVENT, so this loop adds the record to that one action
            // list.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = broadcastManager.actions.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    broadcastManager.actions.put(action, entries);
                }
                entries.add(record);
            }
        }

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static QueueServerStateManager getInstance() {
        if (instance == null) {
            instance = new QueueServerStateManager();
        }
        return instance;
    }

    public void updateState(ServerState state) {
        // Repeated equal results are dropped, so the sequence down, down, up, up gives one
        // notification, carrying SERVER_IS_UP.
        if (state != currentServerState) {
            currentServerState = state;

            // With no observers the new state is still stored, just not marked as changed.
            if (countObservers() > 0) {
                // Forward state change to registered observers.
                setChanged();
                // setChanged just above is required, because Observable skips notifyObservers
                // unless the changed flag is set.
                notifyObservers(state);
            }
        }
    }

    public enum ServerState {
        SERVER_IS_UP, SERVER_IS_DOWN
    }
}
