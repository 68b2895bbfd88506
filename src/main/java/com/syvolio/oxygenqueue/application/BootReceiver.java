package com.syvolio.oxygenqueue.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvolio.oxygenqueue.application.settings.SettingsManager;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

/**
 * Opens the status screen when the device has booted, if autostart is enabled in the settings.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SettingsManager.getInstance().isAutostartEnabled()) {
            Intent startIntent = new Intent(context, StatusView.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }
}
