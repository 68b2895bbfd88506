/*
 * Reads the app's settings from the default SharedPreferences through one lazily created shared
 * instance. setContext must run before any getter except getVersion, or that getter throws
 * IllegalStateException. The server address and the password count as unset when they are missing
 * or empty.
 */
package com.syvolio.oxygenqueue.application.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SettingsManager
{
	public static final String ID_EXIT_APP = "EXIT_APP";

	public static final String ID_PASSWORD = "PASSWORD";
	public static final String ID_SERVER_ADDRESS = "SERVER_ADDRESS";
	public static final String ID_AUTOSTART = "AUTOSTART";
	public static final String ID_FIRST_RUN = "FIRST_RUN";
	public static final String ID_RESET = "RESET";

	private static final String TAG = SettingsManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static SettingsManager instance = null;
	/**
	 * Stays null until setContext runs, which is why each settings getter checks it first.
	 */
	private SharedPreferences prefs = null;

	public static SettingsManager getInstance()
	{
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}

	public void setContext(Context context)
	{
		// Calling this again replaces prefs with the preferences of the new context.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

	}

	public String getPassword()
	{
		if (prefs == null)
		{
			throw new IllegalStateException("prefs");
		}

		// Returns null when no password is stored, while an empty string is returned unchanged;
		// isPasswordSet treats both as unset.
		return prefs.getString(ID_PASSWORD, null);
	}

	public String getServerAddress()
	{
		if (prefs == null)
		{
			throw new IllegalStateException("prefs");
		}

		// The default "" lets the empty check below map a missing key and a stored "" to the same
		// null result.
		String address = prefs.getString(ID_SERVER_ADDRESS, "");
		if (TextUtils.isEmpty(address))
		{
			address = null;
		}
		return address;
	}

	public String getVersion()
	{
		return "1.1.8";
	}

	public boolean hasServerAddress()
	{
		if (prefs == null)
		{
			throw new IllegalStateException("prefs");
		}

		// Uses the same emptiness test as getServerAddress, so this returns true exactly when that
		// method returns a non-null address.
		return !TextUtils.isEmpty(prefs.getString(ID_SERVER_ADDRESS, ""));
	}

	public boolean isAutostartEnabled()
	{
		if (prefs == null)
		{
			throw new IllegalStateException("prefs");
		}

		return prefs.getBoolean(ID_AUTOSTART, false);
	}

	public boolean isFirstRun()
	{
		if (prefs == null)
		{
			throw new IllegalStateException("prefs");
		}

		// The default is true, so a fresh install counts as a first run until false is stored
		// under this key.
		return prefs.getBoolean(ID_FIRST_RUN, true);
	}

	public boolean isPasswordSet()
	{
		if (prefs == null)
		{
			throw new IllegalStateException("prefs");
		}

		String pw = prefs.getString(ID_PASSWORD, null);
		return !TextUtils.isEmpty(pw);
	}

}
