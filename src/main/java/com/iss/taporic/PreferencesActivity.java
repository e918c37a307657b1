/*
 * Shows the settings screen and applies preference changes. The theme comes from the
 * "UseDarkTheme" intent extra, falling back to Prefs.USE_DARK_THEME, and is set before the
 * preferences are inflated. Category titles and the sample-rate summary are filled with audio
 * values read from Prefs. Changing the theme or resetting the settings relaunches this screen with
 * its own start intent and no animation. onDestroy calls Prefs.refresh so the Prefs fields pick up
 * the stored values.
 */
package com.iss.taporic;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.iss.taporic.data.Prefs;

public class PreferencesActivity extends PreferenceActivity
{
	private final String tag = PreferencesActivity.class.getSimpleName();
	private final boolean debug = false;

	private Preference themePreference;
	private Preference resetDialogPreference;
	/**
	 * Kept so the screen can relaunch itself with the same intent.
	 */
	private Intent startIntent;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		startIntent = this.getIntent();
		boolean useDarkTheme = startIntent.getBooleanExtra("UseDarkTheme", Prefs.USE_DARK_THEME);
		// The theme must be set before super.onCreate so the views are created with it.
		setTheme(useDarkTheme ? R.style.Oric_Atmos : R.style.Oric_1);

        super.onCreate(savedInstanceState);
        Prefs.setActivityPreferences(this);
        Prefs.setListActivityPreferences(this);
		addPreferencesFromResource(R.xml.preferences);

		PreferenceCategory pc;
		pc = (PreferenceCategory) findPreference("Playback");
		if (pc != null)
			pc.setTitle("Playback");

		ListPreference lp = (ListPreference) findPreference("OutputSampleRate");
		if (lp != null)
		{
			// Shows, for example, "Native sample rate: 48000 Hz" on its own line above the maximum
			// rate.
			String summary = "System reported values:\n";
			summary += ("Native sample rate: " + Prefs.AUDIO_NATIVE_SAMPLE_RATE + " Hz\n");
			summary += ("Maximum sample rate: " + Prefs.AUDIO_MAX_SAMPLE_RATE + " Hz");
			lp.setSummary(summary);
		}
		pc = (PreferenceCategory) findPreference("Recording");
		if (pc != null)
			pc.setTitle("Recording at " + Prefs.INPUT_SAMPLE_RATE + " Hz");

		resetDialogPreference = getPreferenceScreen().findPreference("ResetSettings");
		resetDialogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				overridePendingTransition(0,0);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0,0);
				startIntent.removeExtra("UseDarkTheme"); // the restart takes the reset theme
				startActivity(startIntent);
				// Returning false keeps the framework from storing a new value for the reset item
				// itself.
				return false;
			}
		});

		themePreference = getPreferenceScreen().findPreference("UseDarkTheme");
		themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				overridePendingTransition(0,0);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0,0);
				// The Prefs fields are refreshed only in onDestroy, so the new theme reaches the
				// relaunched screen through the extra. Returning true lets the framework store the
				// value.
				startIntent.putExtra("UseDarkTheme", (Boolean)newValue);
				startActivity(startIntent);
				return true;
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// write all updated values to the object variables
		Prefs.refresh(this);
	}
}
