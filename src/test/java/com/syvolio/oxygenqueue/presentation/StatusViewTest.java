/*
 * Tests StatusView, the screen that counts down, waits for the queue server and then opens
 * BrowserView. Each test starts with the shared server state down, stores settings, launches the
 * view with the launcher intent or an intent without countdown, and steps the main looper one
 * second at a time through the five countdown messages. Server state changes reach the open view
 * through the singleton, and the tests read the next started activity to see whether it moved on
 * to BrowserView or SettingsView, answering password dialogs through the latest AlertDialog.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvolio.oxygenqueue.R;
import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager.ServerState;
import com.syvolio.oxygenqueue.presentation.browser.BrowserView;
import com.syvolio.oxygenqueue.presentation.settings.SettingsView;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusViewTest {
    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();
    private final QueueServerStateManager serverState = QueueServerStateManager.getInstance();

    @Before
    public void serverDown() {
        serverState.updateState(ServerState.SERVER_IS_DOWN);
    }

    /** StatusView as the launcher starts it, with the extras given; the main looper has run. */
    private StatusView launch(String lastUrl) {
        // The launcher intent has no FLAG_WAIT_FOR_USER_INPUT extra, and the tests show that such
        // an intent counts down.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (lastUrl != null) {
            intent.putExtra(BrowserView.LAST_URL, lastUrl);
        }
        StatusView view = Robolectric.buildActivity(StatusView.class, intent).setup().get();
        // Runs the work posted during setup, so the first countdown message is already shown.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static String statusText(StatusView view) {
        return ((TextView) view.findViewById(R.id.statusTextView)).getText().toString();
    }

    private static int progressVisibility(StatusView view) {
        return view.findViewById(R.id.progressBar).getVisibility();
    }

    private void countdown(StatusView view) {
        // Expects the message for 5, 4, 3, 2 and 1 seconds, advancing the clock one second after
        // each, five seconds in all.
        for (int seconds = 5; seconds >= 1; seconds--) {
            assertEquals(app.getString(R.string.status_message_startup, seconds), statusText(view));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void withoutAddressCountsDownThenShowsFirstRunMessage() {
        storeSettings(app, null, null);
        StatusView view = launch(null);

        countdown(view);

        assertEquals(app.getString(R.string.status_message_firstrun), statusText(view));
        assertEquals(View.INVISIBLE, progressVisibility(view));
        // The version text view is expected to read exactly 1.1.8.
        assertEquals("1.1.8", ((TextView) view.findViewById(R.id.versionTextView)).getText().toString());
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsConnectingUntilServerIsUp() {
        storeSettings(app, "127.0.0.1:8080", null);
        StatusView view = launch(null);
        countdown(view);

        assertEquals(app.getString(R.string.status_message_connecting), statusText(view));
        assertEquals(View.VISIBLE, progressVisibility(view));
        // With an address but the server down, the view stays on the connecting message with
        // progress visible and starts nothing.
        assertNull(shadowOf(view).getNextStartedActivity());

        // The view reacts at once; no looper idle is needed before reading the started activity.
        serverState.updateState(ServerState.SERVER_IS_UP);

        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(BrowserView.class.getName(), started.getComponent().getClassName());
        // No LAST_URL was given at launch, so none is passed on.
        assertFalse(started.hasExtra(BrowserView.LAST_URL));
    }

    @Test
    public void serverUpDuringCountdownSwitchesWhenItEndsPassingLastUrl() {
        storeSettings(app, "127.0.0.1:8080", null);
        StatusView view = launch("http://127.0.0.1:8080/terminal?page=2");
        serverState.updateState(ServerState.SERVER_IS_UP);
        // Server up during the countdown starts nothing until the countdown ends.
        assertNull(shadowOf(view).getNextStartedActivity());

        countdown(view);

        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(BrowserView.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/terminal?page=2", started.getStringExtra(BrowserView.LAST_URL));
    }

    @Test
    public void withoutCountdownFlagWaitsForServerAfterFocus() {
        storeSettings(app, "127.0.0.1:8080", null);
        Intent intent = new Intent(app, StatusView.class).putExtra(StatusView.FLAG_WAIT_FOR_USER_INPUT, false);
        // Focus is given as on a device; with the flag false the view skips the countdown and
        // shows connecting right after the idle.
        StatusView view = Robolectric.buildActivity(StatusView.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.status_message_connecting), statusText(view));

        serverState.updateState(ServerState.SERVER_IS_UP);

        assertEquals(BrowserView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonWithoutPasswordOpensSettings() {
        storeSettings(app, null, null);
        StatusView view = launch(null);

        view.findViewById(R.id.settingsButton).performClick();

        assertEquals(SettingsView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonAsksForPasswordUntilItIsRight() {
        storeSettings(app, null, "secret");
        StatusView view = launch(null);

        view.findViewById(R.id.settingsButton).performClick();
        // A wrong password toasts and starts nothing, and the second enterPassword needs a dialog
        // showing again.
        enterPassword("wrong");

        assertEquals(app.getString(R.string.status_passworddialog_wrong_pw), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());

        enterPassword("secret");

        assertEquals(SettingsView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    private static void enterPassword(String password) {
        // The latest dialog is the password dialog; its text field has the id password.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button click run before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
