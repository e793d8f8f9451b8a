/*
 * Builds the settings screen from the preferences XML and turns three of its entries into links:
 * an upgrade page, a store page and a feedback e-mail. The upgrade entry is wired only in the free
 * build; in other builds it is taken out of its category. Each click handler reads its target from
 * string resources and hands it to another app through an Intent.
 */
package com.renlelix.woyp.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.util.Log;

public class PreferencesActivity extends PreferenceActivity {
	private static final String TAG = "PreferencesActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		Log.d(TAG, "onCreate");
		
		// The Pro entry must sit in the "info" category, since that is the group it is removed
		// from when the build isn't free.
		Preference pref_pro = findPreference("pro");
		if (WhatsOnYourPlate.isFree()) {
			pref_pro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String uri = getResources().getString(R.string.preferences_Pro);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
					// Returning true marks the click as handled.
					return true;
				}
			});
		} else {
			PreferenceCategory category_info = (PreferenceCategory) findPreference("info");
			category_info.removePreference(pref_pro);
		}
		
		Preference pref_market = findPreference("market");
		pref_market.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String uri = getResources().getString(R.string.preferences_Market);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
				return true;
			}
		});
		
		Preference pref_feedback = findPreference("feedback");
		pref_feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String email = getResources().getString(R.string.preferences_Email);
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + getResources().getString(R.string.app_name) + "] Feedback");
	
				// Device details are joined as HTML with <br/> separators, and Html.fromHtml on
				// the assembled body turns them into line breaks in the mail text.
				String version = "Version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")" + "<br/>";
				String api = "API Level: " + Build.VERSION.SDK + "<br/>";
				String device = "Device: " + Build.DEVICE + "<br/>";
				String model = "Model: " + Build.MODEL + "<br/>";
				String product = "Product: " + Build.PRODUCT + ")";
	
				String body = "<br/><br/><br/><hr/><p><b>System Information</b></p>" + version + api + device + model + product;
				
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
				// The chooser lets the user pick which mail app receives the mailto Intent.
				startActivity(Intent.createChooser(emailIntent, "CHOOSER DIALOG TEXT"));
				return true;
			}
		});
	}
}
