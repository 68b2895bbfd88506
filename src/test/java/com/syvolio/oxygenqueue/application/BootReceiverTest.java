/*
 * Checks that the boot broadcast opens StatusView as a new task only when autostart is stored as
 * on. Each test writes the autostart preference, sends BOOT_COMPLETED to the receivers the
 * manifest registers, runs the main looper so they receive it, and then reads the next activity
 * the app started.
 */
package com.syvolio.oxygenqueue.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syvolio.oxygenqueue.application.settings.SettingsManager;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();

    /** Sends BOOT_COMPLETED to the receivers the manifest registers; returns the activity started. */
    private Intent bootWithAutostart(boolean autostart) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsManager.ID_AUTOSTART, autostart).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so without this idle nothing would have
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void autostartOpensStatusViewAsNewTask() {
        Intent started = bootWithAutostart(true);

        assertEquals(StatusView.class.getName(), started.getComponent().getClassName());
        // The receiver runs outside an activity, so the started intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutAutostartNothingOpens() {
        // No started activity gives null here.
        assertNull(bootWithAutostart(false));
    }
}
