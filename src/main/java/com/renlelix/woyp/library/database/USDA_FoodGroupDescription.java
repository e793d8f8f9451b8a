/*
 * Reads the USDA food group table into FoodGroup objects that hold code, description and count as
 * strings. query opens the shared helper's database, maps each cursor row, and closes both the
 * cursor and the database before returning. load and search are fixed calls to it.
 */
package com.renlelix.woyp.library.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renlelix.woyp.library.WhatsOnYourPlate;

import java.util.ArrayList;

public class USDA_FoodGroupDescription {
	private static final String TAG = "USDA_FoodGroupDescription";
	
	private static final String TABLE = "USDA_FoodGroupDescription";
	private static final String Count = "Count";
	private static final String FdGrp_Cd = "FdGrp_Cd";
	private static final String FdGrp_Desc = "FdGrp_Desc";
	
	public static class FoodGroup {
		public String Count;
		public String FdGrp_CD;
		public String FdGrp_Desc;
	}
	
	public static ArrayList<FoodGroup> query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Log.d(TAG, "query");
		
		ArrayList<FoodGroup> foodGroups = new ArrayList<FoodGroup>();
		
		SQLiteDatabase database = WhatsOnYourPlate.database.getReadableDatabase();
		try {
			Cursor selected = database.query(TABLE, null, selection, selectionArgs, groupBy, having, orderBy);
			try {
				// Column indexes are looked up by name once, outside the row loop.
				int FdGrp_CD = selected.getColumnIndex(USDA_FoodGroupDescription.FdGrp_Cd);
				int FdGrp_Desc = selected.getColumnIndex(USDA_FoodGroupDescription.FdGrp_Desc);
				int Count = selected.getColumnIndex(USDA_FoodGroupDescription.Count);
	
				while (selected.moveToNext()) {
					FoodGroup group = new FoodGroup();
					group.FdGrp_CD = selected.getString(FdGrp_CD);
					group.FdGrp_Desc = selected.getString(FdGrp_Desc);
					group.Count = selected.getString(Count);
					
					foodGroups.add(group);
				}
			} finally {
				selected.close();
			}
		} finally {
			database.close();
		}
		
		return foodGroups;
	}
	
	public static ArrayList<FoodGroup> load() {
		Log.d(TAG, "load");
		
		// All groups, sorted by description.
		return query(null, null, null, null, FdGrp_Desc);
	}
	
	public static ArrayList<FoodGroup> search(String value) {
		Log.d(TAG, "search");
		
		// The user value is bound as a parameter and wrapped in % signs, so "veg" matches any
		// description containing it. SQLite's LIKE ignores ASCII case.
		return query(FdGrp_Desc + " like '%' || ? || '%'", new String[] { value }, null, null, null);
	}
}
