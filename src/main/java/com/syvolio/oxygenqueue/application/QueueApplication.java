/*
 * Fetches the settings singleton and hands it this application as its context, fetches the server
 * state singleton, starts PrintServerService, and only then stores this object in a static field,
 * so getAppContext returns null until onCreate has run to its end.
 */
package com.syvolio.oxygenqueue.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.syvolio.oxygenqueue.application.printserver.PrintServerService;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.application.settings.SettingsManager;

/**
 * Creates the two shared managers once per process, starts the print server and exposes the
 * application as a static context.
 */
public class QueueApplication extends Application {
    private static final String TAG = "QueueApplication";

    final public String ID_EXIT = "EXIT";
    public SettingsManager settingsManager;
    public QueueServerStateManager queueServerStateManager;
    private static QueueApplication instance;


    public QueueApplication() {

    }

    /**
     * Returns the Application as a plain Context, or null before onCreate's final assignment.
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settingsManager = SettingsManager.getInstance();

        settingsManager.setContext(this);

        // This only obtains the singleton; init is not called here, so no ping service is started
        // from this method.
        queueServerStateManager = QueueServerStateManager.getInstance();
        startService(new Intent(this, PrintServerService.class));

        instance = this;
    }
}
