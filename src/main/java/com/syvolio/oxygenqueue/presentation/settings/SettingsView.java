/*
 * Settings screen: the activity shows a PreferenceFragment built from the preferences XML. The
 * fragment hooks listeners to the server address, password, reset and exit entries, found by the
 * key constants in SettingsManager. The change listeners only update summaries and show toasts,
 * and they return true so the framework stores the new value. Each resume clears the first-run
 * flag and refreshes the summaries through SettingsManager. Reset asks for confirmation before
 * deleting all WebStorage data, and exit starts StatusView with the exit extra.
 */
package com.syvolio.oxygenqueue.presentation.settings;

import lib.DialogBuilder;
import lib.DialogParams;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebStorage;
import android.widget.Toast;

import com.syvolio.oxygenqueue.R;
import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.settings.SettingsManager;
import com.syvolio.oxygenqueue.presentation.BaseView;
import com.syvolio.oxygenqueue.presentation.status.StatusView;

public class SettingsView extends BaseView
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Display the fragment as the main content.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends PreferenceFragment
	{
		private String TAG = getClass().getSimpleName();
		/**
		 * The application's default SharedPreferences, written directly here to clear the
		 * first-run flag.
		 */
		private SharedPreferences prefs;
		private Preference prefServerAddress;
		private Preference prefPassword;
		private SettingsManager settings;

		/*
		  Listener fired when server address is changed.
		 */
		private boolean handleServerAddressChanged(Preference pref, Object newValue)
		{
			// Runs before the framework stores the value, so the summary is built from newValue
			// rather than from SettingsManager. Returning true lets the value be saved.
			return updateServerAddress(pref, newValue.toString());
		}

		/*
		  Listener fired when password is changed
		 */
		private boolean handlePasswordChanged(Preference pref, Object newValue)
		{
			// The password text is not shown; it is reported only as set or removed.
			return updatePassword(pref, newValue.toString());
		}

		/*
		  Callback fired when Reset button is pressed. Launches the warning dialog.
		 */
		private boolean handleResetClicked(Preference pref)
		{
			// Reports the click as handled at once; data is deleted only if the dialog is later
			// confirmed.
			return resetActivation();
		}

		/*
		  Callback fired when Exit button is pressed.
		 */
		private boolean handleExitClicked(Preference pref)
		{
			return exitApp();
		}

		private boolean exitApp()
		{
			QueueApplication appContext = (QueueApplication) QueueApplication.getAppContext();
			Intent intent = new Intent(appContext, StatusView.class);
			// The ID_EXIT extra makes BaseView.onCreate finish the StatusView this intent starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(appContext.ID_EXIT, true);
			startActivity(intent);
			return false;
		}

		private boolean resetActivation()
		{
			DialogBuilder builder = new DialogBuilder(getActivity());
			DialogParams params = builder.params;
			params.title = params.context.getText(R.string.settings_warningdialog_title);
			params.message = params.context.getText(R.string.settings_warningdialog_message);
			params.negativeButtonText = params.context.getText(R.string.settings_warningdialog_cancel);
			// Cancel only closes the dialog and deletes nothing.
			params.negativeButtonListener = (dialog, which) -> dialog.dismiss();
			params.positiveButtonText = params.context.getText(R.string.settings_warningdialog_confirm);
			params.positiveButtonListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Clears all web storage data.
					WebStorage.getInstance().deleteAllData();

					// The reset only deletes WebStorage data; stored preferences such as the
					// address and password stay as they are.
					Toast.makeText(getActivity(), R.string.settings_message_reset, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			};

			builder.create().show();
			return true;
		}

		private void updateAllSummaryTexts()
		{
			// getServerAddress maps an empty address to null, which shows the placeholder text.
			updateSummaryText(prefServerAddress, settings.getServerAddress(), getString(R.string.settings_summary_empty_address));
			// The password itself is never shown, only whether one is set.
			prefPassword.setSummary(settings.isPasswordSet() ? R.string.settings_message_password_set : R.string.settings_summary_empty_password);
		}

		private void updateFirstRunFlag()
		{
			// Writes only while the flag is still true, so later resumes store nothing.
			if (settings.isFirstRun())
			{
				Log.i(TAG, "Setting flag for first configuration, won't block at status-view any more.");
				// apply() stores to disk in the background, but the in-memory value changes at
				// once, so isFirstRun returns false right after this line.
				prefs.edit().putBoolean(SettingsManager.ID_FIRST_RUN, false).apply();
			}
		}

		/**
		 * An empty value reports the password as removed; any other value is reported as set,
		 * without showing it.
		 */
		private boolean updatePassword(Preference pref, String passwordHash)
		{
			// Covers both null and "", which report the password as removed.
			if (TextUtils.isEmpty(passwordHash))
			{
				pref.setSummary(R.string.settings_summary_empty_password);
				Toast.makeText(getActivity(), R.string.settings_message_password_removed, Toast.LENGTH_LONG).show();
			}
			else
			{
				pref.setSummary(R.string.settings_message_password_set);
				Toast.makeText(getActivity(), R.string.settings_message_password_set, Toast.LENGTH_LONG).show();
			}
			return true;
		}

		private boolean updateServerAddress(Preference pref, String serverAddress)
		{
			if (TextUtils.isEmpty(serverAddress))
			{
				pref.setSummary(R.string.settings_summary_empty_address);
			}
			else
			{
				pref.setSummary(serverAddress);
			}
			return true;
		}

		private void updateSummaryText(Preference pref, String value, String defaultText)
		{
			pref.setSummary(TextUtils.isEmpty(value) ? defaultText : value);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The keys in this XML must match the ID constants, or findPreference returns null and
			// setting the listener below throws.
			addPreferencesFromResource(R.xml.preferences);

			QueueApplication appContext = (QueueApplication) QueueApplication.getAppContext();
			settings = appContext.settingsManager;
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

			prefServerAddress = findPreference(SettingsManager.ID_SERVER_ADDRESS);
			prefServerAddress.setOnPreferenceChangeListener(SettingsFragment.this::handleServerAddressChanged);

			prefPassword = findPreference(SettingsManager.ID_PASSWORD);
			prefPassword.setOnPreferenceChangeListener(SettingsFragment.this::handlePasswordChanged);

			findPreference(SettingsManager.ID_RESET).setOnPreferenceClickListener(SettingsFragment.this::handleResetClicked);
			findPreference(SettingsManager.ID_EXIT_APP).setOnPreferenceClickListener(SettingsFragment.this::handleExitClicked);

		}

		@Override
		public void onPause()
		{
			super.onPause();
		}

		@Override
		public void onResume()
		{
			super.onResume();
			// Runs on every resume, so opening settings once is enough to clear the first-run
			// flag.
			updateFirstRunFlag();
			updateAllSummaryTexts();
		}

	}
}
