/*
 * SQLiteOpenHelper for a database that ships prebuilt in the app's assets. initialize copies the
 * asset over the database file, and exists checks that the copy is present and readable. onCreate
 * builds no tables, since the schema comes with the copied file. onUpgrade brings older copies of
 * the Favorites table up to version 4 by adding two columns when they are absent and filling them
 * for every row.
 */
package com.renlelix.woyp.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renlelix.woyp.library.WhatsOnYourPlate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Database extends SQLiteOpenHelper {
	private static final String TAG = "Database";
	
	private static final String DATABASE = "woyp.db";
	/**
	 * Raising this number makes the helper call onUpgrade on the next open of an older file.
	 */
	private static final int VERSION = 4;

	public Database(Context context) {
		super(context, DATABASE, null, VERSION);
		
		Log.d(TAG, "Database");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		
		// Each column is checked before ALTER TABLE, since adding a column that already exists
		// raises an error. A failed step is logged and the next one still runs.
		if (oldVersion < 4) {
			// Empty result, queried only for the column names
			Cursor columns = db.query("Favorites", null, "0 = 1", null, null, null, null);
			try {
				String[] array = columns.getColumnNames();
				columns.close();
				
				boolean found = false;
				for (String column : array) {
					if (column.equals("servings")) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					db.execSQL("alter table Favorites ADD COLUMN servings text;");
				}
			} catch (Exception exception) {
				Log.d(TAG, "onUpgrade: Error");
				exception.printStackTrace();
			} finally {
				columns.close();
			}
			
			columns = db.query("Favorites", null, "0 = 1", null, null, null, null);
			try {
				String[] array = columns.getColumnNames();
				columns.close();

				boolean found = false;
				for (String column : array) {
					if (column.equals("serving_size")) {
						found = true;
						break;
					}
				}

				if (!found) {
					db.execSQL("alter table Favorites ADD COLUMN serving_size text;");
				}
			} catch (Exception exception) {
				Log.d(TAG, "onUpgrade: Error");
				exception.printStackTrace();
			} finally {
				columns.close();
			}
			
			try {
				// Every row is overwritten with the default servings, formatted by the
				// Application's plainDecimalFormat, which must already exist when the helper
				// upgrades. For example, a default of 1.0 is written as '1'.
				db.execSQL("update Favorites set servings = '" + WhatsOnYourPlate.plainDecimalFormat.format(USDA_AbbreviatedNutrientData.DEFAULT_SERVINGS) + "', serving_size = '100 grams';");
			} catch (Exception exception) {
				Log.d(TAG, "onUpgrade: Error");
				exception.printStackTrace();
			}
			
			Log.d(TAG, "onUpgrade: Success");
		}
	}
	
	/**
	 * Returns true only when the file exists and opens read-only without an SQLiteException. Opening
	 * reads nothing, so the version is read to find a damaged file.
	 */
	public static boolean exists(Context context) {
		Log.d(TAG, "exists");
		
		boolean exists = true;

		File database = context.getDatabasePath(DATABASE);
		if (database.exists()) {
			try {
				SQLiteDatabase testError = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				testError.getVersion();
				testError.close();
			} catch (SQLiteException exception) {
				exists = false;
			}
		} else {
			exists = false;
		}

		return exists;
	}
	
	public static void initialize(Context context) throws IOException {
		Log.d(TAG, "initialize");
		
		Database woyp = new Database(context);
		// Opening through the helper creates the database file and its directory, so the output
		// stream below has a path to write to. Closing releases the file before its bytes are
		// replaced.
		SQLiteDatabase lockDatabase = woyp.getReadableDatabase();
		lockDatabase.close();
	
		InputStream input = context.getAssets().open(DATABASE);
		OutputStream output = new FileOutputStream(context.getDatabasePath(DATABASE));
		
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks until read reports the end of the stream.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		
		output.flush();
		output.close();
		input.close();
	}
}
