/*
 * Shows a browsable list of USDA food data in three modes: the food group list, the foods of one
 * group, and a keyword search. Every request goes through load, which starts a LoadTask unless one
 * is still running. The task fetches data off the main thread, then swaps the list adapter and
 * records load_type and load_value. The fetched lists sit in static fields, so they outlive a
 * recreated fragment, and a repeat request for what is already shown reuses them. Tapping a food
 * broadcasts it to the food item screen, and a broadcast named after this class returns the list
 * to the food groups.
 */
package com.renlelix.woyp.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlelix.woyp.library.database.FoodGroupAdapter;
import com.renlelix.woyp.library.database.FoodItemAdapter;
import com.renlelix.woyp.library.database.USDA_AbbreviatedNutrientData;
import com.renlelix.woyp.library.database.USDA_FoodGroupDescription;

import java.util.ArrayList;

public class BrowseFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "BrowseFragment";
	private static final String PREFERENCES = "Preferences";
	private static final String SEARCH = "Search";

	/**
	 * Shared by all instances and kept when the fragment is recreated. foodGroups is fetched once
	 * and then reused by every later food group request, while foodItems is replaced by each
	 * successful group or search load.
	 */
	static ArrayList<USDA_AbbreviatedNutrientData.FoodItem> foodItems;
	static ArrayList<USDA_FoodGroupDescription.FoodGroup> foodGroups;
	FoodItemAdapter foodItemAdapter;
	FoodGroupAdapter foodGroupAdapter;
	TextView empty;
	ListView list;
	AsyncTask<Void, Void, Void> loadTask;

	public static final int TYPE_FOODGROUPS = 0;
	public static final int TYPE_FOODGROUP = 1;
	public static final int TYPE_SEARCH = 2;

	/**
	 * The mode and key of what the list shows now. They change only when a LoadTask completes
	 * without being cancelled, and doInBackground compares the request against load_value to
	 * decide whether to fetch again.
	 */
	int load_type = TYPE_FOODGROUPS;
	String load_value = "";
	/**
	 * Row to scroll back to after a restore; it is applied only when a load reuses cached data.
	 */
	int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.browse, container, false);
		empty = (TextView)v.findViewById(R.id.browse_empty);
		list = (ListView)v.findViewById(R.id.browse_list);
		list.setOnItemClickListener(this);
		// A fresh start shows the food groups. On a restore, "value" is null when nothing
		// non-empty was saved, as for the food group list. The restored value counts as shown, so
		// the cached list is reused and scrolled back to position.
		if(savedInstanceState == null) {
			load(TYPE_FOODGROUPS, null);
		} else {
			position = savedInstanceState.getInt("position");
			load_value = savedInstanceState.getString("value");
			load(savedInstanceState.getInt("type"), savedInstanceState.getString("value"));
		}
		return v;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Paired with the unregister in onDestroy; HomeActivity sends the action "BrowseFragment"
		// when back is pressed on this tab.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("BrowseFragment"));
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,  "onDestroy");
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		outState.putInt("type", load_type);
		if (load_value != null && load_value.length() > 0)
			outState.putString("value", load_value);
		// The first visible row, which onCreateView reads back into position.
		outState.putInt("position", list.getFirstVisiblePosition());
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		// The items carry no ids, and onOptionsItemSelected tells them apart by title, so the
		// titles must stay equal to SEARCH and PREFERENCES.
		menu.add(SEARCH).setIcon(R.drawable.ic_menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(PREFERENCES).setIcon(R.drawable.ic_menu_preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		boolean result = false;
		String action = item.getTitle().toString();
		if(action.equals(SEARCH)) {
			final EditText keywords = new EditText(getActivity());
			keywords.setHint("Keywords");
			new AlertDialog.Builder(getActivity())
			.setTitle(SEARCH)
			.setCancelable(true)
			.setView(keywords)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The raw text goes to load, which trims it and falls back to the food groups
					// when nothing is left.
					BrowseFragment.this.load(TYPE_SEARCH, keywords.getText().toString());
					dialog.dismiss();
				}
			})
			.show();
			result = true;
		} else if(action.equals(PREFERENCES)) {
			((HomeActivity)getActivity()).showPreferences();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.d(TAG, "onItemClick");
		boolean load = true;
		// Taps are dropped while a load is running, the same guard that load itself uses.
		if (loadTask != null) {
			if (loadTask.getStatus() == AsyncTask.Status.RUNNING)
				load = false;
		}
		if (load) {
			if (parent.getAdapter() instanceof FoodItemAdapter) {
				// The row index maps straight into foodItems because the FoodItemAdapter shown was
				// built from that list in onPostExecute.
				USDA_AbbreviatedNutrientData.FoodItem foodItem = foodItems.get(position);
				Intent intent = new Intent("FoodItemFragment");
				intent.putExtra("NDB_No", foodItem.NDB_No);
				intent.putExtra("Servings", USDA_AbbreviatedNutrientData.DEFAULT_SERVINGS);
				// A food item with an empty or null first weight description is sent as "100 grams".
				intent.putExtra("Serving_Size", !TextUtils.isEmpty(foodItem.GmWt_Desc1) ? foodItem.GmWt_Desc1 : USDA_AbbreviatedNutrientData.DEFAULT_SERVING_SIZE);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			} else if(parent.getAdapter() instanceof FoodGroupAdapter) {
				// Likewise, FoodGroupAdapter was built from foodGroups, so the row index selects
				// the group whose code becomes the load key.
				load(TYPE_FOODGROUP, foodGroups.get(position).FdGrp_CD);
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			load(TYPE_FOODGROUPS, null); // load foodgroups instead of last search (i.e. list being on back pressed)
		}
	};

	/**
	 * Starts at most one load at a time; a request made while a task is running is dropped, not
	 * queued. Example: a search for "  apple " is trimmed to "apple", and a search of only spaces
	 * becomes a food group load.
	 */
	public void load(int type, String value) {
		boolean load = true;
		if (loadTask != null) {
			if (loadTask.getStatus() == AsyncTask.Status.RUNNING)
				load = false;
		}
		if (load) {
			switch(type) {
			case TYPE_FOODGROUPS:
				loadTask = new LoadTask(type, null).execute();
				break;
			case TYPE_FOODGROUP:
				loadTask = new LoadTask(type, value).execute();
				break;
			case TYPE_SEARCH:
				value = value.trim();
				if (value.length() > 0) {
					loadTask = new LoadTask(type, value).execute();
				} else {
					loadTask = new LoadTask(TYPE_FOODGROUPS, null).execute(); // load foodgroups instead of breaking
				}
				break;
			}
		}
	}

	/**
	 * Fetches one list in doInBackground and applies it to the view in onPostExecute. existing
	 * records that cached data was reused, which is the only case where the saved scroll position
	 * is restored. onCancel dismisses the loading dialog and cancels the task.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
		final Dialog dialog;
		final int type;
		final String value;
		boolean existing = false;
		/**
		 * The foods this load shows. They become the static foodItems only in onPostExecute, so a
		 * cancelled load leaves the list that the adapter shows in place.
		 */
		ArrayList<USDA_AbbreviatedNutrientData.FoodItem> items = foodItems;
		public LoadTask(int type, String value) {
			Log.d(TAG, "LoadTask");
			dialog = WhatsOnYourPlate.createLoadingDialog(getActivity(), this);
			this.type = type;
			this.value = value;
		}
		public void onCancel(DialogInterface dialog) {
			Log.d(TAG, "onCancel");
			try {
				dialog.dismiss();
			} catch(Exception e) {
			}
			// After cancel, AsyncTask does not run onPostExecute, so the list on screen and
			// load_value stay as they were.
			if (getStatus() != AsyncTask.Status.FINISHED)
				cancel(true);
		}
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			// No dialog is shown when the food groups are already cached, since that load does no
			// fetching.
			if (type != TYPE_FOODGROUPS || foodGroups == null)
				dialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			Log.d(TAG, "doInBackground");
			switch(type) {
			case TYPE_FOODGROUPS:
				if (foodGroups == null) {
					foodGroups = USDA_FoodGroupDescription.load();
				} else {
					existing = true;
				}
				break;
			case TYPE_FOODGROUP:
				// Example: after a restore with load_value "x", a request for "x" keeps the cached
				// foodItems and sets existing, so the list is rebuilt without a fetch and scrolled
				// back to position.
				if (foodItems == null || !value.equals(load_value)) {
					items = USDA_AbbreviatedNutrientData.getFoodGroup(value);
				} else {
					existing = true;
				}
				break;
			case TYPE_SEARCH:
				if (foodItems == null || !value.equals(load_value))
					items = USDA_AbbreviatedNutrientData.search(value.split(" "));
				else
					existing = true;
				break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute");
			try {
				dialog.dismiss();
			} catch(Exception e) {
			}
			if (!this.isCancelled()) {
				// For a food group list, items still holds the previous foodItems, so this
				// assignment leaves them unchanged.
				foodItems = items;
				switch(type) {
				case TYPE_FOODGROUPS:
					foodGroupAdapter = new FoodGroupAdapter(getActivity(), foodGroups);
					list.setAdapter(foodGroupAdapter);
					empty.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					break;
				case TYPE_FOODGROUP:
					foodItemAdapter = new FoodItemAdapter(getActivity(), foodItems);
					list.setAdapter(foodItemAdapter);
					empty.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					break;
				case TYPE_SEARCH:
					if (foodItems.size() > 0) {
						foodItemAdapter = new FoodItemAdapter(getActivity(), foodItems);
						list.setAdapter(foodItemAdapter);
						empty.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					} else {
						// A search with no results clears the earlier results' adapter instead of
						// replacing it, then shows the empty text in place of the list.
						if (foodItemAdapter != null)
							foodItemAdapter.clear();
						list.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
					}
					break;
				}
				load_type = type;
				load_value = value;

				if (existing) {
					list.setSelectionFromTop(position, 0);
				}
			}
		}
	}
}
