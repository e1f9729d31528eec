/*
 * Builds a single preference screen by loading three XML preference sets in turn, with a titled
 * category inserted before the second and the third.
 */
package evnenex;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import normerio.app.dating.R;

/**
 * Settings screen: the general, notification and data sync preferences on one page.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_general);

		// Each category goes onto the screen just before its XML is loaded, so it heads the
		// preferences that follow it.
		PreferenceCategory header = new PreferenceCategory(this);
		header.setTitle(R.string.pref_header_notifications);
		getPreferenceScreen().addPreference(header);
		addPreferencesFromResource(R.xml.pref_notification);

		header = new PreferenceCategory(this);
		header.setTitle(R.string.pref_header_data_sync);
		getPreferenceScreen().addPreference(header);
		addPreferencesFromResource(R.xml.pref_data_sync);
	}
}
