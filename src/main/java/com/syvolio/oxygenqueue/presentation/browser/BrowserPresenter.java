/*
 * Decides what the browser screen shows. On init it loads a page only when an address is set and
 * the state manager reports SERVER_IS_UP; otherwise it asks the view to open the status screen. As
 * an Observer of the state manager, which BrowserView adds in onResume and removes in onPause, it
 * also switches to the status screen on any down notification.
 */
package com.syvolio.oxygenqueue.presentation.browser;

import android.util.Log;

import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.application.settings.SettingsManager;

import java.util.Observable;
import java.util.Observer;

public class BrowserPresenter implements Observer
{
	private static final String TAG = BrowserPresenter.class.getSimpleName();

	private BrowserView view;
	private SettingsManager settingsManager;
	private QueueServerStateManager serverStateManager;

	public BrowserPresenter(BrowserView view, SettingsManager settingsManager, QueueServerStateManager serverStateManager)
	{
		this.view = view;
		this.settingsManager = settingsManager;
		this.serverStateManager = serverStateManager;
	}

	public void onInit(String url)
	{
		/*
		  Server address is set? Yes? check if server is up. If not, we can't go on.
		 */
		if (!(settingsManager.hasServerAddress() && (serverStateManager.getCurrentState() == QueueServerStateManager.ServerState.SERVER_IS_UP)))
		{
			// Reached when no address is set or the state is anything other than SERVER_IS_UP.
			Log.d(TAG, "Setup view: server is down, switching to StatusActivity");
			view.doSwitchToStatusView(false);
		}
		else
		{
			if (url == null)
			{
				url = "http://" + settingsManager.getServerAddress() + "/terminal";
			}
			Log.d(TAG, "Setup view: loading url: " + url);
			view.doShowPage(url);
		}
	}

	/**
	 * Observer method fired when server state changes.
	 */
	@Override
	public void update(Observable observable, Object state)
	{
		// A null argument passes the cast and falls into the else branch. A non-ServerState
		// argument throws ClassCastException.
		QueueServerStateManager.ServerState runState = (QueueServerStateManager.ServerState) state;
		if (runState == QueueServerStateManager.ServerState.SERVER_IS_DOWN)
		{
			Log.d(TAG, "ServerState event: server down, switching to StatusActivity");
			view.doSwitchToStatusView(false);
		}
		else
		{
			// Up notifications change nothing, and the page already shown stays loaded.
			Log.d(TAG, "ServerState event: server up.");
		}
	}
}
