/*
 * Reads food rows from an SQLite nutrient table into FoodItem objects whose values are strings,
 * and scales them to a requested serving. It also keeps a separate favorites table keyed by item
 * number, servings and serving size. get calls query for one item number, then calculate finds the
 * gram weight of the chosen household measure, multiplies every field in calculateFields by
 * servings times grams over 100, and fills the daily-value percent fields. The static block builds
 * calculateFields and DailyValue when the class is loaded, before any of this runs. Every method
 * that touches the database opens its own handle from WhatsOnYourPlate.database and closes it in a
 * finally block before returning.
 */
package com.renlelix.woyp.library.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renlelix.woyp.library.WhatsOnYourPlate;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class USDA_AbbreviatedNutrientData {

    /**
     * Plain holder shared by every read path. Nutrient fields are strings, so one object carries
     * raw database text after query and formatted scaled text after calculate. The _DV fields are
     * never read from the database; only calculate sets them. The favorites, food-group and search
     * paths fill only a few fields and leave the rest null.
     */
    public static class FoodItem {
        public String Alpha_Carot;
        public String Beta_Carot;
        public String Beta_Crypt;
        public String Calcium;
        public String Carbohydrt;
        public String Carbohydrt_Percentile;
        public String Cholestrl;
        public String Choline_Tot;
        public String Copper;
        public String Energ_Kcal;
        public String FA_Mono;
        public String FA_Mono_Percentile;
        public String FA_Poly;
        public String FA_Poly_Percentile;
        public String FA_Sat;
        public String FA_Sat_Percentile;
        public String FA_Total;
        public String FA_Total_Percentile;
        public String FdGrp_Cd;
        public String Fiber_TD;
        public String Folic_acid;
        public String GmWt_1;
        public String GmWt_2;
        public String GmWt_Desc1;
        public String GmWt_Desc2;
        public String Iron;
        public String Long_Desc;
        public String LutZea;
        public String Lycopene;
        public String Magnesium;
        public String Manganese;
        public String NDB_No;
        public String NetCarbohydrt;
        public String Niacin;
        public String Panto_acid;
        public String Phosphorus;
        public String Potassium;
        public String Protein;
        public String Protein_Percentile;
        public String Riboflavin;
        public String Selenium;
        public String Sodium;
        public String Sugar_Tot;
        public String Sugar_Tot_Percentile;
        public String Thiamin;
        public String Vit_A_RAE;
        public String Vit_B12;
        public String Vit_B6;
        public String Vit_C;
        public String Vit_D_IU;
        public String Vit_E;
        public String Vit_K;
        public String Zinc;
        public String Carbohydrt_DV;
        public String Cholestrl_DV;
        public String FA_Total_DV;
        public String Fiber_TD_DV;
        public String Sodium_DV;
        public String Vit_A_RAE_DV;
        public String Vit_C_DV;
        public String Calcium_DV;
        public String Iron_DV;
        /**
         * The only non-String field. It must stay in the exclude list of the static block, because
         * calculate casts each field value to String and its loop does not catch
         * ClassCastException.
         */
        public Double Servings;
        public String Serving_Size;
    }

    private static final String TAG = "USDA_AbbreviatedNutrientData";

    /**
     * Serving label used when nothing else is known; calculate maps any description it cannot
     * match, including this one, to DEFAULT_SERVING_SIZE_GRAMS.
     */
    public static final String DEFAULT_SERVING_SIZE = "100 grams";

    public static final String TABLE = "USDA_AbbreviatedNutrientData";
    public static final String FAVORITES_TABLE = "Favorites";

    /**
     * The multiplier in calculate divides by DEFAULT_SERVING_SIZE_GRAMS, so stored nutrient values
     * are treated as amounts per 100 grams; one serving of 100 grams gives a multiplier of exactly
     * 1.
     */
    public static final Double DEFAULT_SERVINGS = 1.0d;
    public static final Double DEFAULT_SERVING_SIZE_GRAMS = 100d;

    /**
     * Column names in the nutrient table. They match the FoodItem field names, but the nested
     * class has its own fields, so the two sets of names do not clash.
     */
    private static final String NDB_No = "NDB_No";
    private static final String Long_Desc = "Long_Desc";
    private static final String GmWt_Desc1 = "GmWt_Desc1";
    private static final String GmWt_Desc2 = "GmWt_Desc2";
    private static final String GmWt_1 = "GmWt_1";
    private static final String GmWt_2 = "GmWt_2";
    private static final String Alpha_Carot = "Alpha_Carot";
    private static final String Beta_Carot = "Beta_Carot";
    private static final String Beta_Crypt = "Beta_Crypt";
    private static final String Calcium = "Calcium";
    private static final String Carbohydrt = "Carbohydrt";
    private static final String NetCarbohydrt = "NetCarbohydrt";
    private static final String Carbohydrt_Percentile = "Carbohydrt_Percentile";
    private static final String Choline_Tot = "Choline_Tot";
    private static final String Energ_Kcal = "Energ_Kcal";
    private static final String FA_Mono = "FA_Mono";
    private static final String FA_Mono_Percentile = "FA_Mono_Percentile";
    private static final String FA_Poly = "FA_Poly";
    private static final String FA_Poly_Percentile = "FA_Poly_Percentile";
    private static final String FA_Sat = "FA_Sat";
    private static final String FA_Sat_Percentile = "FA_Sat_Percentile";
    private static final String FA_Total = "FA_Total";
    private static final String FA_Total_Percentile = "FA_Total_Percentile";
    private static final String FdGrp_Cd = "FdGrp_Cd";
    private static final String Iron = "Iron";
    private static final String LutZea = "LutZea";
    private static final String Lycopene = "Lycopene";
    private static final String Magnesium = "Magnesium";
    private static final String Manganese = "Manganese";
    private static final String Niacin = "Niacin";
    private static final String Panto_acid = "Panto_acid";
    private static final String Phosphorus = "Phosphorus";
    private static final String Potassium = "Potassium";
    private static final String Protein = "Protein";
    private static final String Protein_Percentile = "Protein_Percentile";
    private static final String Riboflavin = "Riboflavin";
    private static final String Sugar_Tot = "Sugar_Tot";
    private static final String Sugar_Tot_Percentile = "Sugar_Tot_Percentile";
    private static final String Thiamin = "Thiamin";
    private static final String Vit_A_RAE = "Vit_A_RAE";
    private static final String Vit_B6 = "Vit_B6";
    private static final String Vit_B12 = "Vit_B12";
    private static final String Vit_C = "Vit_C";
    private static final String Vit_D_IU = "Vit_D_IU";
    private static final String Vit_E = "Vit_E";
    private static final String Vit_K = "Vit_K";
    private static final String Zinc = "Zinc";
    private static final String Fiber_TD = "Fiber_TD";
    private static final String Cholestrl = "Cholestrl";
    private static final String Folic_acid = "Folic_acid";
    private static final String Sodium = "Sodium";
    private static final String Selenium = "Selenium";
    private static final String Copper = "Copper";

    /**
     * Column names in the favorites table, used both in where clauses and as ContentValues keys.
     * These lowercase strings are not the "Servings" and "Serving_Size" in the exclude list, which
     * are matched against FoodItem field names.
     */
    public static final String Serving_Size = "serving_size";
    public static final String Servings = "servings";

    /**
     * FoodItem fields that calculate scales by the serving multiplier, built once in the static
     * block.
     */
    private static final Field[] calculateFields;
    /**
     * Daily amount per nutrient, keyed by the column-name constants; getDailyValuePercentile must
     * only be called with one of the nine keys put here.
     */
    private static final HashMap<String, Double> DailyValue;

    static {

        /* initialize calculateFields and DailyValue */

        String[] exclude_fields = new String[] {"Carbohydrt_Percentile", "FA_Mono_Percentile",
                "FA_Poly_Percentile", "FA_Sat_Percentile", "FA_Total_Percentile", "FdGrp_Cd",
                "GmWt_1", "GmWt_2", "GmWt_Desc1", "GmWt_Desc2", "Long_Desc", "NDB_No",
                "Protein_Percentile", "Refuse_Pct", "Servings", "Serving_Size", "Shrt_Desc",
                "Sugar_Tot_Percentile", "Unit"};

        // Copies the declared fields into a mutable list so excluded names can be removed. Names
        // in the exclude list that FoodItem does not declare, such as Refuse_Pct, Shrt_Desc and
        // Unit, match nothing and remove nothing. The _DV fields stay in the list, but they are
        // still null when calculate runs on an item fresh from query, so its null check skips
        // them.
        ArrayList<Field> fields = new ArrayList<Field>(Arrays.asList(FoodItem.class.getDeclaredFields()));
        for (String exclude:exclude_fields) {
            for (Field field:fields) {
                if (field.getName().equals(exclude)) {
                    // Removing inside a for-each loop is only allowed because the break leaves the
                    // loop at once. Taking another step on the iterator after a removal would
                    // throw ConcurrentModificationException.
                    fields.remove(field);
                    break;
                }
            }
        }

        // The remaining fields include NetCarbohydrt and Energ_Kcal, so those are scaled along
        // with the nutrient amounts.
        calculateFields = fields.toArray(new Field[fields.size()]);
        fields.clear();

        // Accessibility is set once here, so calculate can call get and set on each field per item
        // without doing it again.
        for (Field field:calculateFields) {
            field.setAccessible(true);
        }

        // Percent of daily value is amount divided by the entry here, times 100. For example, a
        // scaled Sodium of 150 gives 150 / 2400 * 100 = 6.25.
        DailyValue = new HashMap<>();
        DailyValue.put(Carbohydrt, 300d);
        DailyValue.put(Cholestrl, 300d);
        DailyValue.put(FA_Total, 65d);
        DailyValue.put(Fiber_TD, 25d);
        DailyValue.put(Sodium, 2400d);
        DailyValue.put(Vit_A_RAE, 1000d);
        DailyValue.put(Vit_C, 60d);
        DailyValue.put(Calcium, 1100d);
        DailyValue.put(Iron, 14d);

    }

    /**
     * Passing null as the projection returns every column, and every nutrient field of each
     * FoodItem is filled. Selection and argument strings go straight to SQLiteDatabase.query, so
     * callers must put their values in selectionArgs.
     */
    private static ArrayList<FoodItem> query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Log.d(TAG, "query");
        ArrayList<FoodItem> items = new ArrayList<>();
        SQLiteDatabase sql = WhatsOnYourPlate.database.getReadableDatabase();
        try {
            Cursor cursor = sql.query(TABLE, null, selection, selectionArgs, groupBy, having, orderBy);
            try {
                if (cursor.getCount() != 0) {
                    FoodItem item;
                    // With the net_carbohydrates preference on, the Carbohydrt field is filled
                    // from the NetCarbohydrt column. The scaled Carbohydrt value and Carbohydrt_DV
                    // then describe net carbohydrates, while the NetCarbohydrt field still holds
                    // the net column as well.
                    boolean netCarbs = WhatsOnYourPlate.preferences.getBoolean("net_carbohydrates", false);
                    // Column positions are looked up once, before the row loop, rather than once
                    // per row.
                    int index_Alpha_Carot = cursor.getColumnIndex(Alpha_Carot);
                    int index_Beta_Carot = cursor.getColumnIndex(Beta_Carot);
                    int index_Beta_Crypt = cursor.getColumnIndex(Beta_Crypt);
                    int index_Calcium = cursor.getColumnIndex(Calcium);
                    int index_Carbohydrt = cursor.getColumnIndex(netCarbs ? NetCarbohydrt : Carbohydrt);
                    int index_Carbohydrt_Percentile = cursor.getColumnIndex(Carbohydrt_Percentile);
                    int index_Cholestrl = cursor.getColumnIndex(Cholestrl);
                    int index_Choline_Tot = cursor.getColumnIndex(Choline_Tot);
                    int index_Copper = cursor.getColumnIndex(Copper);
                    int index_Energ_Kcal = cursor.getColumnIndex(Energ_Kcal);
                    int index_FA_Mono = cursor.getColumnIndex(FA_Mono);
                    int index_FA_Mono_Percentile = cursor.getColumnIndex(FA_Mono_Percentile);
                    int index_FA_Poly = cursor.getColumnIndex(FA_Poly);
                    int index_FA_Poly_Percentile = cursor.getColumnIndex(FA_Poly_Percentile);
                    int index_FA_Sat = cursor.getColumnIndex(FA_Sat);
                    int index_FA_Sat_Percentile = cursor.getColumnIndex(FA_Sat_Percentile);
                    int index_FA_Total = cursor.getColumnIndex(FA_Total);
                    int index_FA_Total_Percentile = cursor.getColumnIndex(FA_Total_Percentile);
                    int index_FdGrp_Cd = cursor.getColumnIndex(FdGrp_Cd);
                    int index_Fiber_TD = cursor.getColumnIndex(Fiber_TD);
                    int index_Folic_acid = cursor.getColumnIndex(Folic_acid);
                    int index_GmWt_1 = cursor.getColumnIndex(GmWt_1);
                    int index_GmWt_2 = cursor.getColumnIndex(GmWt_2);
                    int index_GmWt_Desc1 = cursor.getColumnIndex(GmWt_Desc1);
                    int index_GmWt_Desc2 = cursor.getColumnIndex(GmWt_Desc2);
                    int index_Iron = cursor.getColumnIndex(Iron);
                    int index_Long_Desc = cursor.getColumnIndex(Long_Desc);
                    int index_LutZea = cursor.getColumnIndex(LutZea);
                    int index_Lycopene = cursor.getColumnIndex(Lycopene);
                    int index_Magnesium = cursor.getColumnIndex(Magnesium);
                    int index_Manganese = cursor.getColumnIndex(Manganese);
                    int index_NDB_No = cursor.getColumnIndex(NDB_No);
                    int index_NetCarbohydrt = cursor.getColumnIndex(NetCarbohydrt);
                    int index_Niacin = cursor.getColumnIndex(Niacin);
                    int index_Panto_acid = cursor.getColumnIndex(Panto_acid);
                    int index_Phosphorus = cursor.getColumnIndex(Phosphorus);
                    int index_Potassium = cursor.getColumnIndex(Potassium);
                    int index_Protein = cursor.getColumnIndex(Protein);
                    int index_Protein_Percentile = cursor.getColumnIndex(Protein_Percentile);
                    int index_Riboflavin = cursor.getColumnIndex(Riboflavin);
                    int index_Selenium = cursor.getColumnIndex(Selenium);
                    int index_Sodium = cursor.getColumnIndex(Sodium);
                    int index_Sugar_Tot = cursor.getColumnIndex(Sugar_Tot);
                    int index_Sugar_Tot_Percentile = cursor.getColumnIndex(Sugar_Tot_Percentile);
                    int index_Thiamin = cursor.getColumnIndex(Thiamin);
                    int index_Vit_A_RAE = cursor.getColumnIndex(Vit_A_RAE);
                    int index_Vit_B12 = cursor.getColumnIndex(Vit_B12);
                    int index_Vit_B6 = cursor.getColumnIndex(Vit_B6);
                    int index_Vit_C = cursor.getColumnIndex(Vit_C);
                    int index_Vit_D_IU = cursor.getColumnIndex(Vit_D_IU);
                    int index_Vit_E = cursor.getColumnIndex(Vit_E);
                    int index_Vit_K = cursor.getColumnIndex(Vit_K);
                    int index_Zinc = cursor.getColumnIndex(Zinc);
                    // moveToNext starts before the first row, so this loop visits every row once;
                    // an empty cursor never reaches here because of the count check.
                    while (cursor.moveToNext()) {
                        item = new FoodItem();
                        item.Alpha_Carot = cursor.getString(index_Alpha_Carot);
                        item.Beta_Carot = cursor.getString(index_Beta_Carot);
                        item.Beta_Crypt = cursor.getString(index_Beta_Crypt);
                        item.Calcium = cursor.getString(index_Calcium);
                        item.Carbohydrt = cursor.getString(index_Carbohydrt);
                        item.Carbohydrt_Percentile = cursor.getString(index_Carbohydrt_Percentile);
                        item.Cholestrl = cursor.getString(index_Cholestrl);
                        item.Choline_Tot = cursor.getString(index_Choline_Tot);
                        item.Copper = cursor.getString(index_Copper);
                        item.Energ_Kcal = cursor.getString(index_Energ_Kcal);
                        item.FA_Mono = cursor.getString(index_FA_Mono);
                        item.FA_Mono_Percentile = cursor.getString(index_FA_Mono_Percentile);
                        item.FA_Poly = cursor.getString(index_FA_Poly);
                        item.FA_Poly_Percentile = cursor.getString(index_FA_Poly_Percentile);
                        item.FA_Sat = cursor.getString(index_FA_Sat);
                        item.FA_Sat_Percentile = cursor.getString(index_FA_Sat_Percentile);
                        item.FA_Total = cursor.getString(index_FA_Total);
                        item.FA_Total_Percentile = cursor.getString(index_FA_Total_Percentile);
                        item.FdGrp_Cd = cursor.getString(index_FdGrp_Cd);
                        item.Fiber_TD = cursor.getString(index_Fiber_TD);
                        item.Folic_acid = cursor.getString(index_Folic_acid);
                        item.GmWt_1 = cursor.getString(index_GmWt_1);
                        item.GmWt_2 = cursor.getString(index_GmWt_2);
                        item.GmWt_Desc1 = cursor.getString(index_GmWt_Desc1);
                        item.GmWt_Desc2 = cursor.getString(index_GmWt_Desc2);
                        item.Iron = cursor.getString(index_Iron);
                        item.Long_Desc = cursor.getString(index_Long_Desc);
                        item.LutZea = cursor.getString(index_LutZea);
                        item.Lycopene = cursor.getString(index_Lycopene);
                        item.Magnesium = cursor.getString(index_Magnesium);
                        item.Manganese = cursor.getString(index_Manganese);
                        item.NDB_No = cursor.getString(index_NDB_No);
                        item.NetCarbohydrt = cursor.getString(index_NetCarbohydrt);
                        item.Niacin = cursor.getString(index_Niacin);
                        item.Panto_acid = cursor.getString(index_Panto_acid);
                        item.Phosphorus = cursor.getString(index_Phosphorus);
                        item.Potassium = cursor.getString(index_Potassium);
                        item.Protein = cursor.getString(index_Protein);
                        item.Protein_Percentile = cursor.getString(index_Protein_Percentile);
                        item.Riboflavin = cursor.getString(index_Riboflavin);
                        item.Selenium = cursor.getString(index_Selenium);
                        item.Sodium = cursor.getString(index_Sodium);
                        item.Sugar_Tot = cursor.getString(index_Sugar_Tot);
                        item.Sugar_Tot_Percentile = cursor.getString(index_Sugar_Tot_Percentile);
                        item.Thiamin = cursor.getString(index_Thiamin);
                        item.Vit_A_RAE = cursor.getString(index_Vit_A_RAE);
                        item.Vit_B12 = cursor.getString(index_Vit_B12);
                        item.Vit_B6 = cursor.getString(index_Vit_B6);
                        item.Vit_C = cursor.getString(index_Vit_C);
                        item.Vit_D_IU = cursor.getString(index_Vit_D_IU);
                        item.Vit_E = cursor.getString(index_Vit_E);
                        item.Vit_K = cursor.getString(index_Vit_K);
                        item.Zinc = cursor.getString(index_Zinc);
                        // Items from query always start at one serving; calculate may replace both
                        // Servings and Serving_Size.
                        item.Servings = DEFAULT_SERVINGS;
                        // An empty or null first household measure falls back to the 100-gram
                        // default, which matches the weight calculate uses when no description
                        // matches.
                        item.Serving_Size = !TextUtils.isEmpty(item.GmWt_Desc1) ? item.GmWt_Desc1 : DEFAULT_SERVING_SIZE;
                        items.add(item);
                    }
                }
            } finally {
                // The cursor is closed before the database in the outer finally, and the returned
                // items keep only copied strings.
                cursor.close();
            }
        } finally {
            sql.close();
        }
        return items;
    }

    /**
     * Matches by exact text in all three columns. servings is formatted with the same
     * plainDecimalFormat that addFavorite and deleteFavorite use, so a favorite saved as 1.0 is
     * found again as long as that format does not change between calls.
     */
    public static boolean isFavorite(String ndb_no, Double servings, String serving_size) {
        Log.d(TAG, "isFavorite");
        SQLiteDatabase sql = WhatsOnYourPlate.database.getReadableDatabase();
        try {
            Cursor cursor = sql.query(FAVORITES_TABLE, null,
                    NDB_No + " = ? and " + Servings + " = ? and " + Serving_Size + " = ?",
                    new String[] {ndb_no, WhatsOnYourPlate.plainDecimalFormat.format(servings), serving_size},
                    null, null, null);
            try {
                // Duplicate rows still return true; the count only has to be at least one.
                return cursor.getCount() >= 1;
            } finally {
                cursor.close();
            }
        } finally {
            sql.close();
        }
    }

    /**
     * Inserts without first checking isFavorite, so calling it twice for the same values can store
     * two rows, depending on constraints in the table definition. deleteFavorite would then remove
     * both. SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
     * and that result is ignored here.
     */
    public static void addFavorite(String ndb_no, Double servings, String serving_size) {
        Log.d(TAG, "addFavorite");
        SQLiteDatabase sql = WhatsOnYourPlate.database.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(NDB_No, ndb_no);
            values.put(Servings, WhatsOnYourPlate.plainDecimalFormat.format(servings));
            values.put(Serving_Size, serving_size);
            sql.insert(FAVORITES_TABLE, null, values);
        } finally {
            sql.close();
        }
    }

    /**
     * Deletes every row whose three columns match the given text exactly, using the same servings
     * format as addFavorite.
     */
    public static void deleteFavorite(String ndb_no, Double servings, String serving_size) {
        Log.d(TAG, "deleteFavorite");
        SQLiteDatabase sql = WhatsOnYourPlate.database.getWritableDatabase();
        try {
            sql.delete(FAVORITES_TABLE,
                    NDB_No + " = ? and " + Servings + " = ? and " + Serving_Size + " = ?",
                    new String[] {ndb_no, WhatsOnYourPlate.plainDecimalFormat.format(servings), serving_size});
        } finally {
            sql.close();
        }
    }

    /**
     * The inner join drops favorites whose item number has no row in the nutrient table. Rows are
     * ordered by description, then serving size, then servings. The returned items hold only four
     * fields and no nutrient values; get with the stored servings and serving size gives the
     * scaled values.
     */
    public static ArrayList<FoodItem> loadFavorites() {
        Log.d(TAG, "loadFavorites");
        ArrayList<FoodItem> items = new ArrayList<>();
        SQLiteDatabase sql = WhatsOnYourPlate.database.getReadableDatabase();
        try {
            Cursor cursor = sql.rawQuery("select a." + NDB_No + ", b." + Long_Desc + ", a." + Servings + ", a." + Serving_Size +
                            " from " + FAVORITES_TABLE + " a" +
                            " inner join " + TABLE + " b on a." + NDB_No + " = b." + NDB_No +
                            " order by b." + Long_Desc + ", a." + Serving_Size + ", a." + Servings,
                    null);
            try {
                while (cursor.moveToNext()) {
                    FoodItem item = new FoodItem();
                    // Columns are read by position, in the order the select lists them: item
                    // number, description, servings, serving size.
                    item.NDB_No = cursor.getString(0);
                    item.Long_Desc = cursor.getString(1);
                    // Servings was stored as text formatted by plainDecimalFormat, and here it is
                    // turned back into a Double with Double.parseDouble.
                    item.Servings = Double.parseDouble(cursor.getString(2));
                    item.Serving_Size = cursor.getString(3);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        } finally {
            sql.close();
        }
        return items;
    }

    /**
     * Returns only item number, description and first household measure for every row in one food
     * group, sorted by description; values are not scaled.
     */
    public static ArrayList<FoodItem> getFoodGroup(String fdgrp_cd) {
        Log.d(TAG, "getFoodGroup");
        FoodItem item;
        ArrayList<FoodItem> items = new ArrayList<>();
        SQLiteDatabase sql = WhatsOnYourPlate.database.getReadableDatabase();
        try {
            // The projection fixes column positions 0 to 2, which the loop below reads by index.
            Cursor cursor = sql.query(TABLE,
                    new String[] {NDB_No, Long_Desc, GmWt_Desc1},
                    FdGrp_Cd + " = ?",
                    new String[] {fdgrp_cd}, null, null,
                    Long_Desc);
            try {
                while (cursor.moveToNext()) {
                    item = new FoodItem();
                    item.NDB_No = cursor.getString(0);
                    item.Long_Desc = cursor.getString(1);
                    item.GmWt_Desc1 = cursor.getString(2);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        } finally {
            sql.close();
        }
        return items;
    }

    /**
     * Every term must appear in the description, because the clauses are joined with "and". For
     * example, {"milk", "skim"} gives "Long_Desc like ? and Long_Desc like ?" with "%milk%" and
     * "%skim%". The caller's array is changed in place to hold the wrapped patterns. SQLite LIKE
     * ignores case for ASCII letters, and % or _ typed inside a term act as wildcards.
     */
    public static ArrayList<FoodItem> search(String[] terms) {
        Log.d(TAG, "search");
        String[] statements = new String[terms.length];
        for (int i = 0; i < terms.length; i += 1) {
            statements[i] = Long_Desc + " like ?";
            terms[i] = "%" + terms[i] + "%";
        }
        ArrayList<FoodItem> items = new ArrayList<>();
        // An empty array skips the database entirely and returns an empty list.
        if (terms.length != 0) {
            FoodItem item;
            SQLiteDatabase sql = WhatsOnYourPlate.database.getReadableDatabase();
            try {
                Cursor cursor = sql.query(TABLE,
                        new String[] {NDB_No, Long_Desc, GmWt_Desc1},
                        TextUtils.join(" and ", statements), terms, null, null, Long_Desc);
                try {
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            item = new FoodItem();
                            item.NDB_No = cursor.getString(0);
                            item.Long_Desc = cursor.getString(1);
                            item.GmWt_Desc1 = cursor.getString(2);
                            items.add(item);
                        }
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                sql.close();
            }
        }
        return items;
    }

    /**
     * Same as the three-argument get with one serving of DEFAULT_SERVING_SIZE, which calculate
     * maps to 100 grams, giving a multiplier of 1.
     */
    public static FoodItem get(String ndb_no) {
        Log.d(TAG, "get: ndb_no");
        return get(ndb_no, DEFAULT_SERVINGS, DEFAULT_SERVING_SIZE);
    }

    public static FoodItem get(String ndb_no, Double servings, String serving_size) {
        Log.d(TAG, "get: ndb_no, amount, unit");
        ArrayList<FoodItem> rows = query(NDB_No + " = ?", new String[] {ndb_no}, null, null, null);
        // Only the first matching row is used; when no row has this item number the result is
        // null, not an empty item.
        return (rows.size() != 0) ? calculate(rows.get(0), servings, serving_size) : null;
    }

    /**
     * Scales the item in place and returns the same object. For example, if GmWt_Desc1 is "1 cup"
     * with GmWt_1 "244" and servings is 2, the multiplier is 2 * 244 / 100 = 4.88, and a Protein
     * of "3.4" becomes 16.592 before formatting. A description matching neither household measure
     * uses 100 grams but keeps the requested servings.
     */
    private static FoodItem calculate(FoodItem item, Double servings, String serving_size) {
        Log.d(TAG, "calculate");
        Double serving_size_grams = DEFAULT_SERVING_SIZE_GRAMS, multiplier;
        try {
            if (serving_size.equals(item.GmWt_Desc1)) {
                serving_size_grams = Double.parseDouble(item.GmWt_1);
            } else if (serving_size.equals(item.GmWt_Desc2)) {
                serving_size_grams = Double.parseDouble(item.GmWt_2);
            } else {
                serving_size_grams = DEFAULT_SERVING_SIZE_GRAMS;
            }
        } catch (Exception e) {
            servings = DEFAULT_SERVINGS;
            serving_size = DEFAULT_SERVING_SIZE;
            serving_size_grams = DEFAULT_SERVING_SIZE_GRAMS;
        }
        // Computed after the fallback, so a reset always yields a multiplier of 1.
        multiplier = servings * serving_size_grams / DEFAULT_SERVING_SIZE_GRAMS;
        // Records the servings and size actually used, which after a fallback differ from what the
        // caller asked for.
        item.Servings = servings;
        item.Serving_Size = serving_size;
        // Each value is replaced by formatted text, so calculate must run only once per item from
        // query; calling it again would parse formatted text and scale it a second time. Null or
        // empty values stay as they are, and text that is not a number is left unscaled.
        for (Field field:calculateFields) {
            try {
                String value = (String) field.get(item);
                if (value != null && value.length() > 0) {
                    field.set(item, WhatsOnYourPlate.fancyDecimalFormat.format(Double.parseDouble(value) * multiplier));
                }
            } catch (NumberFormatException e) {
                // field cannot be cast as a (double) number
            } catch (IllegalArgumentException e) {
                // field not found in object (should not happen)
            } catch (IllegalAccessException e) {
                // field not accessible (should not happen)
            }
        }
        // Percentages are taken from the already scaled and formatted values, so they follow the
        // chosen serving. This is also why getDailyValuePercentile parses with fancyDecimalFormat
        // instead of Double.parseDouble.
        item.Carbohydrt_DV = getDailyValuePercentile(Carbohydrt, item.Carbohydrt);
        item.Cholestrl_DV = getDailyValuePercentile(Cholestrl, item.Cholestrl);
        item.FA_Total_DV = getDailyValuePercentile(FA_Total, item.FA_Total);
        item.Fiber_TD_DV = getDailyValuePercentile(Fiber_TD, item.Fiber_TD);
        item.Sodium_DV = getDailyValuePercentile(Sodium, item.Sodium);
        item.Vit_A_RAE_DV = getDailyValuePercentile(Vit_A_RAE, item.Vit_A_RAE);
        item.Vit_C_DV = getDailyValuePercentile(Vit_C, item.Vit_C);
        item.Calcium_DV = getDailyValuePercentile(Calcium, item.Calcium);
        item.Iron_DV = getDailyValuePercentile(Iron, item.Iron);
        return item;
    }

    /**
     * Gives a nutrient amount as a formatted percent of its daily value; an empty or null amount
     * gives "0".
     */
    private static String getDailyValuePercentile(String column, String value) {
        // Default result for a null amount and for text the format cannot parse, such as an empty
        // string.
        String s = "0";
        if (value == null) {
            return s;
        }
        try {
            // Parses with the same format that calculate used to produce the text. DailyValue.get
            // must return an entry, because unboxing a missing one throws NullPointerException,
            // which the catch below does not handle. For example, an Iron of 3.5 gives 3.5 / 14 *
            // 100 = 25.
            Double percentile = WhatsOnYourPlate.fancyDecimalFormat.parse(value).doubleValue() / DailyValue.get(column) * 100d;
            s = WhatsOnYourPlate.fancyDecimalFormat.format(percentile);
        } catch (ParseException e) {}
        return s;
    }

}
