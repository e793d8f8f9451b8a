/*
 * End-to-end tests that drive HomeActivity through Screen the way a user would, by tapping lists,
 * menu items and dialog buttons. They then check the text and visibility of views, the intents the
 * app starts and the rows in the database. The static helpers build longer gestures from Screen's
 * steps: apple opens one food, search runs the Search dialog, shown renders a list, and
 * preferences and click open PreferencesActivity and press one of its entries. Some tests rewrite
 * tables through WhatsOnYourPlate.database and then start a new Screen, so the app reads the
 * changed rows.
 */
package com.renlelix.woyp.library;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.ads.AdView;
import com.renlelix.woyp.library.database.Database;
import com.renlelix.woyp.library.database.USDA_AbbreviatedNutrientData;
import com.renlelix.woyp.library.database.USDA_FoodGroupDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** One test a job of ../shared/JOBS.md, through the app as it starts itself. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * The expected top-level Browse list: each row is a group's description and food count, joined
	 * by rows() with " | ".
	 */
	static final String GROUPS = "[Dairy and Egg Products | 3, Fruits and Fruit Juices | 3, Nut and Seed Products | 4, Vegetables and Vegetable Products | 3]";

	/** Starts the app, opens the Fruits group and taps "Apples, raw, with skin". */
	static Screen apple() {
		Screen screen = Screen.start();
		// Each tap settles before it returns, so the second tap finds the group's food list
		// already loaded and not the groups.
		screen.tap(screen.browse().list, 1);
		return screen.tap(screen.browse().list, 0);
	}

	/** Types the keywords into the Search dialog and presses OK. */
	static Screen search(Screen screen, String keywords) {
		screen.menu("Search");
		((EditText) shadowOf(Screen.dialog()).getView()).setText(keywords);
		// The Search dialog's view is the keyword EditText itself; press clicks OK and settles
		// until the search load has finished.
		return screen.press(BUTTON_POSITIVE);
	}

	static String shown(ListView list) {
		// A hidden list reads "gone" and not "[]", which tells an empty search result apart from a
		// list with no rows on screen; rows() reads only laid-out children, so long lists give
		// just their visible rows.
		return list.getVisibility() == View.VISIBLE ? Screen.rows(list).toString() : "gone";
	}

	@Test
	public void startShowsUpgradeNotesOnceCopiesTheDatabaseAddsTheBannerAndTheTabs() {
		assertEquals("daily_value", WhatsOnYourPlate.preferences.getString("percentiles", null));
		// Setting upgrade_message to 0 makes the upgrade notes show; pressing OK stores 1, which
		// keeps the second start at the end of this test from showing them.
		WhatsOnYourPlate.preferences.edit().putInt("upgrade_message", 0).commit();
		// The activity is built without settling, so the notes dialog can be inspected while the
		// database is still absent; the copy happens only after OK.
		Screen screen = new Screen(Robolectric.buildActivity(HomeActivity.class).setup());
		assertEquals("Upgrade notes", shadowOf(Screen.dialog()).getTitle());
		assertFalse(Database.exists(RuntimeEnvironment.getApplication()));
		screen.press(BUTTON_POSITIVE);

		assertEquals(1, WhatsOnYourPlate.preferences.getInt("upgrade_message", 0));
		// Shown dialogs are kept in order: index 0 is the notes and index 1 the progress dialog
		// shown while the database was copied.
		ProgressDialog copying = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
		assertEquals("Initializing the database.", shadowOf(copying).getMessage());
		assertTrue(Database.exists(RuntimeEnvironment.getApplication()));
		View banner = screen.activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(((android.view.ViewGroup) banner).getChildAt(0) instanceof AdView);
		assertEquals("Browse, Food Item, Favorites", screen.tabs());
		assertEquals(GROUPS, shown(screen.browse().list));

		// A second start, with upgrade_message at 1 and the database in place, must open no
		// dialog, so the count of shown dialogs stays the same.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Screen.start();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void browseListsGroupsThenTheFoodsOfATappedGroup() {
		Screen screen = Screen.start();
		screen.tap(screen.browse().list, 1);
		assertEquals("[Apples, raw, with skin, Apples, raw, without skin, Bananas, raw]", shown(screen.browse().list));

		// A search whose loading dialog is cancelled while its query runs leaves the shown foods in place.
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is queued in this list rather than run, so the search cannot finish
		// before its loading dialog is cancelled.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		screen.menu("Search");
		((EditText) shadowOf(Screen.dialog()).getView()).setText("seeds");
		// OK is clicked directly rather than through press, because press settles, and settling
		// waits for the Browse load to finish, which cannot happen while its work sits in the
		// queue.
		Screen.dialog().getButton(BUTTON_POSITIVE).performClick();
		screen.idle();
		ShadowDialog.getLatestDialog().cancel();
		// The queued query runs only after the cancel; restoring the executor lets the load
		// started by the next tap run normally.
		background.get(0).run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The list still holds the fruits, so position 0 opens the apple.
		screen.settle().tap(screen.browse().list, 0);
		assertEquals("Apples, raw, with skin", screen.foodItem().value_Long_Desc.getText().toString());
	}

	@Test
	public void searchKeepsFoodsHoldingEveryWordShowsEmptyTextAndBlankShowsGroups() {
		Screen screen = Screen.start();
		// Every keyword must occur in the description, ignoring case: "apples raw" keeps both
		// apples, and "without" then narrows them to one.
		search(screen, "apples raw");
		assertEquals("[Apples, raw, with skin, Apples, raw, without skin]", shown(screen.browse().list));
		search(screen, "APPLES without");
		assertEquals("[Apples, raw, without skin]", shown(screen.browse().list));
		// No food holds both words, so the list is hidden and the empty text is shown in its
		// place.
		search(screen, "apples pecans");
		assertEquals("gone", shown(screen.browse().list));
		assertEquals(View.VISIBLE, screen.browse().empty.getVisibility());
		// Keywords made only of spaces go back to the group list instead of searching.
		search(screen, "   ");
		assertEquals(GROUPS, shown(screen.browse().list));
	}

	@Test
	public void backReturnsBrowseToTheGroupsAndOtherTabsToBrowse() {
		Screen screen = Screen.start();
		// Back on search results restores GROUPS, back on the Favorites page moves the pager to
		// page 0, and back after a tapped food has moved it to page 1 returns to 0; none of these
		// finishes the activity.
		search(screen, "seeds");
		screen.back();
		assertEquals(GROUPS, shown(screen.browse().list));
		screen.activity.setCurrentItem(2);
		screen.back();
		assertEquals(0, screen.activity.pager.getCurrentItem());
		screen.tap(screen.browse().list, 1).tap(screen.browse().list, 0);
		assertEquals(1, screen.activity.pager.getCurrentItem());
		screen.back();
		assertEquals(0, screen.activity.pager.getCurrentItem());
		assertFalse(screen.activity.isFinishing());
	}

	@Test
	public void aTappedFoodShowsItsFirstMeasureScaledWithoutEmptyRowsAndWithDailyValues() {
		Screen screen = Screen.start();
		// Before any food is chosen, the Food Item page shows its empty view.
		assertEquals(View.VISIBLE, screen.foodItem().empty.getVisibility());
		// Group 2 is the nut and seed group and food 2 in it the chia seeds, which the tap opens
		// on page 1.
		screen.tap(screen.browse().list, 2).tap(screen.browse().list, 2);
		FoodItemFragment food = screen.foodItem();
		assertEquals(1, screen.activity.pager.getCurrentItem());
		assertEquals("Seeds, chia seeds, dried", food.value_Long_Desc.getText().toString());
		// The panel starts at one serving of the food's first stored measure, here 1 oz, with
		// values scaled to it.
		assertEquals("1 serving of 1 oz", food.serving.getText().toString());
		assertEquals("137.8", food.value_Energ_Kcal.getText().toString());
		assertEquals("9.8", food.value_Fiber_TD.getText().toString());
		assertEquals("39.2 %", food.Fiber_TD_Percentile.getText().toString());
		// A nutrient with no stored value hides its whole row, and in daily_value mode Protein
		// shows no percentage.
		assertEquals(View.GONE, food.value_Panto_acid.getVisibility());
		assertEquals(View.GONE, food.description_Sugar_Tot.getVisibility());
		assertEquals(View.GONE, food.Protein_Percentile.getVisibility());
		assertEquals("% Daily Value", food.info.getText().toString());

		SQLiteDatabase database = WhatsOnYourPlate.database.getWritableDatabase();
		// The copy made by create ... as select has the original's columns and rows but none of
		// its constraints, and the update below writes NULLs into it.
		database.execSQL("alter table USDA_AbbreviatedNutrientData rename to Given");
		database.execSQL("create table USDA_AbbreviatedNutrientData as select * from Given");
		database.execSQL("update USDA_AbbreviatedNutrientData set GmWt_Desc1 = null, GmWt_Desc2 = null, Sodium = null where NDB_No = '12061'");
		// The database is closed and a fresh Screen is started, so a new activity reads the
		// changed rows.
		database.close();
		screen = Screen.start();
		// Food 3 of the nut and seed group falls back to one serving of 100 grams.
		screen.tap(screen.browse().list, 2).tap(screen.browse().list, 3);
		assertEquals("1 serving of 100 grams", screen.foodItem().serving.getText().toString());
		assertEquals("559", screen.foodItem().value_Energ_Kcal.getText().toString());

		// NULL measures and amounts, as well as empty ones, fall back to 100 grams and hide their rows.
		screen.back().tap(screen.browse().list, 0);
		food = screen.foodItem();
		assertEquals("Nuts, almonds", food.value_Long_Desc.getText().toString());
		assertEquals("1 serving of 100 grams", food.serving.getText().toString());
		assertEquals(View.GONE, food.value_Sodium.getVisibility());
		assertEquals(View.GONE, food.Sodium_Percentile.getVisibility());
		screen.menu("Amount");
		// The Amount dialog hides serving_size_2 for the NULL measure, and the shared text leaves
		// out the hidden Sodium row.
		assertEquals(View.GONE, shadowOf(Screen.dialog()).getView().findViewById(R.id.serving_size_2).getVisibility());
		screen.menu("Share");
		Intent share = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertFalse(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Sodium"));
	}

	@Test
	public void amountStepsServingsChoosesASizeAndRescales() {
		Screen screen = apple();
		screen.menu("Amount");
		View amount = shadowOf(Screen.dialog()).getView();
		EditText servings = amount.findViewById(R.id.servings);
		assertEquals("1", servings.getText().toString());
		amount.findViewById(R.id.add).performClick();
		amount.findViewById(R.id.add).performClick();
		assertEquals("3", servings.getText().toString());
		amount.findViewById(R.id.subtract).performClick();
		assertEquals("2", servings.getText().toString());
		// serving_size_3 holds the food's second stored measure.
		RadioButton second = amount.findViewById(R.id.serving_size_3);
		assertEquals("1 medium (3\" dia)", second.getText().toString());
		second.setChecked(true);
		screen.press(BUTTON_POSITIVE);
		// The panel is rescaled to 2 × "1 medium (3\" dia)", which gives the same 189.3 kcal that
		// USDA_AbbreviatedNutrientData.get returns for that request.
		assertEquals("2 servings of 1 medium (3\" dia)", screen.foodItem().serving.getText().toString());
		assertEquals("189.3", screen.foodItem().value_Energ_Kcal.getText().toString());

		screen.menu("Amount");
		((EditText) shadowOf(Screen.dialog()).getView().findViewById(R.id.servings)).setText("two");
		// Text that does not parse as a number leaves the servings, the measure and the values as
		// they were.
		screen.press(BUTTON_POSITIVE);
		assertEquals("2 servings of 1 medium (3\" dia)", screen.foodItem().serving.getText().toString());
		assertEquals("189.3", screen.foodItem().value_Energ_Kcal.getText().toString());
	}

	@Test
	public void favoriteStarOffersProWhoseUpgradeOpensTheStoreAndStoresNothing() {
		Screen screen = apple();
		// Favorite opens an upgrade offer in place of storing the food. Its OK button starts
		// ACTION_VIEW on the preferences_Pro string, and the Favorites table stays empty.
		screen.menu("Favorite");
		AlertDialog pro = Screen.dialog();
		assertTrue(shadowOf(pro).getMessage().toString().startsWith("Favorites are available in Your Plate Pro"));
		screen.press(BUTTON_POSITIVE);
		Intent store = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(screen.activity.getString(R.string.preferences_Pro), store.getDataString());
		assertTrue(USDA_AbbreviatedNutrientData.loadFavorites().isEmpty());
	}

	@Test
	public void favoritesTabListsStoredFavoritesReloadsOnBroadcastAndOpensOne() {
		Screen screen = Screen.start();
		FavoritesFragment favorites = screen.favorites();
		assertEquals(View.VISIBLE, favorites.empty.getVisibility());
		assertTrue(favorites.empty.getText().toString().startsWith("Favorites are available in Your Plate Pro."));

		// The same food can be stored several times with different amounts, and each entry becomes
		// its own row.
		USDA_AbbreviatedNutrientData.addFavorite("09040", 2.5, "1 cup, mashed");
		USDA_AbbreviatedNutrientData.addFavorite("09003", 1.0, "100 grams");
		USDA_AbbreviatedNutrientData.addFavorite("09003", 2.0, "1 cup, quartered or chopped");
		// addFavorite writes to the database directly, so the tab reloads on the local broadcast
		// whose action is "FavoritesFragment".
		LocalBroadcastManager.getInstance(screen.activity).sendBroadcast(new Intent("FavoritesFragment"));
		screen.activity.setCurrentItem(2);
		screen.settle();
		assertEquals("[Apples, raw, with skin | 2 servings of 1 cup, quartered or chopped, "
				+ "Apples, raw, with skin | 1 serving of 100 grams, Bananas, raw | 2.5 servings of 1 cup, mashed]",
				shown(favorites.list));

		// Tapping a favorite opens it on page 1 at its stored amount: 2.5 servings of "1 cup,
		// mashed" gives 500.6 kcal.
		screen.tap(favorites.list, 2);
		assertEquals(1, screen.activity.pager.getCurrentItem());
		assertEquals("2.5 servings of 1 cup, mashed", screen.foodItem().serving.getText().toString());
		assertEquals("500.6", screen.foodItem().value_Energ_Kcal.getText().toString());
	}

	@Test
	public void shareSendsTheFoodAmountAndNonEmptyNutrientsBetweenTwoBylines() {
		Screen screen = Screen.start();
		screen.tap(screen.browse().list, 2).tap(screen.browse().list, 2);
		screen.menu("Share");
		// Share starts a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/html", share.getType());
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		String byline = "Shared from Your Plate by Renlelix.";
		assertTrue(text, text.trim().startsWith(byline) && text.trim().endsWith(byline));
		// The text lists the food, then the amount, then each nutrient as name, value and unit,
		// with "---" lines between sections. Pantothenic Acid, whose panel row is hidden for this
		// food, is left out.
		assertTrue(text, text.contains("Seeds, chia seeds, dried\n\n1 serving of 1 oz\n\nCalories 137.8 kcal\n---\nTotal Fat 8.7 g\n"));
		assertTrue(text, text.contains("Dietary Fiber 9.8 g\n---\nProtein"));
		assertFalse(text, text.contains("Pantothenic Acid"));
	}

	/**
	 * Presses the preference with this key by its position in the preference screen's root
	 * adapter. Returns the intent that the press started, or null if it started none; a key that
	 * is not found clicks nothing.
	 */
	static Intent click(ActivityController<PreferencesActivity> preferences, String key) {
		PreferencesActivity activity = preferences.get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) instanceof Preference && key.equals(((Preference) items.getItem(i)).getKey()))
				activity.getListView().performItemClick(null, i, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	static ActivityController<PreferencesActivity> preferences(Screen screen) {
		// Robolectric records the started intent instead of launching it, so the activity is built
		// from that intent and set up here.
		screen.menu("Preferences");
		Intent intent = shadowOf(screen.activity).getNextStartedActivity();
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
	}

	@Test
	public void preferencesShowTheSettingsAndOpenTheirLinksAndFeedbackMail() {
		ActivityController<PreferencesActivity> preferences = preferences(Screen.start());
		PreferencesActivity activity = preferences.get();
		assertEquals("Percentages", activity.findPreference("percentiles").getTitle());
		assertEquals("Net carbohydrates", activity.findPreference("net_carbohydrates").getTitle());

		Intent pro = click(preferences, "pro");
		assertEquals(activity.getString(R.string.preferences_Pro), pro.getDataString());
		Intent market = click(preferences, "market");
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(activity.getString(R.string.preferences_Market), market.getDataString());

		// The feedback entry starts a chooser whose EXTRA_INTENT is a SENDTO mail with a fixed
		// subject and a body that carries a system information section with the version.
		Intent mail = click(preferences, "feedback").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@example.com", mail.getDataString());
		assertEquals("[Your Plate] Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("System Information\n\nVersion: "));
	}

	@Test
	public void settingsChangedInPreferencesTakeEffectOnTheFoodPanel() {
		Screen screen = apple();
		FoodItemFragment food = screen.foodItem();
		assertEquals("Total Carbohydrate", food.description_Carbohydrt.getText().toString());
		assertEquals("17.3", food.value_Carbohydrt.getText().toString());
		assertEquals("5.8 %", food.Carbohydrt_Percentile.getText().toString());

		screen.activity.actionBar.selectTab(screen.activity.actionBar.getTabAt(0));
		ActivityController<PreferencesActivity> preferences = preferences(screen);
		// The home activity is paused and stopped as it would be under PreferencesActivity, and is
		// restarted only after that activity is destroyed, so the new setting is read when it
		// resumes.
		screen.controller.pause().stop();
		click(preferences, "net_carbohydrates");
		preferences.pause().stop().destroy();
		screen.controller.restart().start().resume();
		screen.settle();
		// With net_carbohydrates on, the same apple row is renamed and drops from 17.3 to 14.3,
		// and its percentage from 5.8 % to 4.8 %.
		assertEquals("Net Carbohydrate", food.description_Carbohydrt.getText().toString());
		assertEquals("14.3", food.value_Carbohydrt.getText().toString());
		assertEquals("4.8 %", food.Carbohydrt_Percentile.getText().toString());

		WhatsOnYourPlate.preferences.edit().putBoolean("net_carbohydrates", false).putString("percentiles", "calories").commit();
		// A plain pause and resume is enough for the panel to pick up preferences written
		// directly.
		screen.controller.pause().resume();
		assertEquals("Total Carbohydrate", food.description_Carbohydrt.getText().toString());
		assertEquals("17.3", food.value_Carbohydrt.getText().toString());
		// In calories mode the header reads "% Calories", percentages are whole numbers, and
		// Sodium has no percentage.
		assertEquals("% Calories", food.info.getText().toString());
		assertEquals("96 %", food.Carbohydrt_Percentile.getText().toString());
		assertEquals("2 %", food.Protein_Percentile.getText().toString());
		assertEquals(View.GONE, food.Sodium_Percentile.getVisibility());
	}

	@Test
	public void tabsFollowThePagerAndARecreatedActivityKeepsWhatItShowed() {
		Screen screen = Screen.start();
		// The search with one empty keyword is used here to store every food as a favorite.
		for (USDA_AbbreviatedNutrientData.FoodItem food : USDA_AbbreviatedNutrientData.search(new String[] {""}))
			USDA_AbbreviatedNutrientData.addFavorite(food.NDB_No, 1.0, "100 grams");
		LocalBroadcastManager.getInstance(screen.activity).sendBroadcast(new Intent("FavoritesFragment"));
		screen.idle();
		screen.favorites().list.setSelection(4);
		search(screen, "a").browse().list.setSelection(3);
		// setSelection takes effect only on a later layout, so the test waits until both lists
		// report the new first visible rows.
		screen.until("the lists to scroll", () -> screen.browse().list.getFirstVisiblePosition() == 3
				&& screen.favorites().list.getFirstVisiblePosition() == 4);
		// After recreation, the Browse list still holds the 13 search results scrolled to row 3,
		// and Favorites is still scrolled to row 4.
		screen.recreate();
		assertEquals(3, screen.browse().list.getFirstVisiblePosition());
		assertEquals(13, screen.browse().list.getCount());
		assertEquals(4, screen.favorites().list.getFirstVisiblePosition());

		// The pager and the action bar tabs follow each other in both directions.
		screen.activity.pager.setCurrentItem(2);
		assertEquals(2, screen.activity.actionBar.getSelectedNavigationIndex());
		screen.activity.actionBar.selectTab(screen.activity.actionBar.getTabAt(0));
		assertEquals(0, screen.activity.pager.getCurrentItem());
		// Back leaves the search results for the groups; after the next recreation, the activity
		// keeps the Food Item page, its food and the nut and seed food list.
		screen.back().tap(screen.browse().list, 2).tap(screen.browse().list, 2);
		screen.recreate();
		assertEquals(1, screen.activity.pager.getCurrentItem());
		assertEquals(1, screen.activity.actionBar.getSelectedNavigationIndex());
		assertEquals("[Nuts, almonds, Nuts, walnuts, english, Seeds, chia seeds, dried, Seeds, pumpkin and squash seed kernels, dried]",
				shown(screen.browse().list));
		assertEquals("1 serving of 1 oz", screen.foodItem().serving.getText().toString());
		assertEquals("Seeds, chia seeds, dried", screen.foodItem().value_Long_Desc.getText().toString());
	}

	@Test
	public void upgradeFromVersion3AddsServingsAndServingSizeToFavorites() {
		Screen.start();
		SQLiteDatabase old = WhatsOnYourPlate.database.getWritableDatabase();
		// Favorites is rebuilt with only NDB_No and the database is marked as version 3; closing
		// it makes the next open run the upgrade to 4.
		old.execSQL("drop table Favorites");
		old.execSQL("create table Favorites (NDB_No text)");
		old.execSQL("insert into Favorites values ('09003'), ('12061')");
		old.setVersion(3);
		old.close();

		// loadFavorites opens the database again, which upgrades it, and each old row comes back
		// as one serving of 100 grams.
		List<USDA_AbbreviatedNutrientData.FoodItem> favorites = USDA_AbbreviatedNutrientData.loadFavorites();
		assertEquals(2, favorites.size());
		for (USDA_AbbreviatedNutrientData.FoodItem favorite : favorites) {
			assertEquals(1.0, favorite.Servings, 0);
			assertEquals("100 grams", favorite.Serving_Size);
		}
		assertEquals(4, WhatsOnYourPlate.database.getReadableDatabase().getVersion());
		WhatsOnYourPlate.database.close();
	}

	@Test
	public void groupSearchAndGetByNumberWork() {
		Screen.start();
		List<USDA_FoodGroupDescription.FoodGroup> groups = USDA_FoodGroupDescription.search("fruit");
		assertEquals(1, groups.size());
		assertEquals("0900", groups.get(0).FdGrp_CD);
		assertEquals("3", groups.get(0).Count);

		// get with a number alone returns the food at one serving of 100 grams, with its values
		// and daily values as strings; an unknown number gives null.
		USDA_AbbreviatedNutrientData.FoodItem butter = USDA_AbbreviatedNutrientData.get("01001");
		assertEquals("Butter, salted", butter.Long_Desc);
		assertEquals(1.0, butter.Servings, 0);
		assertEquals("100 grams", butter.Serving_Size);
		assertEquals("717", butter.Energ_Kcal);
		assertEquals("26.8", butter.Sodium_DV);
		assertNull(USDA_AbbreviatedNutrientData.get("99999"));
	}
}
