/*
 * Adapter that lists countries whose display names start with a typed query, searching off the UI
 * thread. search debounces: each call cancels any pending timer and schedules a task that runs 100
 * ms later and calls searchByPrefix. That starts a background thread which takes the countries
 * grouped under the query's upper-cased first character, keeps those whose lower-cased name starts
 * with the query, and passes them to publishResults. publishResults swaps in the new list and
 * notifies the view on the Activity's UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CountrySearchAdapter extends ArrayAdapter {

    /**
     * Held weakly; publishResults and getView dereference it, so they need the Activity still
     * reachable.
     */
    private WeakReference<Activity> activity;
    /**
     * Current matches; null before the first search and after search(null), which getCount and
     * isEmpty both treat as empty.
     */
    private ArrayList<CountryCodes.Country> results;
    /**
     * Shared with the caller by reference and read from the search thread; it is looked up by
     * upper-cased initials.
     */
    private HashMap<String, ArrayList<CountryCodes.Country>> countriesByInitial;
    private Timer searchTimer;

    public CountrySearchAdapter(Activity activity, int textViewResourceId, HashMap<String, ArrayList<CountryCodes.Country>> countriesByInitial){
        super(activity, textViewResourceId);
        this.activity = new WeakReference<Activity>(activity);
        // this.countriesByInitial is always null at this point, so nothing is cleared.
        if ( this.countriesByInitial != null ){
            this.countriesByInitial.clear();
        }
        this.countriesByInitial = countriesByInitial;
    }

    private void publishResults(final ArrayList<CountryCodes.Country> searchResults) {
        Activity activity = this.activity.get();

        Runnable updateUI = new Runnable() {
            @Override
            public void run() {
                // Assigned inside the Runnable so results changes only on the UI thread, right
                // before the list is told to refresh.
                results = searchResults;
                notifyDataSetChanged();
            }
        };
        activity.runOnUiThread(updateUI);
    }

    private void searchByPrefix( final String query ){

        Thread searchThread = new Thread(){
            @Override
            public void run() {
                // A blank or whitespace-only query publishes an empty list, which clears any
                // earlier matches.
                if (query.trim().toLowerCase().length() == 0) {
                    publishResults(new ArrayList<CountryCodes.Country>());
                }
                else {
                    long t0 = System.currentTimeMillis();
                    ArrayList<CountryCodes.Country> matching = new ArrayList<CountryCodes.Country>();
                    String initial = query.substring(0,1);
                    ArrayList<CountryCodes.Country> list = countriesByInitial.get(initial.toUpperCase());
                    if ( list != null ) {
                        for(CountryCodes.Country country : list){
                            // For example, query "sw" looks in the "S" group and keeps "Sweden"
                            // because "sweden" starts with "sw"; the contains check skips a
                            // Country object already added.
                            if ( country.name.toLowerCase().startsWith(query) && !matching.contains(country) ){
                                matching.add(country);
                            }
                        }
                    }
                    publishResults(matching);
                }
            }
        };
        searchThread.start();
    }

    public CountryCodes.Country getCountryAt(int position){
        if ( position >= 0 && position < results.size() ){
            return results.get(position);
        }
        return null;
    }

    public void search(final String query){
        if ( query == null ) {
            // A null query clears results at once on the caller's thread and starts no search.
            results = null;
        }
        else {
            try{
                if ( searchTimer != null ){
                    searchTimer.cancel();
                }
            }
            catch (Exception e){}
            // Delay 100 ms and period 300 ms; the task cancels the timer on its first run, so it
            // searches once, and a new call within those 100 ms cancels it first, so only the
            // latest query is searched.
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try{
                        searchTimer.cancel();
                        searchTimer = null;
                    }
                    catch (Exception e){}
                    searchByPrefix(query);
                }
            }, 100, 300);

        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount(){
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position){
        return getCountryAt(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getItemViewType(int position){
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup){

        // Reuses a recycled row when one is passed in; otherwise inflates country_list_item with
        // no parent.
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater)activity.get().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.country_list_item, null);
        }

        CountryCodes.Country country = results.get(position);

        TextView nameView = (TextView) view.findViewById(R.id.country_list_item_text1);
        nameView.setText(country.getName());

        TextView countryCodeView = (TextView) view.findViewById(R.id.country_list_item_text2);
        countryCodeView.setText("+" + country.getCode());

        return view;
    }

    @Override
    public int getViewTypeCount(){
        return 1;
    }

    @Override
    public boolean hasStableIds(){
        return true;
    }

    @Override
    public boolean isEmpty(){
        return results == null || results.size() == 0;
    }

}
