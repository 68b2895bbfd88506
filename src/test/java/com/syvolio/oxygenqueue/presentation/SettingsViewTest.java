/*
 * Tests the settings screen through its PreferenceFragment: each test stores address and password,
 * builds SettingsView, runs the main looper and finds the fragment in the content view. Helpers
 * read a preference's summary and call its change and click listeners directly, as the preference
 * UI would. The tests check that opening ends the first run, that summaries and toasts follow
 * stored and changed values, that reset needs confirmation, and that exit goes through a
 * StatusView that finishes at once.
 */
package com.syvolio.oxygenqueue.presentation;

import static com.syvolio.oxygenqueue.SharedSteps.storeSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.syvolio.oxygenqueue.R;
import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.settings.SettingsManager;
import com.syvolio.oxygenqueue.presentation.settings.SettingsView;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();
    private SettingsView view;
    private PreferenceFragment fragment;

    private void open(String serverAddress, String password) {
        storeSettings(app, serverAddress, password);
        view = Robolectric.buildActivity(SettingsView.class).setup().get();
        // Lets work posted while the activity was set up, such as the fragment transaction, run
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) view.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private String summary(String key) {
        // valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    private void change(String key, String value) {
        Preference preference = fragment.findPreference(key);
        // The listener must accept the value; a false return would keep the preference from
        // storing it.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        // The click listener's return value is not checked.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void openingEndsFirstRunAndShowsStoredValues() {
        open("127.0.0.1:8080", "secret");

        // Opening the screen alone ends the first run.
        assertFalse(app.settingsManager.isFirstRun());
        assertEquals("127.0.0.1:8080", summary(SettingsManager.ID_SERVER_ADDRESS));
        // The summary never shows the password, only a fixed message saying one is set.
        assertEquals(app.getString(R.string.settings_message_password_set), summary(SettingsManager.ID_PASSWORD));
    }

    @Test
    public void emptyValuesAndChangesUpdateSummaries() {
        open(null, null);
        assertEquals(app.getString(R.string.settings_summary_empty_address), summary(SettingsManager.ID_SERVER_ADDRESS));
        assertEquals(app.getString(R.string.settings_summary_empty_password), summary(SettingsManager.ID_PASSWORD));

        change(SettingsManager.ID_SERVER_ADDRESS, "127.0.0.1:9090");
        assertEquals("127.0.0.1:9090", summary(SettingsManager.ID_SERVER_ADDRESS));
        // An empty string counts as no address and shows the same summary as a missing one.
        change(SettingsManager.ID_SERVER_ADDRESS, "");
        assertEquals(app.getString(R.string.settings_summary_empty_address), summary(SettingsManager.ID_SERVER_ADDRESS));

        change(SettingsManager.ID_PASSWORD, "1234");
        assertEquals(app.getString(R.string.settings_message_password_set), summary(SettingsManager.ID_PASSWORD));
        // Setting a password also toasts the set message; removing it toasts the removed message.
        assertEquals(app.getString(R.string.settings_message_password_set), ShadowToast.getTextOfLatestToast());
        change(SettingsManager.ID_PASSWORD, "");
        assertEquals(app.getString(R.string.settings_summary_empty_password), summary(SettingsManager.ID_PASSWORD));
        assertEquals(app.getString(R.string.settings_message_password_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAsksFirstAndClearsOnlyWhenConfirmed() {
        open(null, null);

        click(SettingsManager.ID_RESET);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.settings_warningdialog_message), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog; no toast shows that nothing was reset.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A second click opens a new dialog, which getLatestDialog returns.
        click(SettingsManager.ID_RESET);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.settings_message_reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitFinishesTheStatusViewItStartsWithoutWakeLock() {
        open(null, null);

        click(SettingsManager.ID_EXIT_APP);

        // Exit starts StatusView with FLAG_ACTIVITY_CLEAR_TOP, so the screens above it in the task
        // are closed.
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(StatusView.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Earlier wake locks are dropped so the check below sees only what the new StatusView
        // takes.
        ShadowPowerManager.clearWakeLocks();
        // Only onCreate runs; the view must already be finishing after it for this intent.
        assertTrue(Robolectric.buildActivity(StatusView.class, started).create().get().isFinishing());
        // A screen that finishes in onCreate never pauses, so it must not hold a wake lock.
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
