/*
 * Hosts the three tab screens and brings the app up through a fixed sequence of startup steps in
 * onCreateSteps. Each step either advances at once, by incrementing onCreateStep and calling
 * onCreateSteps again, or waits for a dialog button or a background result to do so. The steps
 * therefore run strictly in order: upgrade notes, database setup, ads for the free edition, then
 * the tab pager. The back key moves between tabs instead of leaving, and on the Browse tab it
 * tells BrowseFragment, by local broadcast, to return to the food groups.
 */
package com.renlelix.woyp.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.renlelix.woyp.library.database.Database;

import java.io.IOException;

public class HomeActivity extends SherlockFragmentActivity {
	private static final String TAG = "HomeActivity";

	ActionBar actionBar;
	ViewPager pager;
	TabsAdapter adapter;
	AlertDialog dialog;

	/**
	 * Which startup step runs next; it counts up from 0, and once it passes 3 no step matches.
	 */
	int onCreateStep = 0;
	/**
	 * Tab to select once the pager exists, read from the saved state.
	 */
	int current_tab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.d(TAG, "onCreate");

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		current_tab = (savedInstanceState != null) ? savedInstanceState.getInt("tab") : 0;
		onCreateSteps();
	}

	private void onCreateSteps() {
		switch (onCreateStep) {
		case 0:
			try {
				int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				// The notes are shown once per version code. Example: with 5 stored and version 6
				// installed, the notes show and 6 is stored, so the next start skips them. With
				// nothing stored, the default 1 counts as already seen when the version code is 1.
				if (WhatsOnYourPlate.preferences.getInt("upgrade_message", 1) == versionCode) {
					onCreateStep++;
					onCreateSteps();
				} else {
					WhatsOnYourPlate.preferences.edit().putInt("upgrade_message", versionCode).commit();
					String message;
					if (WhatsOnYourPlate.isFree())
						message = "<b>Your Plate</b> has a new look, added features, and a donation version for an ad-free experience! Upgrade via Preferences (the wrench)."
								+ "<br/><br/>Thank you for supporting <b>Your Plate</b>.";
					else
						message = "Thank you for supporting <b>Your Plate</b>.";
					dialog = new AlertDialog.Builder(this)
					.setTitle("Upgrade notes")
					.setMessage(Html.fromHtml(message))
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							onCreateStep++;
							onCreateSteps();
						}
					})
					.create();
					dialog.show();
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			break;
		case 1:
			if (!Database.exists(this)) {
				try {
					// dialog is null here when step 0 showed no notes; the catch absorbs that as
					// well as a dialog that is already gone.
					dialog.dismiss();
				} catch(Exception e) {
				}
				dialog = ProgressDialog.show(this, "", "Initializing the database.", true);
				// Created on the main thread, so the next steps run there. msg.arg1 is 0 when the
				// copy failed, and the app then closes instead of running without its database.
				Handler handler = new Handler () {
					@Override
					public void handleMessage(Message msg) {
						dialog.dismiss();
						if (msg.arg1 == 0) {
							Toast.makeText(HomeActivity.this, "The database could not be initialized.", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						onCreateStep++;
						onCreateSteps();
					}
				};
				// The copy runs on its own thread so the main thread can keep showing the progress
				// dialog.
				new DialogThread(this, handler).start();
			} else {
				onCreateStep++;
				onCreateSteps();
			}
			break;
		case 2:
			// Only the free edition loads ads. When AdMob is blocked, the pro dialog is shown and
			// this method does not advance the step itself.
			if (WhatsOnYourPlate.isFree()) {
				if(WhatsOnYourPlate.isAdMobBlocked()) {
					try {
						dialog.dismiss();
					} catch(Exception e) {
					}
					WhatsOnYourPlate.showProDialog(this, "AdMob is currently blocked. For an ad-free experience and additional features, try <b>Your Plate Pro</b>!"
							+ " \n\nWould you like to upgrade?", true, true);
				} else {
					loadAdMob();
					onCreateStep++;
					onCreateSteps();
				}
			} else {
				onCreateStep++;
				onCreateSteps();
			}
			break;
		case 3:
			try {
				dialog.dismiss();
			} catch(Exception e) {
			}
			// Closes any dialog left from earlier steps before the tabs are built.
			createPager();
			onCreateStep++;
			onCreateSteps();
			break;
		}
	}

	/**
	 * Runs Database.initialize off the main thread and reports back through the handler. The
	 * message is sent from finally, so it reaches the handler even when initialize throws, with
	 * arg1 set to 0 unless initialize returned normally.
	 */
	private class DialogThread extends Thread {
		Context context;
		Handler handler;
		DialogThread(Context context, Handler handler) {
			Log.d(TAG, "DialogThread");
			this.context = context;
			this.handler = handler;
		}
		public void run() {
			Log.d(TAG, "DialogThread:run");
			boolean success = false;
			try {
				Database.initialize(context);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Message msg = handler.obtainMessage();
				msg.arg1 = success ? 1 : 0;
				handler.sendMessage(msg);
			}
		}
	}

	private void loadAdMob() {
		Log.d(TAG, "loadAdMob");
		LinearLayout layout = (LinearLayout)findViewById(R.id.adView);
		AdView adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.ADMOB_PUBLISHER_ID));
		adView.setVisibility(AdView.VISIBLE);
		layout.setVisibility(AdView.VISIBLE);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		// The test device id comes from resources, so requests from that device are marked as test
		// ads.
		adRequest.addTestDevice(getResources().getString(R.string.TEST_DEVICE_ID));
		adView.loadAd(adRequest);
	}

	private void createPager() {
		Log.d(TAG, "createPager");
		pager = (ViewPager)findViewById(R.id.pager);
		// A limit of 3 is more than the two neighbours any of the three tabs can have, so no tab's
		// fragment is torn down while switching tabs.
		pager.setOffscreenPageLimit(3);
		adapter = new TabsAdapter(this, pager);
		// The order fixes the tab indexes used elsewhere: 0 Browse, 1 Food Item, 2 Favorites,
		// which onBackPressed relies on.
		adapter.addTab(actionBar.newTab().setText("Browse"), BrowseFragment.class, null);
		adapter.addTab(actionBar.newTab().setText("Food Item"), FoodItemFragment.class, null);
		adapter.addTab(actionBar.newTab().setText("Favorites"), FavoritesFragment.class, null);
		pager.setCurrentItem(current_tab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		// pager stays null until step 3 has run; in that case no tab is saved and a restore falls
		// back to tab 0.
		if (pager != null)
			outState.putInt("tab", pager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// super is never called, so the default back handling never closes the activity from here.
		switch(pager.getCurrentItem()) {
		case 0: {
			Intent intent = new Intent("BrowseFragment");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		}
		case 1:
			setCurrentItem(0);
			break;
		case 2:
			setCurrentItem(0);
			break;
		}
	}

	public void setCurrentItem(int index) {
		pager.setCurrentItem(index);
	}

	/**
	 * Called from the preferences item in BrowseFragment's menu.
	 */
	public void showPreferences() {
		Log.d(TAG, "showPreferences");
		startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
	}
}
