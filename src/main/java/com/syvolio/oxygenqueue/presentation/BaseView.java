package com.syvolio.oxygenqueue.presentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;

/**
 * Base for all screens. It keeps the screen on, takes a partial wake lock in onCreate, unless it
 * is finishing, that the first onPause releases, and honours the EXIT extra.
 */
public abstract class BaseView extends Activity
{
	protected String TAG;
	public QueueServerStateManager queueServerStateManager;
	private PowerManager.WakeLock wakeLock = null;

	public void setFullscreenMode()
	{
		View decorView = getWindow().getDecorView();
		// Sticky immersive hides both bars again after a swipe reveals them. The layout flags let
		// content sit under the bars, so showing them does not resize the page.
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
	}

	@SuppressLint ("WakelockTimeout")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set per subclass, so logs and the wake lock tag name the concrete activity.
		TAG = this.getClass().getSimpleName();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		QueueApplication appContext = (QueueApplication) QueueApplication.getAppContext();
		/*
		  Finish when started with the EXIT extra set.
		 */
		Intent intent = getIntent();
		if (intent.getExtras() != null)
		{
			Bundle extras = intent.getExtras();
			// Sent by SettingsFragment.exitApp(). finish() does not return, so the rest of
			// onCreate still runs.
			if (extras.getBoolean(appContext.ID_EXIT, false))
			{
				finish();
			}
		}

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A screen finishing here is never paused, so it would never release the lock.
		if (powerManager != null && !isFinishing())
		{
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
	}

	@Override
	public void onPause()
	{
		// Releasing a lock that is not held throws, and onPause can run more often than the single
		// acquire in onCreate.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
		super.onPause();
	}
}
