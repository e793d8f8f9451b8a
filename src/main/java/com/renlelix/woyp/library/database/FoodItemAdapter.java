/*
 * Fills each one-line row of the Browse food list and of search results with the food's Long_Desc.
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
 * A row a food: its description. clear() comes from ArrayAdapter and empties the list it was given.
 */
public class FoodItemAdapter extends ArrayAdapter<USDA_AbbreviatedNutrientData.FoodItem> {
	private static final String TAG = "FoodItemAdapter";

	public FoodItemAdapter(Context context, ArrayList<USDA_AbbreviatedNutrientData.FoodItem> foodItems) {
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1, foodItems);
		Log.d(TAG, "FoodItemAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		// simple_list_item_1 is itself a TextView, so the row that super.getView returns can be
		// cast and its text replaced directly.
		TextView row = (TextView)super.getView(position, convertView, parent);
		row.setText(getItem(position).Long_Desc);
		return row;
	}
}
