/*
 * Shows the preference screen inflated from R.xml.preferences2, opened from the display
 * activities' menu as Display_activitiesTest checks.
 */
package nl.valberen.p1m_monitor;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The e-mail addresses and the signature that the e-mail tabs use.
 */
public class Activity_preferences2 extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences2);
	}
}
