/*
 * Fills each Favorites row from a stored FoodItem. super.getView inflates or reuses the two-line
 * row, and then both of its lines are overwritten with the food's description and the amount it
 * was saved at.
 */
package com.renlelix.woyp.library.database;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlelix.woyp.library.WhatsOnYourPlate;

import java.util.ArrayList;

/**
 * A row a favorite: the food's description, and below it the stored amount as the Food Item panel
 * writes it, such as "2.5 servings of 1 cup".
 */
public class FavoritesAdapter extends ArrayAdapter<USDA_AbbreviatedNutrientData.FoodItem> {
	private static final String TAG = "FavoritesAdapter";

	public FavoritesAdapter(Context context, ArrayList<USDA_AbbreviatedNutrientData.FoodItem> favorites) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, favorites);
		Log.d(TAG, "FavoritesAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		// ArrayAdapter has already written the item's string form into text1; the lines below
		// replace it.
		View row = super.getView(position, convertView, parent);
		// text1 gets Long_Desc and text2 the amount, singular only when Servings is exactly 1.0,
		// so 2.5 with "1 cup, mashed" reads "2.5 servings of 1 cup, mashed" and 1.0 with "100
		// grams" reads "1 serving of 100 grams".
		USDA_AbbreviatedNutrientData.FoodItem favorite = getItem(position);
		((TextView)row.findViewById(android.R.id.text1)).setText(favorite.Long_Desc);
		((TextView)row.findViewById(android.R.id.text2)).setText(
				WhatsOnYourPlate.fancyDecimalFormat.format(favorite.Servings) +
				(favorite.Servings == 1.0 ? " serving of " : " servings of ") +
				favorite.Serving_Size);
		return row;
	}
}
