/*
 * Lists the saved favorite foods and sends the tapped one to the food item screen with its stored
 * servings and serving size. The list is read again in onCreateView and whenever a broadcast with
 * this class's action arrives, and the empty text takes over when there are none. In the free
 * edition that empty text advertises the paid edition instead.
 */
package com.renlelix.woyp.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.renlelix.woyp.library.database.FavoritesAdapter;
import com.renlelix.woyp.library.database.USDA_AbbreviatedNutrientData;

import java.util.ArrayList;

public class FavoritesFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "FavoritesFragment";

	ArrayList<USDA_AbbreviatedNutrientData.FoodItem> foodItems;
	ListView list;
	TextView empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.favorites, container, false);
		empty = (TextView)v.findViewById(R.id.favorites_empty);
		list = (ListView)v.findViewById(R.id.favorites_list);
		list.setOnItemClickListener(this);
		if(WhatsOnYourPlate.isFree())
			empty.setText("Favorites are available in Your Plate Pro.\n\nUpgrade now for an ad-free experience!");
		// The list is filled before the saved scroll position is applied, so the rows exist to
		// scroll to.
		load();
		if(savedInstanceState != null) {
			list.setSelectionFromTop(savedInstanceState.getInt("position"), 0);
		}
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Paired with unregisterReceiver in onDestroy; senders use the action "FavoritesFragment"
		// to request a reload.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("FavoritesFragment"));
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		outState.putInt("position", list.getFirstVisiblePosition());
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,  "onDestroy");
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.d(TAG, "onItemClick");
		// Unlike BrowseFragment, which sends default servings, this sends the servings and serving
		// size saved with the favorite.
		USDA_AbbreviatedNutrientData.FoodItem foodItem = foodItems.get(position);
		Intent intent = new Intent("FoodItemFragment");
		intent.putExtra("NDB_No", foodItem.NDB_No);
		intent.putExtra("Servings", foodItem.Servings);
		intent.putExtra("Serving_Size", foodItem.Serving_Size);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			load();
		}
	};

	/**
	 * Replaces foodItems and the adapter on every call, so later clicks index the fresh list. With
	 * no favorites the list is hidden and the empty text is shown.
	 */
	public void load() {
		Log.d(TAG, "load");
		foodItems = USDA_AbbreviatedNutrientData.loadFavorites();
		if (foodItems.size() > 0) {
			list.setAdapter(new FavoritesAdapter(getActivity(), foodItems));
			empty.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}
}
