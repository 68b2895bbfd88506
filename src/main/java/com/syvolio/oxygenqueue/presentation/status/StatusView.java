/*
 * Full-screen status activity that shows the countdown, connecting and first-run messages chosen
 * by StatusPresenter, and opens the browser or settings screen when asked. onCreate wires the
 * application's server state manager and settings into a new presenter. onResume registers the
 * presenter as an observer and starts it; onPause unregisters it and stops its timer, so no ticks
 * or server events reach the screen while paused. Window focus changes pause and resume the
 * countdown, and the back button is ignored.
 */
package com.syvolio.oxygenqueue.presentation.status;

import lib.DialogBuilder;
import lib.DialogParams;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolio.oxygenqueue.R;
import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.presentation.BaseView;
import com.syvolio.oxygenqueue.presentation.browser.BrowserView;
import com.syvolio.oxygenqueue.presentation.settings.SettingsView;

public class StatusView extends BaseView {

    private TextView statusTextView;
    private ProgressBar progressBar;

    private StatusPresenter presenter;
    private QueueServerStateManager serverState;

    /**
     * Intent extra key read in onResume. When the extra is absent the countdown runs; false skips
     * straight to the server check.
     */
    public static final String FLAG_WAIT_FOR_USER_INPUT = "FLAG_WAIT_FOR_USER_INPUT";

    /**
     * Static so that it can serve as a method reference with the (DialogInterface, int) shape of a
     * button listener.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public void doAskForSettingsPassword(boolean wrongPassword) {
        if(wrongPassword)
            Toast.makeText(this,
                    R.string.status_passworddialog_wrong_pw,
                    Toast.LENGTH_LONG).show();

        // Inflated without a parent because the dialog hosts it. The positive listener later reads
        // the password field from this same view.
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_password, null);

        DialogBuilder builder = new DialogBuilder(this);
        DialogParams params = builder.params;
        params.title = params.context.getText(R.string.status_passworddialog_title);
        params.view = view;
        params.negativeButtonText = params.context.getText(R.string.status_passworddialog_cancel);
        params.negativeButtonListener = StatusView::dismissDialog;
        params.positiveButtonText = params.context.getText(R.string.status_passworddialog_confirm);
        // Dismisses only after handing the text to the presenter. The presenter either opens
        // settings or calls this method again with wrongPassword true, which shows the toast and a
        // fresh dialog.
        params.positiveButtonListener = (DialogInterface dialog, int i) -> {
            TextInputEditText passwordEditText = view.findViewById(R.id.password);

            presenter.onCheckPassword(passwordEditText.getText().toString());

            dialog.dismiss();
        };
        builder.create().show();
    }

    public void doShowNoConfig() {
        progressBar.setVisibility(View.INVISIBLE);
        statusTextView.setText(R.string.status_message_firstrun);
        statusTextView.setVisibility(View.VISIBLE);
    }

    public void doShowWaitingForServer() {
        progressBar.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.status_message_connecting);
        statusTextView.setVisibility(View.VISIBLE);
    }

    public void doShowWaitingForUser(int secondsRemaining) {
        progressBar.setVisibility(View.INVISIBLE);

        Resources res = getResources();

        // The remaining seconds are passed as a format argument of the startup string.
        statusTextView.setText(res.getString(
                    R.string.status_message_startup,
                secondsRemaining));

        statusTextView.setVisibility(View.VISIBLE);
    }

    public void doSwitchToBrowserActivity() {
        Intent newActivity = new Intent(StatusView.this, BrowserView.class);

        // Forwards the last URL from the intent that started this screen, and only when one was
        // given, so the browser receives no null extra.
        String lastUrl = getIntent().getStringExtra(
                BrowserView.LAST_URL);

        if(lastUrl != null)
            newActivity.putExtra(BrowserView.LAST_URL, lastUrl);

        startActivity(newActivity);
    }

    public void doSwitchToSettingsActivity() {
        startActivity(new Intent(StatusView.this, SettingsView.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        QueueApplication app = (QueueApplication)QueueApplication.getAppContext();

        serverState = app.queueServerStateManager;
        serverState.init(app);

        presenter = new StatusPresenter(this, app.settingsManager, serverState);

        statusTextView = findViewById(R.id.statusTextView);
        progressBar = findViewById(R.id.progressBar);

        ((TextView)findViewById(R.id.versionTextView)).setText(app.settingsManager.getVersion());

        // Settings are opened through the presenter, so a stored password is asked for first.
        findViewById(R.id.settingsButton).setOnClickListener((View view) -> {
            presenter.onRequestSettings();
        });
    }

    @Override
    public void onBackPressed() {
        // Disable the back button
    }

    @Override
    public void onPause() {
        // Unregisters before stopping the timer, so no server event can switch screens while this
        // activity is paused; onResume adds the observer back.
        serverState.deleteObserver(presenter);
        presenter.onStopTimer();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setFullscreenMode();

        serverState.addObserver(presenter);

        // onInit runs on every resume, so returning to this screen restarts the countdown at five
        // seconds whenever the flag allows it.
        presenter.onInit(getIntent().getBooleanExtra(
                FLAG_WAIT_FOR_USER_INPUT, true));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus, for instance to the password dialog, only pauses the countdown. Regaining
        // focus reposts the tick and applies fullscreen mode again.
        if(hasFocus) {
            presenter.onResumeTimer();
            setFullscreenMode();
        }
        else
            presenter.onPauseTimer();
    }
}
