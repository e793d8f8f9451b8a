/*
 * Fills each top-level Browse row for a food group. super.getView inflates or reuses the two-line
 * row, then text1 gets FdGrp_Desc and text2 the group's food count.
 */
package com.renlelix.woyp.library.database;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row a food group: its description, and below it how many foods it holds.
 */
public class FoodGroupAdapter extends ArrayAdapter<USDA_FoodGroupDescription.FoodGroup> {
	private static final String TAG = "FoodGroupAdapter";

	public FoodGroupAdapter(Context context, ArrayList<USDA_FoodGroupDescription.FoodGroup> foodGroups) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, foodGroups);
		Log.d(TAG, "FoodGroupAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		// simple_list_item_2 holds both text1 and text2. Count is a string such as "3", so setText
		// shows it as text and does not take it for a resource id.
		View row = super.getView(position, convertView, parent);
		USDA_FoodGroupDescription.FoodGroup foodGroup = getItem(position);
		((TextView)row.findViewById(android.R.id.text1)).setText(foodGroup.FdGrp_Desc);
		((TextView)row.findViewById(android.R.id.text2)).setText(foodGroup.Count);
		return row;
	}
}
