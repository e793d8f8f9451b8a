/*
 * Tests of the rules beneath the user-facing jobs. They call USDA_AbbreviatedNutrientData and
 * Database directly after Screen.start has set up the app. They cover scaling and its fallbacks,
 * number formatting, the Amount dialog's stepping, favorite keys, the database check and schema
 * upgrades.
 */
package com.renlelix.woyp.library;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.renlelix.woyp.library.database.Database;
import com.renlelix.woyp.library.database.USDA_AbbreviatedNutrientData;
import com.renlelix.woyp.library.database.USDA_AbbreviatedNutrientData.FoodItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void scalingUsesTheChosenMeasureAndFallsBackToOneServingOf100Grams() {
		Screen.start();
		// Two servings of the second measure give 189.3 kcal. "1 slice" is not a stored measure,
		// so the weight falls back to 100 grams per serving while Servings and the label stay: 2 ×
		// 52 kcal = 104.
		FoodItem apple = USDA_AbbreviatedNutrientData.get("09003", 2.0, "1 medium (3\" dia)");
		assertEquals("189.3", apple.Energ_Kcal);
		assertEquals("0.9", apple.Protein);
		apple = USDA_AbbreviatedNutrientData.get("09003", 2.0, "1 slice");
		assertEquals("104", apple.Energ_Kcal);
		assertEquals("1 slice", apple.Serving_Size);

		SQLiteDatabase database = WhatsOnYourPlate.database.getWritableDatabase();
		// A first-measure weight that is not a number drops the whole request to one serving of
		// 100 grams, whatever servings and measure were asked for.
		database.execSQL("update USDA_AbbreviatedNutrientData set GmWt_1 = ? where NDB_No = ?", new Object[] {"one", "09003"});
		database.close();
		apple = USDA_AbbreviatedNutrientData.get("09003", 2.0, "1 cup, quartered or chopped");
		assertEquals(1.0, apple.Servings, 0);
		assertEquals("100 grams", apple.Serving_Size);
		assertEquals("52", apple.Energ_Kcal);
	}

	@Test
	public void dailyValuesReadGroupedNumbersAndAnEmptyValueGivesZero() {
		Screen.start();
		// At two servings, calcium prints with a grouping comma, and its daily value is still
		// computed from it. An empty nutrient stays empty, but its daily value reads "0".
		FoodItem chia = USDA_AbbreviatedNutrientData.get("12006", 2.0, "100 grams");
		assertEquals("1,262", chia.Calcium);
		assertEquals("114.7", chia.Calcium_DV);
		assertEquals("", chia.Vit_A_RAE);
		assertEquals("0", chia.Vit_A_RAE_DV);
	}

	/**
	 * Sets the servings text, presses one step button and returns what the field then holds.
	 */
	static String step(EditText servings, View button, String from) {
		servings.setText(from);
		button.performClick();
		return servings.getText().toString();
	}

	@Test
	public void amountStepsToWholeServingsWithinZeroTo9999AndClampsTypedNegatives() {
		Screen screen = JobsTest.apple();
		screen.menu("Amount");
		View amount = shadowOf(Screen.dialog()).getView();
		EditText servings = amount.findViewById(R.id.servings);
		View add = amount.findViewById(R.id.add);
		View subtract = amount.findViewById(R.id.subtract);
		// add moves to the next whole number above and subtract to the next below, so 2.5 gives 3
		// and 2. Results stay within 0 to 9999, and an empty field is left empty.
		assertEquals("3", step(servings, add, "2.5"));
		assertEquals("9999", step(servings, add, "9999.5"));
		assertEquals("2", step(servings, subtract, "2.5"));
		assertEquals("0", step(servings, subtract, "0"));
		assertEquals("", step(servings, add, ""));
		assertEquals(View.VISIBLE, amount.findViewById(R.id.serving_size_3).getVisibility());

		// A typed negative is clamped to 0 when OK is pressed, which scales every value to 0.
		servings.setText("-3");
		screen.press(BUTTON_POSITIVE);
		assertEquals("0 servings of 1 cup, quartered or chopped", screen.foodItem().serving.getText().toString());
		assertEquals("0", screen.foodItem().value_Energ_Kcal.getText().toString());

		screen.activity.actionBar.selectTab(screen.activity.actionBar.getTabAt(0));
		// For the chia seeds, which open at 1 oz, serving_size_3 is hidden.
		screen.back().tap(screen.browse().list, 2).tap(screen.browse().list, 2).menu("Amount");
		amount = shadowOf(Screen.dialog()).getView();
		assertEquals(View.GONE, amount.findViewById(R.id.serving_size_3).getVisibility());
	}

	@Test
	public void favoritesAreKeyedByFoodServingsAndServingSize() {
		Screen.start();
		// The key is the food number, servings and serving size together. After the same triple is
		// added twice and deleted once, only the 1.0 entry remains.
		USDA_AbbreviatedNutrientData.addFavorite("09003", 2.0, "100 grams");
		USDA_AbbreviatedNutrientData.addFavorite("09003", 2.0, "100 grams");
		USDA_AbbreviatedNutrientData.addFavorite("09003", 1.0, "100 grams");
		assertTrue(USDA_AbbreviatedNutrientData.isFavorite("09003", 2.0, "100 grams"));
		assertFalse(USDA_AbbreviatedNutrientData.isFavorite("09003", 3.0, "100 grams"));
		assertFalse(USDA_AbbreviatedNutrientData.isFavorite("09003", 2.0, "1 medium (3\" dia)"));
		assertFalse(USDA_AbbreviatedNutrientData.isFavorite("09004", 2.0, "100 grams"));

		USDA_AbbreviatedNutrientData.deleteFavorite("09003", 2.0, "100 grams");
		assertFalse(USDA_AbbreviatedNutrientData.isFavorite("09003", 2.0, "100 grams"));
		assertEquals(1, USDA_AbbreviatedNutrientData.loadFavorites().size());
	}

	@Test
	public void aMissingOrDamagedDatabaseDoesNotExist() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(Database.exists(context));
		// Any file at woyp.db that is not a readable database counts as missing, and initialize
		// replaces it.
		File file = context.getDatabasePath("woyp.db");
		file.getParentFile().mkdirs();
		try (FileOutputStream damaged = new FileOutputStream(file)) {
			damaged.write("this is not a database, it only stands where one should".getBytes());
		}
		assertFalse(Database.exists(context));
		Database.initialize(context);
		assertTrue(Database.exists(context));
	}

	@Test
	public void upgradeAddsOnlyTheMissingColumn() {
		Screen.start();
		// Version 2 had servings but no serving_size. After the upgrade, the columns are NDB_No,
		// servings and serving_size in that order, and the old row reads "1" and "100 grams".
		SQLiteDatabase old = WhatsOnYourPlate.database.getWritableDatabase();
		old.execSQL("drop table Favorites");
		old.execSQL("create table Favorites (NDB_No text, servings text)");
		old.execSQL("insert into Favorites values ('09003', '3')");
		old.setVersion(2);
		old.close();

		SQLiteDatabase upgraded = WhatsOnYourPlate.database.getReadableDatabase();
		try (Cursor favorites = upgraded.rawQuery("select * from Favorites", null)) {
			assertEquals(Arrays.asList("NDB_No", "servings", "serving_size"), Arrays.asList(favorites.getColumnNames()));
			favorites.moveToFirst();
			assertEquals("1", favorites.getString(1));
			assertEquals("100 grams", favorites.getString(2));
		}
		upgraded.close();
	}
}
