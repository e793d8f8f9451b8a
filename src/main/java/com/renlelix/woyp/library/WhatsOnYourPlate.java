/*
 * Application object that sets up process-wide state once at start: the context, default shared
 * preferences, two number formats and the Database helper. All of these are kept in public static
 * fields that other classes read directly. Static helpers then use that state to tell the build
 * type from a resource integer, detect ad-blocking hosts entries, and build loading and upgrade
 * dialogs. Any preference change raises a static flag.
 */
package com.renlelix.woyp.library;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import com.renlelix.woyp.library.database.Database;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class WhatsOnYourPlate extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "WhatsOnYourPlate";

	public static final int LIBRARY = 0;
	public static final int FREE = 1;
	public static final int PAID = 2;
	
	/**
	 * Only valid after onCreate has run; getVersionCode and the Database helpers depend on it.
	 */
	public static Context context;
	public static SharedPreferences preferences;
	public static DecimalFormat plainDecimalFormat;
	public static DecimalFormat fancyDecimalFormat;
	public static Database database;
	
	/**
	 * Set to true on any preference change; nothing here sets it back to false.
	 */
	public static boolean PreferencesChanged = false;
	
	@Override
	public void onCreate() {
    	super.onCreate();
    	
    	Log.d(TAG, "onCreate");
    	
    	context = this.getApplicationContext();
    	
    	// With readAgain false, the XML defaults are written only on the first run, so later
    	// launches keep the user's values.
    	PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	preferences.registerOnSharedPreferenceChangeListener(this);
    	
		// Both formats show at most one decimal and drop a zero fraction. For example, 1234.56
		// becomes 1234.6 here and 1,234.6 in the grouped format (English locale), while 2.0
		// becomes 2.
		plainDecimalFormat = new DecimalFormat();
		plainDecimalFormat.setGroupingUsed(false);
		plainDecimalFormat.setMinimumFractionDigits(0);
		plainDecimalFormat.setMaximumFractionDigits(1);
		
		fancyDecimalFormat = new DecimalFormat();
		fancyDecimalFormat.setGroupingUsed(true);
		fancyDecimalFormat.setMinimumFractionDigits(0);
		fancyDecimalFormat.setMaximumFractionDigits(1);
    	
    	database = new Database(context);
    }
	
	public static boolean isPaid() {
		Log.d(TAG, "isPaid");
		// The build resource holds LIBRARY, FREE or PAID. A LIBRARY build makes both isPaid and
		// isFree return false.
		return getVersionCode() == PAID;
	}
	
	public static boolean isFree() {
		Log.d(TAG, "isFree");
		return getVersionCode() == FREE;
	}
	
	public static int getVersionCode() {
		Log.d(TAG, "getVersionCode");
		return context.getResources().getInteger(R.integer.build);
	}
	
	public static Dialog createLoadingDialog(Context context, DialogInterface.OnCancelListener onCancel) {
		Log.d(TAG, "createLoadingDialog");
		
		Dialog loading = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Cancelable, so the back key closes the dialog and runs onCancel.
		loading.setCancelable(true);
		loading.setOnCancelListener(onCancel);
		loading.setContentView(R.layout.loading);
		
		return loading;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d(TAG, "onSharedPreferenceChanged");
		PreferencesChanged = true;
	}
	
	// An ad-blocking hosts file lists the admob hosts
	public static boolean isAdMobBlocked() {
		Log.d(TAG, "isAdMobBlocked");
		
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));
			
			String line;
			while ((line = reader.readLine()) != null) {
				// This is a case-insensitive substring match. The first matching line returns
				// true, and the finally block still closes the reader.
				if (line.toLowerCase().contains("admob")) {
					return true;
				}
			}
		} catch (FileNotFoundException exception) {
			
		} catch (IOException exception) {
			
		} finally {
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (IOException exception) {
			}
		}
		
		// Reached when no line matches or when the file is missing or unreadable.
		return false;
	}
	
	public static void showProDialog(final Context context, String message, final boolean exitOnCancel, final boolean alwaysExit) {
		Log.d(TAG, "showProDialog");
		
		// The message is parsed as HTML. The dialog is not cancelable, so only the two buttons
		// close it, and System.exit ends the process before dismiss would run.
		new AlertDialog.Builder(context)
			.setMessage(Html.fromHtml(message))
			.setCancelable(false)
			.setPositiveButton("Upgrade to Pro!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "showProDialog: Positive: onClick");
					
					String uri = context.getResources().getString(R.string.preferences_Pro);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
					
					if (alwaysExit) {
						System.exit(0);
					}
					
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "showProDialog: Negative: onClick");
					
					// Cancel exits when either flag is set, while Upgrade exits only with
					// alwaysExit, after the store page has been launched.
					if (alwaysExit || exitOnCancel) {
						System.exit(0);
					}
					
					dialog.dismiss();
				}
			}).show();
	}
}
