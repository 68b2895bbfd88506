/*
 * Full-screen activity that hosts a QueueWebView and lets BrowserPresenter choose what it loads.
 * onResume registers the presenter as a server-state observer and adds the keyboard layout
 * listener, then hands the URL remembered in its own intent to the presenter. onPause undoes both
 * registrations, stores the current URL back into the intent and empties the web view. Back and
 * server-down events both open StatusView.
 */
package com.syvolio.oxygenqueue.presentation.browser;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.syvolio.oxygenqueue.R;
import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.presentation.BaseView;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

public class BrowserView extends BaseView
{
	/**
	 * One key serves two uses: it remembers this activity's URL across pause and resume, and it
	 * passes that URL to StatusView.
	 */
	public static final String LAST_URL = "LAST_URL";

	private BrowserPresenter presenter;
	private QueueServerStateManager serverState;
	private QueueWebView webView;

	/**
	 * Set while the keyboard covers the screen, so fullscreen is restored only once, on the first
	 * layout after the keyboard closes.
	 */
	private boolean keyboardWasVisible = false;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

	private String currentUrl = null;

	public void doShowPage(String url)
	{
		webView.stopLoading();
		webView.loadUrl(url);
	}

	public void doSwitchToStatusView(boolean waitForUserInput)
	{
		Intent intent = new Intent(this, StatusView.class);
		intent.putExtra(StatusView.FLAG_WAIT_FOR_USER_INPUT, waitForUserInput);
		// Passes the current page along under LAST_URL together with the wait flag.
		intent.putExtra(LAST_URL, webView.getUrl());

		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		// Passes true here, unlike the presenter's server-down path, which passes false.
		doSwitchToStatusView(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_browser);

		QueueApplication appContext = (QueueApplication) QueueApplication.getAppContext();
		serverState = appContext.queueServerStateManager;
		presenter = new BrowserPresenter(this, appContext.settingsManager, serverState);

		// Built in code and added so it fills the layout.
		webView = new QueueWebView(this);
		LinearLayout layout = findViewById(R.id.layout);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		/*
		  Watches the visible display frame to detect the soft keyboard. Once the keyboard has been closed again,
		  fullscreen mode is restored.
		 */
		globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				decor = getWindow().getDecorView();

				decor.getWindowVisibleDisplayFrame(r);

				int screenHeight = decor.getRootView().getHeight();
				// For example, with a 1000 px screen a visible bottom of 600 gives 400, which is
				// above 150, so the keyboard counts as open. A bottom of 980 gives 20, which
				// counts as closed.
				int keypadHeight = screenHeight - r.bottom;

				if (keypadHeight > screenHeight * 0.15)
				{ // more than 15% of the screen is covered: the keyboard is open.
					keyboardWasVisible = true;
				}
				else
				{
					if (keyboardWasVisible)
					{
						setFullscreenMode();
						keyboardWasVisible = false;
					}
				}
			}

			// Both fields are reused on every layout pass of this listener.
			private Rect r = new Rect();
			private View decor;
		};
	}

	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause()");
		serverState.deleteObserver(presenter);
		getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		keyboardWasVisible = false;

		Intent intent = getIntent();
		// getIntent returns the same intent on later calls, so onResume reads this value back with
		// getStringExtra.
		intent.putExtra(LAST_URL, webView.getUrl());

		// Replaces the page with an empty URL, so a paused screen holds no loaded page; onResume
		// loads again through the presenter.
		webView.stopLoading();
		webView.loadUrl("");
		webView.reload();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setFullscreenMode();
		// These registrations mirror the removals in onPause, so every resume adds the listener
		// and observer exactly once.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		serverState.addObserver(presenter);

		// Null on the first start, which makes the presenter build the default terminal URL.
		String url = getIntent().getStringExtra(LAST_URL);
		presenter.onInit(url);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// Reapplies fullscreen whenever the window regains focus, since the system bars may
			// have been shown meanwhile.
			setFullscreenMode();
		}
	}


}
