/*
 * Shows a country list that the user can filter and pick from, and hands the chosen country's
 * short name to the application. onCreate first fills the sorted countryNames map through
 * CountryCodes, then builds a search adapter from the repository's grouped data and styles the
 * SearchView. Last, it binds the full list from the map's keys. Typing swaps the ListView between
 * the full adapter and the search adapter, and a tap on either stores the chosen code on
 * MainApplication and closes the activity.
 */
package com.welvatix.xpresso.CountryCode;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.welvatix.xpresso.MainApplication;
import com.welvatix.xpresso.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.CountryCodes;
import unnamed.CountryListAdapter;
import unnamed.CountrySearchAdapter;
import unnamed.FontLoader;

public class CountryCodeActivity extends AppCompatActivity {

    private final static String tag = CountryCodeActivity.class.getSimpleName();
    private ListView listView = null;

    /**
     * Filled by loadCountries. As a TreeMap with String keys it iterates in ascending natural
     * order, and that key order becomes the row order in onCreate.
     */
    private TreeMap<String, CountryCodes.Country> countryNames = new TreeMap<>();
    /**
     * Set from the tapped item; within this code it is only read for the debug log.
     */
    protected String selectedCountryName = null;

    /**
     * Static and true, so every Log.d call guarded by it runs.
     */
    private static boolean debugEnabled = true;

    /**
     * Created once in loadCountries; onCreate dereferences it right after that call.
     */
    private CountryCodes countryRepository;

    /**
     * countryAdapter shows every country and filteredAdapter shows the search results; the query
     * listener switches which one the ListView holds.
     */
    private CountryListAdapter countryAdapter;
    private CountrySearchAdapter filteredAdapter;

    /**
     * Restyles the SearchView's internal parts, found by looking up framework ids by name. The
     * search plate gets a selector background, and the text field gets a color, the Lato Light
     * typeface and horizontal padding.
     */
    public static void styleSearchView(Context context, SearchView searchView) {
        final LinearLayout searchPlate = (LinearLayout) searchView.findViewById(
                searchView.getContext().getResources().getIdentifier(
                        "android:id/search_plate", null, null));
        searchPlate.setBackgroundResource(R.drawable.searchfield_selector);


        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Dimension resource converted to pixels, reused as the text field's left and right
        // padding.
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.macro_5);
        layoutParams.setMargins(margin, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        final EditText searchEditText = (EditText) searchView.findViewById(
                searchView.getContext().getResources().getIdentifier(
                        "android:id/search_src_text", null, null));
        searchEditText.setTextColor(context.getResources().getColor(R.color.dlvry_white_text));
        searchEditText.setTypeface(FontLoader.loadTypeface(context,
                "fonts/Lato-Light.ttf"));
        searchEditText.setPadding(margin, 0, margin, 0);
    }

    /**
     * Swaps the magnifier image, found the same way by framework id name, for the app's search
     * icon.
     */
    public static void setSearchIcon(SearchView searchView) {
        ImageView icon = (ImageView) searchView.findViewById(
                searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon",
                        null, null));
        icon.setImageResource(R.drawable.icon_search);
    }

    /**
     * Binds the full list and its tap handler, and assigns listView, which the query listener in
     * onCreate also uses.
     */
    private void setupCountryList(ArrayList<String> countriesList) {
        listView = (ListView) findViewById(R.id.listCountry);
        countryAdapter = new CountryListAdapter(CountryCodeActivity.this, R.id.listCountry,
                countryNames, countriesList);
        listView.setAdapter(countryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Get user selection (item text) via AdapterView
                // parameter:
                CountryCodes.Country itemValue = (CountryCodes.Country) listView
                        .getAdapter().getItem(position);
                // The item is read from whichever adapter the ListView holds now, so position
                // indexes the filtered rows while a query is active and the full rows otherwise.
                selectedCountryName = itemValue.name;
                if (debugEnabled) {
                    Log.d(tag, "mCountryName " + selectedCountryName
                            + " getCountryCode " + itemValue.getShortName());
                }

                ((MainApplication) getApplication()).setTestingCountryCode(itemValue.getShortName());
                // Closes the picker once the code is stored on the application.
                finish();
            } // onItemClick()
        }); // setOnItemClickListener()
    }

    private void configureSearchView(SearchView searchView) {
        styleSearchView(this, searchView);
        setSearchIcon(searchView);
    }

    /**
     * Builds the repository only if it is absent and fills countryNames from it. XML or I/O errors
     * are printed and swallowed, so the screen continues with whatever the map holds.
     */
    private void loadCountries() {
        if (countryRepository == null) {
            countryRepository = new CountryCodes();
            try {
                try {
                    countryRepository.loadCountries(getApplication(), countryNames);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_code);

        // Must come before the next line, which dereferences countryRepository.
        loadCountries();

        filteredAdapter = new CountrySearchAdapter(this, R.id.listCountry, countryRepository.getGroupedByInitial());
        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        configureSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list. Any other text is lowercased and passed
                // to the search adapter, so typing "Ind" searches for "ind".
                if (newText.isEmpty()) {
                    listView.setAdapter(countryAdapter);
                } else {
                    listView.setAdapter(filteredAdapter);
                    filteredAdapter.search(newText.toLowerCase());
                }
                // Returning false leaves SearchView's default handling in place, as
                // onQueryTextSubmit also does.
                return false;
            }
        });

        // The key set is copied in ascending key order.
        ArrayList<String> countriesList = new ArrayList<>(countryNames.keySet());
        if (debugEnabled) {
            Log.d(tag, "mCountryNameMap " + countryNames.keySet());
        }
        if (debugEnabled) {
            Log.d(tag, "countriesList " + countriesList);
        }
        // Runs last. listView is only assigned here, so the query listener depends on this call
        // having happened before any text changes.
        setupCountryList(countriesList);
    }
}
