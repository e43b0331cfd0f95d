/*
 * Shows the preference screen inflated from R.xml.preferences, with the Sherlock theme set before
 * super.onCreate so the screen is built with it.
 */
package nl.valberen.p1m_monitor;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The data source: offline data on or off, and which simulated telegram it shows.
 */
public class Activity_preferences extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
