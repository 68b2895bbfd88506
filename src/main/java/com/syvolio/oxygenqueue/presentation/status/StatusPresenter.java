/*
 * Runs the status screen's startup flow before the browser opens. A five-second countdown on an
 * Android Handler is shown first. When it ends, the presenter picks one of three outcomes: a
 * missing-configuration message, a waiting-for-server message, or opening the browser. The choice
 * depends on the saved server address and the current server state. As an observer of the server
 * state manager, it also reacts to later server-up and server-down events once the countdown is
 * over. The view must call onInit to create the timer before the pause, resume and stop calls have
 * any effect.
 */
package com.syvolio.oxygenqueue.presentation.status;

import android.os.Handler;
import android.util.Log;

import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.application.settings.SettingsManager;

import java.util.Observable;
import java.util.Observer;

public class StatusPresenter implements Observer {

    private static final String TAG = "StatusPresenter";

    private StatusView view;
    private SettingsManager settingsManager;
    private QueueServerStateManager serverStateManager;

    /**
     * Starts true, so server-up events that arrive during the countdown are only logged in update.
     * It becomes false only when the countdown ends or when onInit is called without a countdown.
     */
    private boolean waitingForUser = true;
    private Handler waitingTimer = null;

    private Runnable updateTimer = null;

    public StatusPresenter(StatusView view, SettingsManager settingsManager, QueueServerStateManager queueServerStateManager) {
        this.view = view;
        this.settingsManager = settingsManager;
        this.serverStateManager = queueServerStateManager;
    }

    /**
     * Decides from the current state instead of waiting for an event. A missing server address
     * wins over any server state. After that, a down server shows the waiting message and any
     * other state opens the browser.
     */
    private void StartBrowserWhenReady() {
        if(settingsManager.hasServerAddress()) {
            if(serverStateManager.getCurrentState() == QueueServerStateManager.ServerState.SERVER_IS_DOWN) {
                Log.d(TAG, "Server is down, showing WaitingForServer");
                view.doShowWaitingForServer();
            }
            else {
                Log.d(TAG, "Server is up, switching to BrowserActivity");
                view.doSwitchToBrowserActivity();
            }
        }
        else {
            Log.d(TAG, "No server is set, showing NoConfig");
            view.doShowNoConfig();
        }
    }

    /**
     * A wrong entry makes the view show the dialog again with the wrong-password flag, so each
     * failure reopens it. The argument must not be null, since equals is called on it.
     */
    public void onCheckPassword(String password) {
        if(password.equals(settingsManager.getPassword()))
            view.doSwitchToSettingsActivity();
        else
            view.doAskForSettingsPassword(true);
    }

    public void onInit(boolean initUserCountdown) {
        // A one-element array, so the anonymous Runnable can change the count it captures. It
        // lives as long as updateTimer, so a pause and resume continue from the remaining seconds
        // instead of restarting at 5.
        final int[] secondsToPass = {5};

        // Handler() binds to the looper of the calling thread, so every tick runs on the thread
        // that called onInit.
        waitingTimer = new Handler();

        updateTimer = new Runnable() {
            @Override
            public void run() {
                // Worked trace: the first run shows 5, and later runs show 4, 3, 2 and 1 one
                // second apart. The sixth run, about five seconds after the first, ends the wait.
                if(secondsToPass[0] > 0) {
                    waitingForUser = true;
                    view.doShowWaitingForUser(secondsToPass[0]);
                    secondsToPass[0]--;

                    waitingTimer.postDelayed(this, 1000);
                }
                else {
                    waitingForUser = false;
                    view.doShowWaitingForServer();
                    StartBrowserWhenReady();
                }
            }
        };

        if(initUserCountdown)
            waitingTimer.post(updateTimer);
        else {
            // Without a countdown there is no timer, so regaining focus starts none.
            waitingTimer = null;
            waitingForUser = false;
            StartBrowserWhenReady();
        }
    }

    public void onPauseTimer() {
        if(waitingTimer != null)
            waitingTimer.removeCallbacks(updateTimer);
    }

    public void onRequestSettings() {
        if(settingsManager.isPasswordSet())
            view.doAskForSettingsPassword(false);
        else
            view.doSwitchToSettingsActivity();
    }

    public void onResumeTimer() {
        if(waitingTimer != null) {
            // Avoid running the countdown twice when it is already scheduled
            waitingTimer.removeCallbacks(updateTimer);
            waitingTimer.post(updateTimer);
        }
    }

    /**
     * Unlike onPauseTimer, this drops the Handler, so later focus changes cannot restart the
     * countdown until onInit builds a new one.
     */
    public void onStopTimer() {
        if(waitingTimer != null) {
            waitingTimer.removeCallbacks(updateTimer);
            waitingTimer = null;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // A null argument passes the cast and is handled like server up. An argument of any other
        // type throws ClassCastException.
        QueueServerStateManager.ServerState eventType = (QueueServerStateManager.ServerState)o;

        if(eventType == QueueServerStateManager.ServerState.SERVER_IS_DOWN) {
            Log.d(TAG, "ServerState event: server down, showing WaitingForServer");
            view.doShowWaitingForServer();
        }
        else {
            if(waitingForUser)
                Log.d(TAG, "ServerState event: server up, but still waiting for user input.");
            else {
                Log.d(TAG, "ServerState event: server up, switching to BrowserActivity");
                view.doSwitchToBrowserActivity();
            }
        }
    }
}
