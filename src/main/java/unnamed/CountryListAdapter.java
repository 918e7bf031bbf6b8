/*
 * List adapter that shows countries in the order of a caller-supplied name list, resolving each
 * name to its Country through a name-keyed TreeMap. Both collections are held by reference, so
 * every name in the list must stay a key in the map or getView throws. Each row shows the display
 * name and the code prefixed with "+".
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeMap;

public class CountryListAdapter extends ArrayAdapter {
    /**
     * Held weakly so the adapter does not keep the Context alive; getView needs it still reachable
     * to inflate a new row.
     */
    private WeakReference<Context> contextRef;
    private TreeMap<String, CountryCodes.Country> countriesByName;
    ArrayList<String> names;

    public CountryListAdapter(Context context, int textViewResourceId, TreeMap<String, CountryCodes.Country> countriesByName, ArrayList<String> names){
        super(context, textViewResourceId);
        contextRef = new WeakReference<Context>(context);
        this.countriesByName = countriesByName;
        this.names = names;
    }

    public CountryCodes.Country getCountryAt(int position){
        CountryCodes.Country country = null;
        // Out-of-range positions, negative ones included, return null instead of throwing.
        if ( position >= 0 && position < names.size() ){
            String name = names.get(position);
            country = countriesByName.get(name);
        }
        return country;
    }

    @Override
    public int getCount(){
        return countriesByName == null ? 0 : countriesByName.size();
    }

    @Override
    public Object getItem(int position){
        return getCountryAt(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup){
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater)contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.country_list_item, null);
        }

        TextView nameView = (TextView) view.findViewById(R.id.country_list_item_text1);

        String name = names.get(position);
        CountryCodes.Country country = countriesByName.get(name);
        nameView.setText(country.getName());

        TextView countryCodeView = (TextView) view.findViewById(R.id.country_list_item_text2);
        countryCodeView.setText("+" + country.getCode());

        return view;
    }

}
