/*
 * Checks BrowserView, the screen showing the terminal page of the stored server, with the shared
 * server state set to up before each test. Tests start it as StatusView would, with an optional
 * LAST_URL extra, and take the WebView as the first child of the layout. They check the URL loaded
 * and the WebView settings, that pausing unloads the page and keeps its URL in the intent for
 * resume, and that server down and back both hand off to StatusView with the current URL,
 * differing only in the wait flag.
 */
package com.syvolio.oxygenqueue.presentation;

import static com.syvolio.oxygenqueue.SharedSteps.storeSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvolio.oxygenqueue.R;
import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager.ServerState;
import com.syvolio.oxygenqueue.presentation.browser.BrowserView;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {
    private static final String TERMINAL = "http://127.0.0.1:8080/terminal";

    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();
    /**
     * Singleton the open view listens to, so updateState below reaches it without any looper idle.
     */
    private final QueueServerStateManager serverState = QueueServerStateManager.getInstance();

    @Before
    public void serverUp() {
        storeSettings(app, "127.0.0.1:8080", null);
        serverState.updateState(ServerState.SERVER_IS_UP);
    }

    /** BrowserView as StatusView starts it, with LAST_URL when given. */
    private ActivityController<BrowserView> open(String lastUrl) {
        Intent intent = new Intent(app, BrowserView.class);
        if (lastUrl != null) {
            intent.putExtra(BrowserView.LAST_URL, lastUrl);
        }
        return Robolectric.buildActivity(BrowserView.class, intent).setup();
    }

    private static WebView webView(BrowserView view) {
        return (WebView) ((LinearLayout) view.findViewById(R.id.layout)).getChildAt(0);
    }

    /** Returns the intent of the StatusView that the view started, checking whether it counts down. */
    private static Intent startedStatusView(BrowserView view, boolean waitForUserInput) {
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(StatusView.class.getName(), started.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check
        // either way.
        assertEquals(waitForUserInput, started.getBooleanExtra(StatusView.FLAG_WAIT_FOR_USER_INPUT, !waitForUserInput));
        return started;
    }

    @Test
    public void loadsTerminalPageWithScriptsAndStorage() {
        WebView webView = webView(open(null).get());

        assertEquals(TERMINAL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void pauseKeepsPageAndResumeReopensIt() {
        ActivityController<BrowserView> controller = open(TERMINAL + "?ticket=7");
        WebView webView = webView(controller.get());
        assertEquals(TERMINAL + "?ticket=7", shadowOf(webView).getLastLoadedUrl());

        controller.pause();
        assertEquals(TERMINAL + "?ticket=7", controller.get().getIntent().getStringExtra(BrowserView.LAST_URL));
        // While paused the URL lives in the intent extra and the last loaded URL is empty.
        assertEquals("", shadowOf(webView).getLastLoadedUrl());

        controller.resume();
        // Resume loads the URL that pause put into the intent.
        assertEquals(TERMINAL + "?ticket=7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void serverDownGoesToStatusViewWithoutCountdown() {
        BrowserView view = open(null).get();
        serverState.updateState(ServerState.SERVER_IS_DOWN);
        assertEquals(TERMINAL, startedStatusView(view, false).getStringExtra(BrowserView.LAST_URL));

        // The state is still down from above, so the new view hands off at once; null shows it
        // loaded no URL at all, unlike the empty string after pause.
        view = open(TERMINAL).get();
        startedStatusView(view, false);
        assertNull(shadowOf(webView(view)).getLastLoadedUrl());
    }

    @Test
    public void backGoesToStatusViewWithCountdown() {
        BrowserView view = open(null).get();

        // Back also hands off, but with the countdown, unlike server down.
        view.onBackPressed();

        assertEquals(TERMINAL, startedStatusView(view, true).getStringExtra(BrowserView.LAST_URL));
    }
}
