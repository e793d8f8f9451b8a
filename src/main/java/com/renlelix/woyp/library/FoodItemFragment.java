/*
 * Shows the full nutrient breakdown of one food item. The item is chosen by three keys: NDB_No,
 * Servings and Serving_Size. The keys arrive through a local broadcast whose action equals TAG, or
 * are restored from saved state, and refresh() then loads the item from
 * USDA_AbbreviatedNutrientData and binds each nutrient to its description, value and unit row. The
 * options menu shares an HTML summary, opens a dialog that changes the amount and toggles the
 * favorite star, and each path that changes the keys ends in refresh(). refresh() touches the row
 * views, so it depends on onCreateView having bound them first.
 */
package com.renlelix.woyp.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlelix.woyp.library.database.USDA_AbbreviatedNutrientData;

/**
 * The three key fields and foodItem outlive the view: onSaveInstanceState carries the keys across
 * recreation, and foodItem is compared against them on every refresh to choose between redrawing
 * in place and reloading.
 */
public class FoodItemFragment
    extends
        SherlockFragment
{
    /**
     * Also used as the action of the IntentFilter registered in onCreate, so any sender that wants
     * this panel to show an item must broadcast with exactly this string.
     */
    private static final String TAG = "FoodItemFragment";
    /**
     * Menu items are added without ids, so these titles are what onOptionsItemSelected compares to
     * tell the items apart; FAVORITE also builds the toast texts "Added to your Favorites." and
     * "Removed from your Favorites.".
     */
    private static final String SHARE = "Share";
    private static final String AMOUNT = "Amount";
    private static final String FAVORITE = "Favorite";

    /**
     * Null until a broadcast or saved state supplies it; while both this and foodItem are null,
     * refresh leaves the empty message showing.
     */
    String NDB_No;
    /**
     * Written by the receiver, the restore in onCreateView and the amount dialog, and unboxed by
     * putDouble in onSaveInstanceState.
     */
    Double Servings;
    /**
     * Holds either USDA_AbbreviatedNutrientData.DEFAULT_SERVING_SIZE or one of the item's
     * GmWt_Desc labels picked in the amount dialog.
     */
    String Serving_Size;
    /**
     * The last item loaded by refresh; when its NDB_No, Servings and Serving_Size match the fields
     * above, refresh skips the database read.
     */
    USDA_AbbreviatedNutrientData.FoodItem foodItem;

    /**
     * Root of the inflated layout; showAmountDialog declares a local view of its own that hides
     * this field inside that method.
     */
    View view;
    /**
     * Shown by default and hidden once refresh has an item to display; list is its counterpart and
     * takes its place.
     */
    TextView empty;
    Button serving;
    TextView info;
    ScrollView list;
    /**
     * Every nutrient has a description, value and unit view that the four-argument setLayoutValue
     * shows or hides as a group; description and unit texts come from the layout, except the
     * carbohydrate description, which refresh rewrites.
     */
    TextView description_Alpha_Carot;
    TextView description_Beta_Carot;
    TextView description_Beta_Crypt;
    TextView description_Calcium;
    TextView description_Carbohydrt;
    TextView description_Cholestrl;
    TextView description_Choline_Tot;
    TextView description_Copper;
    TextView description_Energ_Kcal;
    TextView description_FA_Mono;
    TextView description_FA_Poly;
    TextView description_FA_Sat;
    TextView description_FA_Total;
    TextView description_Fiber_TD;
    TextView description_Folic_acid;
    TextView description_Iron;
    TextView description_LutZea;
    TextView description_Lycopene;
    TextView description_Magnesium;
    TextView description_Manganese;
    TextView description_Niacin;
    TextView description_Panto_acid;
    TextView description_Phosphorus;
    TextView description_Potassium;
    TextView description_Protein;
    TextView description_Riboflavin;
    TextView description_Selenium;
    TextView description_Sodium;
    TextView description_Sugar_Tot;
    TextView description_Thiamin;
    TextView description_Vit_A_RAE;
    TextView description_Vit_B12;
    TextView description_Vit_B6;
    TextView description_Vit_C;
    TextView description_Vit_D_IU;
    TextView description_Vit_E;
    TextView description_Vit_K;
    TextView description_Zinc;
    TextView value_Alpha_Carot;
    TextView value_Beta_Carot;
    TextView value_Beta_Crypt;
    TextView value_Calcium;
    TextView value_Carbohydrt;
    TextView value_Cholestrl;
    TextView value_Choline_Tot;
    TextView value_Copper;
    TextView value_Energ_Kcal;
    TextView value_FA_Mono;
    TextView value_FA_Poly;
    TextView value_FA_Sat;
    TextView value_FA_Total;
    TextView value_Fiber_TD;
    TextView value_Folic_acid;
    TextView value_Iron;
    /**
     * The food name has no description or unit partner and is written directly by refresh.
     */
    TextView value_Long_Desc;
    TextView value_LutZea;
    TextView value_Lycopene;
    TextView value_Magnesium;
    TextView value_Manganese;
    TextView value_Niacin;
    TextView value_Panto_acid;
    TextView value_Phosphorus;
    TextView value_Potassium;
    TextView value_Protein;
    TextView value_Riboflavin;
    TextView value_Selenium;
    TextView value_Sodium;
    TextView value_Sugar_Tot;
    TextView value_Thiamin;
    TextView value_Vit_A_RAE;
    TextView value_Vit_B12;
    TextView value_Vit_B6;
    TextView value_Vit_C;
    TextView value_Vit_D_IU;
    TextView value_Vit_E;
    TextView value_Vit_K;
    TextView value_Zinc;
    TextView unit_Alpha_Carot;
    TextView unit_Beta_Carot;
    TextView unit_Beta_Crypt;
    TextView unit_Calcium;
    TextView unit_Carbohydrt;
    TextView unit_Cholestrl;
    TextView unit_Choline_Tot;
    TextView unit_Copper;
    TextView unit_Energ_Kcal;
    TextView unit_FA_Mono;
    TextView unit_FA_Poly;
    TextView unit_FA_Sat;
    TextView unit_FA_Total;
    TextView unit_Fiber_TD;
    TextView unit_Folic_acid;
    TextView unit_Iron;
    TextView unit_LutZea;
    TextView unit_Lycopene;
    TextView unit_Magnesium;
    TextView unit_Manganese;
    TextView unit_Niacin;
    TextView unit_Panto_acid;
    TextView unit_Phosphorus;
    TextView unit_Potassium;
    TextView unit_Protein;
    TextView unit_Riboflavin;
    TextView unit_Selenium;
    TextView unit_Sodium;
    TextView unit_Sugar_Tot;
    TextView unit_Thiamin;
    TextView unit_Vit_A_RAE;
    TextView unit_Vit_B12;
    TextView unit_Vit_B6;
    TextView unit_Vit_C;
    TextView unit_Vit_D_IU;
    TextView unit_Vit_E;
    TextView unit_Vit_K;
    TextView unit_Zinc;
    /**
     * Percentage column; nine of these are filled in daily-value mode and seven in calorie mode,
     * with Carbohydrt and FA_Total used by both, and refresh hides the ones the current mode
     * doesn't use.
     */
    TextView Carbohydrt_Percentile;
    TextView FA_Mono_Percentile;
    TextView FA_Poly_Percentile;
    TextView FA_Sat_Percentile;
    TextView FA_Total_Percentile;
    TextView Protein_Percentile;
    TextView Sugar_Tot_Percentile;
    TextView Cholestrl_Percentile;
    TextView Fiber_TD_Percentile;
    TextView Sodium_Percentile;
    TextView Vit_A_RAE_Percentile;
    TextView Vit_C_Percentile;
    TextView Calcium_Percentile;
    TextView Iron_Percentile;
    
    /**
     * Null until onCreateOptionsMenu runs, which is why refresh checks it before changing the star
     * icon.
     */
    MenuItem favorite;

    /**
     * Reacts to broadcasts on TAG: it copies the three keys from the extras, redraws the panel,
     * and then asks the hosting activity, cast to HomeActivity, to move to item 1.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive");
            
            // A missing NDB_No or Serving_Size extra yields null; a null Serving_Size makes the
            // fast-path comparison in refresh false, so the item is read again.
            NDB_No = intent.getStringExtra("NDB_No");
            // With no Servings extra, USDA_AbbreviatedNutrientData.DEFAULT_SERVINGS is used,
            // unboxed to the primitive default that getDoubleExtra takes.
            Servings = intent.getDoubleExtra("Servings", USDA_AbbreviatedNutrientData.DEFAULT_SERVINGS);
            Serving_Size = intent.getStringExtra("Serving_Size");
            
            // The panel is filled before the page switch, so it already shows the new item when it
            // comes into view.
            refresh();
            
            ((HomeActivity)getActivity()).setCurrentItem(1);
        }
    };

    /**
     * Inflates the layout and binds each row view once, restores the keys if the fragment is being
     * recreated, and draws the panel; all the lookups must come before refresh(), which writes to
     * these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");

        view = inflater.inflate(R.layout.fooditem, container, false);

        empty = (TextView)view.findViewById(R.id.fooditem_empty);
        serving = (Button)view.findViewById(R.id.fooditem_serving);
        info = (TextView)view.findViewById(R.id.fooditem_info); 
        list = (ScrollView)view.findViewById(R.id.fooditem_list);
        description_Alpha_Carot = (TextView)view.findViewById(R.id.description_Alpha_Carot);
        description_Beta_Carot = (TextView)view.findViewById(R.id.description_Beta_Carot);
        description_Beta_Crypt = (TextView)view.findViewById(R.id.description_Beta_Crypt);
        description_Calcium = (TextView)view.findViewById(R.id.description_Calcium);
        description_Carbohydrt = (TextView)view.findViewById(R.id.description_Carbohydrt);
        description_Cholestrl = (TextView)view.findViewById(R.id.description_Cholestrl);
        description_Choline_Tot = (TextView)view.findViewById(R.id.description_Choline_Tot);
        description_Copper = (TextView)view.findViewById(R.id.description_Copper);
        description_Energ_Kcal = (TextView)view.findViewById(R.id.description_Energ_Kcal);
        description_FA_Mono = (TextView)view.findViewById(R.id.description_FA_Mono);
        description_FA_Poly = (TextView)view.findViewById(R.id.description_FA_Poly);
        description_FA_Sat = (TextView)view.findViewById(R.id.description_FA_Sat);
        description_FA_Total = (TextView)view.findViewById(R.id.description_FA_Total);
        description_Fiber_TD = (TextView)view.findViewById(R.id.description_Fiber_TD);
        description_Folic_acid = (TextView)view.findViewById(R.id.description_Folic_acid);
        description_Iron = (TextView)view.findViewById(R.id.description_Iron);
        description_LutZea = (TextView)view.findViewById(R.id.description_LutZea);
        description_Lycopene = (TextView)view.findViewById(R.id.description_Lycopene);
        description_Magnesium = (TextView)view.findViewById(R.id.description_Magnesium);
        description_Manganese = (TextView)view.findViewById(R.id.description_Manganese);
        description_Niacin = (TextView)view.findViewById(R.id.description_Niacin);
        description_Panto_acid = (TextView)view.findViewById(R.id.description_Panto_acid);
        description_Phosphorus = (TextView)view.findViewById(R.id.description_Phosphorus);
        description_Potassium = (TextView)view.findViewById(R.id.description_Potassium);
        description_Protein = (TextView)view.findViewById(R.id.description_Protein);
        description_Riboflavin = (TextView)view.findViewById(R.id.description_Riboflavin);
        description_Selenium = (TextView)view.findViewById(R.id.description_Selenium);
        description_Sodium = (TextView)view.findViewById(R.id.description_Sodium);
        description_Sugar_Tot = (TextView)view.findViewById(R.id.description_Sugar_Tot);
        description_Thiamin = (TextView)view.findViewById(R.id.description_Thiamin);
        description_Vit_A_RAE = (TextView)view.findViewById(R.id.description_Vit_A_RAE);
        description_Vit_B12 = (TextView)view.findViewById(R.id.description_Vit_B12);
        description_Vit_B6 = (TextView)view.findViewById(R.id.description_Vit_B6);
        description_Vit_C = (TextView)view.findViewById(R.id.description_Vit_C);
        description_Vit_D_IU = (TextView)view.findViewById(R.id.description_Vit_D_IU);
        description_Vit_E = (TextView)view.findViewById(R.id.description_Vit_E);
        description_Vit_K = (TextView)view.findViewById(R.id.description_Vit_K);
        description_Zinc = (TextView)view.findViewById(R.id.description_Zinc);
        value_Alpha_Carot = (TextView)view.findViewById(R.id.value_Alpha_Carot);
        value_Beta_Carot = (TextView)view.findViewById(R.id.value_Beta_Carot);
        value_Beta_Crypt = (TextView)view.findViewById(R.id.value_Beta_Crypt);
        value_Calcium = (TextView)view.findViewById(R.id.value_Calcium);
        value_Carbohydrt = (TextView)view.findViewById(R.id.value_Carbohydrt);
        value_Cholestrl = (TextView)view.findViewById(R.id.value_Cholestrl);
        value_Choline_Tot = (TextView)view.findViewById(R.id.value_Choline_Tot);
        value_Copper = (TextView)view.findViewById(R.id.value_Copper);
        value_Energ_Kcal = (TextView)view.findViewById(R.id.value_Energ_Kcal);
        value_FA_Mono = (TextView)view.findViewById(R.id.value_FA_Mono);
        value_FA_Poly = (TextView)view.findViewById(R.id.value_FA_Poly);
        value_FA_Sat = (TextView)view.findViewById(R.id.value_FA_Sat);
        value_FA_Total = (TextView)view.findViewById(R.id.value_FA_Total);
        value_Fiber_TD = (TextView)view.findViewById(R.id.value_Fiber_TD);
        value_Folic_acid = (TextView)view.findViewById(R.id.value_Folic_acid);
        value_Iron = (TextView)view.findViewById(R.id.value_Iron);
        value_Long_Desc = (TextView)view.findViewById(R.id.value_Long_Desc);
        value_LutZea = (TextView)view.findViewById(R.id.value_LutZea);
        value_Lycopene = (TextView)view.findViewById(R.id.value_Lycopene);
        value_Magnesium = (TextView)view.findViewById(R.id.value_Magnesium);
        value_Manganese = (TextView)view.findViewById(R.id.value_Manganese);
        value_Niacin = (TextView)view.findViewById(R.id.value_Niacin);
        value_Panto_acid = (TextView)view.findViewById(R.id.value_Panto_acid);
        value_Phosphorus = (TextView)view.findViewById(R.id.value_Phosphorus);
        value_Potassium = (TextView)view.findViewById(R.id.value_Potassium);
        value_Protein = (TextView)view.findViewById(R.id.value_Protein);
        value_Riboflavin = (TextView)view.findViewById(R.id.value_Riboflavin);
        value_Selenium = (TextView)view.findViewById(R.id.value_Selenium);
        value_Sodium = (TextView)view.findViewById(R.id.value_Sodium);
        value_Sugar_Tot = (TextView)view.findViewById(R.id.value_Sugar_Tot);
        value_Thiamin = (TextView)view.findViewById(R.id.value_Thiamin);
        value_Vit_A_RAE = (TextView)view.findViewById(R.id.value_Vit_A_RAE);
        value_Vit_B12 = (TextView)view.findViewById(R.id.value_Vit_B12);
        value_Vit_B6 = (TextView)view.findViewById(R.id.value_Vit_B6);
        value_Vit_C = (TextView)view.findViewById(R.id.value_Vit_C);
        value_Vit_D_IU = (TextView)view.findViewById(R.id.value_Vit_D_IU);
        value_Vit_E = (TextView)view.findViewById(R.id.value_Vit_E);
        value_Vit_K = (TextView)view.findViewById(R.id.value_Vit_K);
        value_Zinc = (TextView)view.findViewById(R.id.value_Zinc);
        unit_Alpha_Carot = (TextView)view.findViewById(R.id.unit_Alpha_Carot);
        unit_Beta_Carot = (TextView)view.findViewById(R.id.unit_Beta_Carot);
        unit_Beta_Crypt = (TextView)view.findViewById(R.id.unit_Beta_Crypt);
        unit_Calcium = (TextView)view.findViewById(R.id.unit_Calcium);
        unit_Carbohydrt = (TextView)view.findViewById(R.id.unit_Carbohydrt);
        unit_Cholestrl = (TextView)view.findViewById(R.id.unit_Cholestrl);
        unit_Choline_Tot = (TextView)view.findViewById(R.id.unit_Choline_Tot);
        unit_Copper = (TextView)view.findViewById(R.id.unit_Copper);
        unit_Energ_Kcal = (TextView)view.findViewById(R.id.unit_Energ_Kcal);
        unit_FA_Mono = (TextView)view.findViewById(R.id.unit_FA_Mono);
        unit_FA_Poly = (TextView)view.findViewById(R.id.unit_FA_Poly);
        unit_FA_Sat = (TextView)view.findViewById(R.id.unit_FA_Sat);
        unit_FA_Total = (TextView)view.findViewById(R.id.unit_FA_Total);
        unit_Fiber_TD = (TextView)view.findViewById(R.id.unit_Fiber_TD);
        unit_Folic_acid = (TextView)view.findViewById(R.id.unit_Folic_acid);
        unit_Iron = (TextView)view.findViewById(R.id.unit_Iron);
        unit_LutZea = (TextView)view.findViewById(R.id.unit_LutZea);
        unit_Lycopene = (TextView)view.findViewById(R.id.unit_Lycopene);
        unit_Magnesium = (TextView)view.findViewById(R.id.unit_Magnesium);
        unit_Manganese = (TextView)view.findViewById(R.id.unit_Manganese);
        unit_Niacin = (TextView)view.findViewById(R.id.unit_Niacin);
        unit_Panto_acid = (TextView)view.findViewById(R.id.unit_Panto_acid);
        unit_Phosphorus = (TextView)view.findViewById(R.id.unit_Phosphorus);
        unit_Potassium = (TextView)view.findViewById(R.id.unit_Potassium);
        unit_Protein = (TextView)view.findViewById(R.id.unit_Protein);
        unit_Riboflavin = (TextView)view.findViewById(R.id.unit_Riboflavin);
        unit_Selenium = (TextView)view.findViewById(R.id.unit_Selenium);
        unit_Sodium = (TextView)view.findViewById(R.id.unit_Sodium);
        unit_Sugar_Tot = (TextView)view.findViewById(R.id.unit_Sugar_Tot);
        unit_Thiamin = (TextView)view.findViewById(R.id.unit_Thiamin);
        unit_Vit_A_RAE = (TextView)view.findViewById(R.id.unit_Vit_A_RAE);
        unit_Vit_B12 = (TextView)view.findViewById(R.id.unit_Vit_B12);
        unit_Vit_B6 = (TextView)view.findViewById(R.id.unit_Vit_B6);
        unit_Vit_C = (TextView)view.findViewById(R.id.unit_Vit_C);
        unit_Vit_D_IU = (TextView)view.findViewById(R.id.unit_Vit_D_IU);
        unit_Vit_E = (TextView)view.findViewById(R.id.unit_Vit_E);
        unit_Vit_K = (TextView)view.findViewById(R.id.unit_Vit_K);
        unit_Zinc = (TextView)view.findViewById(R.id.unit_Zinc);
        Carbohydrt_Percentile = (TextView)view.findViewById(R.id.Carbohydrt_Percentile          );
        FA_Mono_Percentile = (TextView)view.findViewById(R.id.FA_Mono_Percentile          );
        FA_Poly_Percentile = (TextView)view.findViewById(R.id.FA_Poly_Percentile          );
        FA_Sat_Percentile = (TextView)view.findViewById(R.id.FA_Sat_Percentile          );
        FA_Total_Percentile = (TextView)view.findViewById(R.id.FA_Total_Percentile          );
        Protein_Percentile = (TextView)view.findViewById(R.id.Protein_Percentile          );
        Sugar_Tot_Percentile = (TextView)view.findViewById(R.id.Sugar_Tot_Percentile          );
        Cholestrl_Percentile = (TextView)view.findViewById(R.id.Cholestrl_Percentile            );
        Fiber_TD_Percentile = (TextView)view.findViewById(R.id.Fiber_TD_Percentile           );
        Sodium_Percentile = (TextView)view.findViewById(R.id.Sodium_Percentile             );
        Vit_A_RAE_Percentile = (TextView)view.findViewById(R.id.Vit_A_RAE_Percentile             );
        Vit_C_Percentile = (TextView)view.findViewById(R.id.Vit_C_Percentile               );
        Calcium_Percentile = (TextView)view.findViewById(R.id.Calcium_Percentile             );
        Iron_Percentile = (TextView)view.findViewById(R.id.Iron_Percentile                );

        // onSaveInstanceState writes the keys only for a non-empty NDB_No, so a bundle may lack
        // them; getString then gives null and getDouble gives DEFAULT_SERVINGS.
        if (savedInstanceState != null)
        {
            NDB_No = savedInstanceState.getString("NDB_No");
            Servings = savedInstanceState.getDouble(
                "Servings",
                USDA_AbbreviatedNutrientData.DEFAULT_SERVINGS.doubleValue());
            Serving_Size = savedInstanceState.getString("Serving_Size");
        }

        // With no key yet, refresh leaves only the empty message visible.
        refresh();

        return view;
    }

    /**
     * Requesting an options menu here is what makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected on this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        Log.d(TAG, "onActivityCreated");
        
        setHasOptionsMenu(true);
    }
    
    /**
     * The receiver is registered with the process-local LocalBroadcastManager, so only broadcasts
     * sent inside the app reach it; onDestroy undoes this registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate");

        // Registration happens before onCreateView, so a broadcast is only safe to handle once the
        // row views used by refresh are bound.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
            receiver,
            new IntentFilter(TAG));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        Log.d(TAG, "onResume");
        
        // Back from the Preferences screen, a pending settings change redraws the panel.
        refresh();
    }

    /**
     * Saves the three keys so onCreateView can reload the same item after recreation; foodItem
     * itself is not saved and is read again from the keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        Log.d(TAG, "onSaveInstanceState");
        
        // Nothing is written for a null or empty NDB_No, which leaves the restore path with its
        // defaults.
        if (NDB_No != null &&
            NDB_No.length() > 0)
        {
            outState.putString("NDB_No", NDB_No);
            outState.putDouble("Servings", Servings);
            outState.putString("Serving_Size", Serving_Size);
        }
    }

    /**
     * Removes the receiver that onCreate registered, while the activity is still reachable through
     * getActivity().
     */
    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
 
        super.onDestroy();
    }
    
    /**
     * Adds Share, Amount and Favorite as always-visible action items and keeps the Favorite item
     * so later code can swap its star icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.d(TAG, "onCreateOptionsMenu");
        
        menu.add(SHARE).setIcon(R.drawable.ic_menu_share).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(AMOUNT).setIcon(R.drawable.ic_menu_edit).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        favorite =
            menu.add(FAVORITE);
        // The star starts in the off state; it is switched on below only when an item key is known
        // and marked as a favorite.
        favorite.setIcon(R.drawable.btn_star_big_off).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        if (NDB_No != null)
        {
            // The check uses all three keys, so the same food with a different amount or serving
            // size counts as a separate favorite.
            favorite.setIcon(
                USDA_AbbreviatedNutrientData.isFavorite(
                    NDB_No,
                    Servings,
                    Serving_Size) ?
                        R.drawable.btn_star_big_on :
                        R.drawable.btn_star_big_off);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Dispatches on the item title, not an id; Amount and Favorite do nothing until foodItem is
     * loaded, yet still report the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        
        Log.d(TAG, "onOptionsItemSelected");
        
        String title = item.getTitle().toString();
        
        // shareFoodItem checks foodItem itself, so Share needs no guard here.
        if (title.equals(SHARE))
        {
            shareFoodItem();
        }
        else if (title.equals(AMOUNT))
        {
            if (foodItem != null)
            {
                showAmountDialog();
            }
        }
        else if (title.equals(FAVORITE))
        {
            if (foodItem != null)
            {
                // In the free edition the upgrade dialog is shown and the favorite state is left
                // unchanged.
                if (WhatsOnYourPlate.isFree())
                {
                    WhatsOnYourPlate.showProDialog(
                        getActivity(),
                        "Favorites are available in <b>Your Plate Pro</b>, along with an ad-free experience and additional features! \n\nWould you like to upgrade?",
                        false,
                        false);
                }
                else if (USDA_AbbreviatedNutrientData.isFavorite(
                            foodItem.NDB_No,
                            foodItem.Servings,
                            foodItem.Serving_Size))
                {
                    // Removing the favorite, turning the star off and showing a toast happen
                    // together so the icon matches the stored state.
                    USDA_AbbreviatedNutrientData.deleteFavorite(
                        foodItem.NDB_No,
                        foodItem.Servings,
                        foodItem.Serving_Size);

                    favorite.setIcon(R.drawable.btn_star_big_off);

                    Toast.makeText(
                        getActivity(),
                        "Removed from your " + FAVORITE + "s.",
                        Toast.LENGTH_SHORT).show();

                    // An extras-free broadcast on the "FavoritesFragment" action, so whatever
                    // listens on that action can reload its favorites list.
                    Intent intent = new Intent("FavoritesFragment");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
                else
                {
                    // Adding mirrors the removal branch above: store the favorite, turn the star
                    // on, show a toast, then notify.
                    USDA_AbbreviatedNutrientData.addFavorite(
                        foodItem.NDB_No,
                        foodItem.Servings,
                        foodItem.Serving_Size);

                    favorite.setIcon(R.drawable.btn_star_big_on);
                    
                    Toast.makeText(
                        getActivity(),
                        "Added to your " + FAVORITE + "s.",
                        Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent("FavoritesFragment");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);                }
            }
        }
        else
        {
            // Titles this fragment doesn't recognise are passed to the superclass, which decides
            // whether they count as handled.
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

    /**
     * Opens the amount editor. The servings field and the + and − buttons edit a count, and the
     * radio buttons choose between 100 grams and the item's own weight descriptions. It requires a
     * non-null foodItem.
     */
    private void showAmountDialog()
    {
        // Held in a final local so the dialog and its listeners build on the same activity.
        final Activity activity = getActivity();

        LayoutInflater factory = activity.getLayoutInflater();
        
        // Inflated with no parent because the AlertDialog below becomes its container through
        // setView.
        View view = factory.inflate(
            R.layout.servings,
            null);
        
        final EditText servings = (EditText)view.findViewById(R.id.servings);
        ImageButton add = (ImageButton)view.findViewById(R.id.add);
        ImageButton subtract = (ImageButton)view.findViewById(R.id.subtract);
        RadioButton serving_size_1 = (RadioButton)view.findViewById(R.id.serving_size_1);
        final RadioButton serving_size_2 = (RadioButton)view.findViewById(R.id.serving_size_2);
        final RadioButton serving_size_3 = (RadioButton)view.findViewById(R.id.serving_size_3);
        
        // The field starts with the current amount in plain decimal form, and the cursor is placed
        // after the last character so typing appends.
        servings.setText(
            WhatsOnYourPlate.plainDecimalFormat.format(
                Servings));

        servings.setSelection(servings.getText().length());

        // The default size is checked first; a matching label below checks option 2 or 3 as well,
        // and the OK handler reads only those two, falling back to the default label.
        serving_size_1.setText(USDA_AbbreviatedNutrientData.DEFAULT_SERVING_SIZE);
        serving_size_1.setChecked(true);
        // An empty or null weight description hides its option, so only real alternatives can be
        // picked.
        if (!TextUtils.isEmpty(foodItem.GmWt_Desc1))
        {
            serving_size_2.setText(foodItem.GmWt_Desc1);
            // A null Serving_Size makes equals false, so no custom option is checked in that case.
            if (foodItem.GmWt_Desc1.equals(Serving_Size))
                serving_size_2.setChecked(true);
            serving_size_2.setVisibility(View.VISIBLE);
        }
        else
        {
            serving_size_2.setVisibility(View.GONE);            
        }
        
        if (!TextUtils.isEmpty(foodItem.GmWt_Desc2))
        {
            serving_size_3.setText(foodItem.GmWt_Desc2);
            if (foodItem.GmWt_Desc2.equals(Serving_Size))
                serving_size_3.setChecked(true);
            serving_size_3.setVisibility(View.VISIBLE);
        }
        else
        {
            serving_size_3.setVisibility(View.GONE);            
        }

        // The plus button moves up to the next whole number: 2 becomes 3, 2.5 becomes 3, and a
        // result of 10000 or more is capped at 9999. Text that doesn't parse, such as an empty
        // field, throws inside the try and the field is left as it is.
        add.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    Double s = Double.parseDouble(servings.getText().toString());
                    // A remainder of zero after dividing by 1.0 marks a whole number, which goes
                    // up by one; a fraction is rounded up instead.
                    if (s % 1.0 == 0)
                        s += 1.0;
                    else
                        s = Math.floor(s) + 1.0;
                    if (s >= 10000.0)
                        s = 9999.0;
    
                    servings.setText(
                        WhatsOnYourPlate.plainDecimalFormat.format(s));
                    servings.setSelection(servings.getText().length());
                }
                catch (Exception e)
                {
                }
            }
        });
        
        // The minus button moves down to a whole number: 3 becomes 2, 2.5 becomes 2, 0.5 becomes
        // 0, and 0 would become -1 but is clamped back to 0. Unparseable text leaves the field
        // unchanged.
        subtract.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    Double s = Double.parseDouble(servings.getText().toString());
                    if (s % 1.0 == 0)
                        s -= 1.0;
                    else
                        s = Math.floor(s);
                    if (s < 0.0)
                        s = 0.0;
            
                    servings.setText(
                        WhatsOnYourPlate.plainDecimalFormat.format(s));
                    servings.setSelection(servings.getText().length());
                }
                catch (Exception e)
                {
                }
            }
        });

        // Only an OK button is given, so cancelling with back or by touching outside the dialog
        // leaves the amount and size untouched.
        new AlertDialog.Builder(activity)
        .setTitle(AMOUNT)
        .setCancelable(true)
        .setView(view)
        .setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // A typed negative such as -3 becomes 0, while a typed value above 9999 is
                        // accepted as is, because only the plus button caps the count.
                        Double s = Double.parseDouble(servings.getText().toString());
                        if (s < 0.0)
                            s = 0.0;
                        
                        // If neither custom option is checked, the amount is per 100 grams, the
                        // label given to serving_size_1 above.
                        String serving_size = USDA_AbbreviatedNutrientData.DEFAULT_SERVING_SIZE;
                        
                        if (serving_size_2.isChecked())
                            serving_size = serving_size_2.getText().toString();
                        else if (serving_size_3.isChecked())
                            serving_size = serving_size_3.getText().toString();

                        // Both keys are set before refresh runs, so refresh sees the new amount
                        // and size as a changed key and reads the item again.
                        Servings = s;
                        Serving_Size = serving_size;
                    }
                    catch (Exception e)
                    {
                    }
                    
                    // Runs even when parsing failed; the keys are then unchanged, so refresh takes
                    // the fast path and redraws nothing.
                    refresh();

                    dialog.dismiss();                
                }
            })
        .show();        
    }
    
    /**
     * Builds an HTML summary headed by the food name and amount, then groups of nutrient lines
     * separated by "---". The byline goes both before and after the body, and the result is
     * converted with Html.fromHtml and offered to any app that accepts ACTION_SEND. Nothing
     * happens before an item has been loaded.
     */
    private void shareFoodItem()
    {
        if (foodItem != null)
        {
            Resources res = getResources();

            StringBuilder text = new StringBuilder();
            
            text.append("<h1>");
            text.append(foodItem.Long_Desc);
            text.append("</h1>");

            text.append("<p>");
            text.append(WhatsOnYourPlate.fancyDecimalFormat.format(foodItem.Servings));
            // Only exactly 1.0 gives the singular, so 0.5 reads "0.5 servings of" when formatted.
            text.append(
                foodItem.Servings == 1.0 ?
                    " serving of " :
                    " servings of ");
            text.append(foodItem.Serving_Size);
            text.append("</p>");

            // The shared list always uses Carbohydrt, whatever the net-carbohydrates setting, and
            // has its own order and grouping, separate from the screen rows.
            addShareText(text, res.getString(R.string.description_Energ_Kcal),   foodItem.Energ_Kcal,   res.getString(R.string.unit_Energ_Kcal));

            text.append("---<br/>");
            addShareText(text, res.getString(R.string.description_FA_Total),     foodItem.FA_Total,     res.getString(R.string.unit_FA_Total));
            addShareText(text, res.getString(R.string.description_FA_Sat),       foodItem.FA_Sat,       res.getString(R.string.unit_FA_Sat));
            addShareText(text, res.getString(R.string.description_FA_Mono),      foodItem.FA_Mono,      res.getString(R.string.unit_FA_Mono));
            addShareText(text, res.getString(R.string.description_FA_Poly),      foodItem.FA_Poly,      res.getString(R.string.unit_FA_Poly));

            text.append("---<br/>");
            addShareText(text, res.getString(R.string.description_Cholestrl),    foodItem.Cholestrl,    res.getString(R.string.unit_Cholestrl));
            addShareText(text, res.getString(R.string.description_Sodium),       foodItem.Sodium,       res.getString(R.string.unit_Sodium));
            addShareText(text, res.getString(R.string.description_Potassium),    foodItem.Potassium,    res.getString(R.string.unit_Potassium));

            text.append("---<br/>");
            addShareText(text, res.getString(R.string.description_Carbohydrt),   foodItem.Carbohydrt,   res.getString(R.string.unit_Carbohydrt));
            addShareText(text, res.getString(R.string.description_Fiber_TD),     foodItem.Fiber_TD,     res.getString(R.string.unit_Fiber_TD));
            addShareText(text, res.getString(R.string.description_Sugar_Tot),    foodItem.Sugar_Tot,    res.getString(R.string.unit_Sugar_Tot));

            text.append("---<br/>");
            addShareText(text, res.getString(R.string.description_Protein),      foodItem.Protein,      res.getString(R.string.unit_Protein));

            text.append("---<br/>");
            addShareText(text, res.getString(R.string.description_Vit_A_RAE),    foodItem.Vit_A_RAE,    res.getString(R.string.unit_Vit_A_RAE));
            addShareText(text, res.getString(R.string.description_Alpha_Carot),  foodItem.Alpha_Carot,  res.getString(R.string.unit_Alpha_Carot));
            addShareText(text, res.getString(R.string.description_Beta_Carot),   foodItem.Beta_Carot,   res.getString(R.string.unit_Beta_Carot));
            addShareText(text, res.getString(R.string.description_Beta_Crypt),   foodItem.Beta_Crypt,   res.getString(R.string.unit_Beta_Crypt));
            addShareText(text, res.getString(R.string.description_Thiamin),      foodItem.Thiamin,      res.getString(R.string.unit_Thiamin));
            addShareText(text, res.getString(R.string.description_Riboflavin),   foodItem.Riboflavin,   res.getString(R.string.unit_Riboflavin));
            addShareText(text, res.getString(R.string.description_Niacin),       foodItem.Niacin,       res.getString(R.string.unit_Niacin));
            addShareText(text, res.getString(R.string.description_Panto_acid),   foodItem.Panto_acid,   res.getString(R.string.unit_Panto_acid));
            addShareText(text, res.getString(R.string.description_Vit_B6),       foodItem.Vit_B6,       res.getString(R.string.unit_Vit_B6));
            addShareText(text, res.getString(R.string.description_Vit_B12),      foodItem.Vit_B12,      res.getString(R.string.unit_Vit_B12));
            addShareText(text, res.getString(R.string.description_Vit_C),        foodItem.Vit_C,        res.getString(R.string.unit_Vit_C));
            addShareText(text, res.getString(R.string.description_Vit_D_IU),     foodItem.Vit_D_IU,     res.getString(R.string.unit_Vit_D_IU));
            addShareText(text, res.getString(R.string.description_Vit_E),        foodItem.Vit_E,        res.getString(R.string.unit_Vit_E));
            addShareText(text, res.getString(R.string.description_Vit_K),        foodItem.Vit_K,        res.getString(R.string.unit_Vit_K));
            addShareText(text, res.getString(R.string.description_Choline_Tot),  foodItem.Choline_Tot,  res.getString(R.string.unit_Choline_Tot));
            addShareText(text, res.getString(R.string.description_Folic_acid),   foodItem.Folic_acid,   res.getString(R.string.unit_Folic_acid));

            text.append("---<br/>");
            addShareText(text, res.getString(R.string.description_Calcium),      foodItem.Calcium,      res.getString(R.string.unit_Calcium));
            addShareText(text, res.getString(R.string.description_Copper),       foodItem.Copper,       res.getString(R.string.unit_Copper));
            addShareText(text, res.getString(R.string.description_Iron),         foodItem.Iron,         res.getString(R.string.unit_Iron));
            addShareText(text, res.getString(R.string.description_LutZea),       foodItem.LutZea,       res.getString(R.string.unit_LutZea));
            addShareText(text, res.getString(R.string.description_Lycopene),     foodItem.Lycopene,     res.getString(R.string.unit_Lycopene));
            addShareText(text, res.getString(R.string.description_Magnesium),    foodItem.Magnesium,    res.getString(R.string.unit_Magnesium));
            addShareText(text, res.getString(R.string.description_Manganese),    foodItem.Manganese,    res.getString(R.string.unit_Manganese));
            addShareText(text, res.getString(R.string.description_Phosphorus),   foodItem.Phosphorus,   res.getString(R.string.unit_Phosphorus));
            addShareText(text, res.getString(R.string.description_Selenium),     foodItem.Selenium,     res.getString(R.string.unit_Selenium));
            addShareText(text, res.getString(R.string.description_Zinc),         foodItem.Zinc,         res.getString(R.string.unit_Zinc));

            // The text/html type lets receivers that understand markup keep the bold labels and
            // headings.
            Intent share = new Intent(Intent.ACTION_SEND); 
            share.setType("text/html");
            
            String byline =
                String.format(
                    "<p>Shared from <a href=\"%s\">Your Plate</a> by <a href=\"%s\">%s</a>.</p>",
                    res.getString(R.string.preferences_HttpApp),
                    res.getString(R.string.preferences_HttpMarket),
                    res.getString(R.string.preferences_Publisher));
            
            // The same byline string is placed at the start and at the end of the shared text.
            share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(byline + text.toString() + byline)); 
            startActivity(
                Intent.createChooser(
                    share,
                    "Share using"));
        }            
    }
        
    /**
     * Appends one bold label, the value and the unit, followed by a line break. Empty or null
     * values are skipped so absent nutrients don't appear in the share.
     */
    private void addShareText(
        StringBuilder text,
        String description,
        String value,
        String unit)
    {
        // An item whose value is "12" with unit "mg" adds "<b>label</b> 12 mg<br/>".
        if (!TextUtils.isEmpty(value))
        {
            text.append("<b>");
            text.append(description);
            text.append("</b> ");
            text.append(value);
            text.append(" ");
            text.append(unit);
            text.append("<br/>");            
        }
    }

    /**
     * Redraws the panel from the three key fields by one of three paths: the empty message when
     * there is no key and no item, an in-place refresh when foodItem already matches the key, and
     * a reload otherwise. Both non-empty paths then clear the settings-changed flag and bind every
     * row, serving line and percentage.
     */
    public void refresh()
    {
        Log.d(TAG, "refresh");
        
        // The empty message is shown up front, so if no branch below runs the panel keeps showing
        // it.
        empty.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        
        if (NDB_No != null ||
            foodItem != null)
        {
            // Settings are read on each call; a "percentiles" value other than "daily_value"
            // switches the percentage column to calorie mode.
            boolean NetCarbs = WhatsOnYourPlate.preferences.getBoolean("net_carbohydrates", false);
            boolean DailyValue = WhatsOnYourPlate.preferences.getString("percentiles", "daily_value").equals("daily_value");
            
            // fastest method to refresh view
            if (foodItem != null &&
                foodItem.NDB_No.equals(NDB_No) &&
                foodItem.Servings == Servings &&
                foodItem.Serving_Size.equals(Serving_Size))
            {
                // The list is shown at once so that an early return below still leaves the loaded
                // item visible.
                list.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);

                // The star is reset on every refresh because a favorite can be added or removed
                // elsewhere while this item stays shown.
                if (favorite != null) 
                    favorite.setIcon(
                        USDA_AbbreviatedNutrientData.isFavorite(
                            NDB_No,
                            Servings,
                            Serving_Size) ?
                                R.drawable.btn_star_big_on :
                                R.drawable.btn_star_big_off);
                
                // The early return skips re-binding every row. Rows are redrawn here only when a
                // settings change is pending, from the item read again under the new settings.
                if (!WhatsOnYourPlate.PreferencesChanged)
                    return;
                // This reload happens only when settings changed, and unlike the branch below it
                // keeps the current scroll position.
                foodItem = USDA_AbbreviatedNutrientData.get(NDB_No, Servings, Serving_Size);
            }

            // medium method to refresh view
            else
            {
                Log.d(TAG, "refresh: get");

                foodItem = USDA_AbbreviatedNutrientData.get(
                    NDB_No,
                    Servings,
                    Serving_Size);
                // A newly chosen item is shown from the top, not at the previous item's scroll
                // position.
                list.fullScroll(ScrollView.FOCUS_UP);
                
                if (favorite != null) 
                    favorite.setIcon(
                        USDA_AbbreviatedNutrientData.isFavorite(
                            NDB_No,
                            Servings,
                            Serving_Size) ?
                                R.drawable.btn_star_big_on :
                                R.drawable.btn_star_big_off);
            }

            // Clearing the flag after either load means the next refresh with the same key returns
            // early at the fast path.
            WhatsOnYourPlate.PreferencesChanged = false;

            // generate views
            
            info.setText(DailyValue ? "% Daily Value" : "% Calories");
            
            // With 2 servings and a label of "100 g" the line reads "2 servings of 100 g".
            serving.setText(
                    WhatsOnYourPlate.fancyDecimalFormat.format(foodItem.Servings) +
                    (foodItem.Servings == 1.0 ?
                        " serving of " :
                        " servings of ") +
                    foodItem.Serving_Size);
    
            value_Long_Desc.setText( foodItem.Long_Desc );
            
            // The same carbohydrate row shows either the net or the total value; its description
            // is reset in both branches because the row keeps whatever text the previous refresh
            // gave it.
            if (NetCarbs)
            {
                setLayoutValue(foodItem.NetCarbohydrt, description_Carbohydrt, value_Carbohydrt, unit_Carbohydrt);
                description_Carbohydrt.setText(getResources().getString(R.string.description_NetCarbohydrt));
            }
            else
            {
                setLayoutValue(foodItem.Carbohydrt, description_Carbohydrt, value_Carbohydrt, unit_Carbohydrt);
                description_Carbohydrt.setText(getResources().getString(R.string.description_Carbohydrt));
            }
    
            // A nutrient with a null or empty value has its whole row hidden, and one with a value
            // has its row shown again.
            setLayoutValue( foodItem.Alpha_Carot  ,  description_Alpha_Carot ,  value_Alpha_Carot ,  unit_Alpha_Carot );
            setLayoutValue( foodItem.Beta_Carot   ,  description_Beta_Carot  ,  value_Beta_Carot  ,  unit_Beta_Carot  );
            setLayoutValue( foodItem.Beta_Crypt   ,  description_Beta_Crypt  ,  value_Beta_Crypt  ,  unit_Beta_Crypt  );
            setLayoutValue( foodItem.Calcium      ,  description_Calcium     ,  value_Calcium     ,  unit_Calcium     );
            setLayoutValue( foodItem.Cholestrl    ,  description_Cholestrl   ,  value_Cholestrl   ,  unit_Cholestrl   );
            setLayoutValue( foodItem.Choline_Tot  ,  description_Choline_Tot ,  value_Choline_Tot ,  unit_Choline_Tot );
            setLayoutValue( foodItem.Copper       ,  description_Copper      ,  value_Copper      ,  unit_Copper      );
            setLayoutValue( foodItem.Energ_Kcal   ,  description_Energ_Kcal  ,  value_Energ_Kcal  ,  unit_Energ_Kcal  );
            setLayoutValue( foodItem.FA_Mono      ,  description_FA_Mono     ,  value_FA_Mono     ,  unit_FA_Mono     );
            setLayoutValue( foodItem.FA_Poly      ,  description_FA_Poly     ,  value_FA_Poly     ,  unit_FA_Poly     );
            setLayoutValue( foodItem.FA_Sat       ,  description_FA_Sat      ,  value_FA_Sat      ,  unit_FA_Sat      );
            setLayoutValue( foodItem.FA_Total     ,  description_FA_Total    ,  value_FA_Total    ,  unit_FA_Total    );
            setLayoutValue( foodItem.Fiber_TD     ,  description_Fiber_TD    ,  value_Fiber_TD    ,  unit_Fiber_TD    );
            setLayoutValue( foodItem.Folic_acid   ,  description_Folic_acid  ,  value_Folic_acid  ,  unit_Folic_acid  );
            setLayoutValue( foodItem.Iron         ,  description_Iron        ,  value_Iron        ,  unit_Iron        );
            setLayoutValue( foodItem.LutZea       ,  description_LutZea      ,  value_LutZea      ,  unit_LutZea      );
            setLayoutValue( foodItem.Lycopene     ,  description_Lycopene    ,  value_Lycopene    ,  unit_Lycopene    );
            setLayoutValue( foodItem.Magnesium    ,  description_Magnesium   ,  value_Magnesium   ,  unit_Magnesium   );
            setLayoutValue( foodItem.Manganese    ,  description_Manganese   ,  value_Manganese   ,  unit_Manganese   );
            setLayoutValue( foodItem.Niacin       ,  description_Niacin      ,  value_Niacin      ,  unit_Niacin      );
            setLayoutValue( foodItem.Panto_acid   ,  description_Panto_acid  ,  value_Panto_acid  ,  unit_Panto_acid  );
            setLayoutValue( foodItem.Phosphorus   ,  description_Phosphorus  ,  value_Phosphorus  ,  unit_Phosphorus  );
            setLayoutValue( foodItem.Potassium    ,  description_Potassium   ,  value_Potassium   ,  unit_Potassium   );
            setLayoutValue( foodItem.Protein      ,  description_Protein     ,  value_Protein     ,  unit_Protein     );
            setLayoutValue( foodItem.Riboflavin   ,  description_Riboflavin  ,  value_Riboflavin  ,  unit_Riboflavin  );
            setLayoutValue( foodItem.Selenium     ,  description_Selenium    ,  value_Selenium    ,  unit_Selenium    );
            setLayoutValue( foodItem.Sodium       ,  description_Sodium      ,  value_Sodium      ,  unit_Sodium      );
            setLayoutValue( foodItem.Sugar_Tot    ,  description_Sugar_Tot   ,  value_Sugar_Tot   ,  unit_Sugar_Tot   );
            setLayoutValue( foodItem.Thiamin      ,  description_Thiamin     ,  value_Thiamin     ,  unit_Thiamin     );
            setLayoutValue( foodItem.Vit_A_RAE    ,  description_Vit_A_RAE   ,  value_Vit_A_RAE   ,  unit_Vit_A_RAE   );
            setLayoutValue( foodItem.Vit_B12      ,  description_Vit_B12     ,  value_Vit_B12     ,  unit_Vit_B12     );
            setLayoutValue( foodItem.Vit_B6       ,  description_Vit_B6      ,  value_Vit_B6      ,  unit_Vit_B6      );
            setLayoutValue( foodItem.Vit_C        ,  description_Vit_C       ,  value_Vit_C       ,  unit_Vit_C       );
            setLayoutValue( foodItem.Vit_D_IU     ,  description_Vit_D_IU    ,  value_Vit_D_IU    ,  unit_Vit_D_IU    );
            setLayoutValue( foodItem.Vit_E        ,  description_Vit_E       ,  value_Vit_E       ,  unit_Vit_E       );
            setLayoutValue( foodItem.Vit_K        ,  description_Vit_K       ,  value_Vit_K       ,  unit_Vit_K       );
            setLayoutValue( foodItem.Zinc         ,  description_Zinc        ,  value_Zinc        ,  unit_Zinc        );
            
            // Each mode fills its own percentages and hides those it doesn't use, because they may
            // still be visible from a refresh in the other mode.
            if (DailyValue)
            {
                setLayoutValue(foodItem.Carbohydrt    ,  foodItem.Carbohydrt_DV     ,  Carbohydrt_Percentile );
                setLayoutValue(foodItem.Cholestrl      ,  foodItem.Cholestrl_DV      ,  Cholestrl_Percentile  );
                setLayoutValue(foodItem.FA_Total      ,  foodItem.FA_Total_DV      ,  FA_Total_Percentile );
                setLayoutValue(foodItem.Fiber_TD      ,  foodItem.Fiber_TD_DV      ,  Fiber_TD_Percentile  );
                setLayoutValue(foodItem.Sodium        ,  foodItem.Sodium_DV        ,  Sodium_Percentile );
                setLayoutValue(foodItem.Vit_A_RAE      ,  foodItem.Vit_A_RAE_DV      ,  Vit_A_RAE_Percentile );
                setLayoutValue(foodItem.Vit_C        ,  foodItem.Vit_C_DV        ,  Vit_C_Percentile          );
                setLayoutValue(foodItem.Calcium      ,  foodItem.Calcium_DV      ,  Calcium_Percentile  );
                setLayoutValue(foodItem.Iron          ,  foodItem.Iron_DV          ,  Iron_Percentile );
    
                // Daily-value mode has no figures for these five nutrients.
                FA_Mono_Percentile.setVisibility(View.GONE);
                FA_Poly_Percentile.setVisibility(View.GONE);
                FA_Sat_Percentile.setVisibility(View.GONE);
                Protein_Percentile.setVisibility(View.GONE);
                Sugar_Tot_Percentile.setVisibility(View.GONE);
            }
            else
            {
                // Calorie mode fills its percentages from the item's *_Percentile fields, not from
                // the *_DV ones.
                setLayoutValue(foodItem.Carbohydrt ,  foodItem.Carbohydrt_Percentile ,  Carbohydrt_Percentile );
                setLayoutValue(foodItem.FA_Mono ,  foodItem.FA_Mono_Percentile ,  FA_Mono_Percentile );
                setLayoutValue(foodItem.FA_Poly ,  foodItem.FA_Poly_Percentile ,  FA_Poly_Percentile );
                setLayoutValue(foodItem.FA_Sat ,  foodItem.FA_Sat_Percentile ,  FA_Sat_Percentile );
                setLayoutValue(foodItem.FA_Total ,  foodItem.FA_Total_Percentile ,  FA_Total_Percentile );
                setLayoutValue(foodItem.Protein ,  foodItem.Protein_Percentile ,  Protein_Percentile );
                setLayoutValue(foodItem.Sugar_Tot ,  foodItem.Sugar_Tot_Percentile ,  Sugar_Tot_Percentile );

                // Calorie mode has no figures for these seven nutrients.
                Cholestrl_Percentile.setVisibility(View.GONE);
                Fiber_TD_Percentile.setVisibility(View.GONE);
                Sodium_Percentile.setVisibility(View.GONE);
                Vit_A_RAE_Percentile.setVisibility(View.GONE);
                Vit_C_Percentile.setVisibility(View.GONE);
                Calcium_Percentile.setVisibility(View.GONE);
                Iron_Percentile.setVisibility(View.GONE);
            }
            
            // finished refresh
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a percentage only when both the nutrient value and its percentage are non-empty, so a
     * nutrient with no value never gets a percentage next to it.
     */
    private void setLayoutValue(
        String parentInput,
        String input,
        TextView percentile)
    {
        if (parentInput == null ||
            parentInput.length() <= 0 ||
            input == null ||
            input.length() <= 0)
        {
            percentile.setVisibility(View.GONE);
        }
        else
        {
            percentile.setVisibility(View.VISIBLE);
            // A percentage of "12" is shown as "12 %".
            percentile.setText(input + " %");
        }
    }

    /**
     * Shows or hides one nutrient row as a unit; only the value text is written here, since the
     * description and unit keep their layout text.
     */
    private void setLayoutValue(
        String input,
        TextView description,
        TextView value,
        TextView unit)
    {
        // A failure is caught and logged with the row's description text, so one bad row doesn't
        // stop refresh from binding the rows after it.
        try
        {
            if (input == null ||
                input.length() <= 0)
            {
                description.setVisibility(View.GONE);
                value.setVisibility(View.GONE);
                unit.setVisibility(View.GONE);
            }
            else
            {
                description.setVisibility(View.VISIBLE);
                value.setVisibility(View.VISIBLE);
                unit.setVisibility(View.VISIBLE);
                value.setText(input);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "setLayoutValue: " + description.getText().toString());
            e.printStackTrace();
        }
    }
}
