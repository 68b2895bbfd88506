package com.syvolio.oxygenqueue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syvolio.oxygenqueue.application.settings.SettingsManager;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stored settings, and waiting for work of other threads. */
public final class SharedSteps {
    private SharedSteps() {}

    /** Stores the server address and the password as the settings screen would; null leaves one out. */
    public static void storeSettings(Context context, String serverAddress, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                .putString(SettingsManager.ID_SERVER_ADDRESS, serverAddress)
                .putString(SettingsManager.ID_PASSWORD, password)
                .commit();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
