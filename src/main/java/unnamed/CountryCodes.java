/*
 * Parses an XML asset of Country elements into Country records and indexes them while parsing.
 * loadCountries reads the whole asset into a string and walks it with a pull parser. For each
 * Country start tag it takes the localised display name from a string resource named by the
 * upper-cased shortname attribute. Each record goes into the caller's name-keyed map and into this
 * instance's map grouped by the name's first letter, whose lists end up sorted by name.
 * getGroupedByInitial returns that grouping map itself, not a copy.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CountryCodes{

    /**
     * Record for one country: localised display name, upper-cased short name and the numeric code
     * parsed from the cid attribute.
     */
    public static class Country {
        public String name;
        public String shortName;
        public int code;

        public String getShortName() {
            return shortName;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Keys are the upper-cased first letter of a display name; it is only ever added to, so
     * loading twice into one instance appends the same countries again.
     */
    private HashMap<String, ArrayList<Country>> groupedByInitial = new HashMap<String, ArrayList<Country>>();

    private ArrayList<String> orderedNames = new ArrayList<String>();

    private HashMap<String, String> nameByCode = new HashMap<String, String>();

    public HashMap<String, ArrayList<Country>> getGroupedByInitial(){
        return groupedByInitial;
    }

    public void loadCountries(Context context, SortedMap<String, Country> countriesByName)
            throws IOException, XmlPullParserException{

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        AssetManager assetManager = context.getAssets();
        String src_xml = null;

        try{
            InputStream in = assetManager.open("ego_country_codes.xml");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            src_xml = new String(buffer);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        parser.setInput(new StringReader(src_xml));
        int eventType = parser.getEventType();
        parser.getText();

        Country country;
        String shortName = null;

        while (eventType != XmlPullParser.END_DOCUMENT){
            String tag = parser.getName();

            if ( eventType == XmlPullParser.START_DOCUMENT ) {

            } else if ( eventType == XmlPullParser.START_TAG ) {

                if ( "Country".equalsIgnoreCase(tag) )
                {
                    // A Country tag without a shortname or cid attribute makes getAttributeValue
                    // return null, and the chained call then throws NullPointerException.
                    shortName = parser.getAttributeValue(null, "shortname").toUpperCase().trim();
                    String cid = parser.getAttributeValue(null, "cid").trim();
                    // Needs a string resource whose name equals the upper-cased short name;
                    // getIdentifier returns 0 when none exists, and getString then throws
                    // Resources.NotFoundException.
                    int stringID = context.getResources().getIdentifier(shortName, "string", context.getPackageName());
                    String localisedName = context.getResources().getString(stringID);

                    country = new Country();
                    country.shortName = shortName;
                    country.name = localisedName;
                    country.code = Integer.parseInt(cid);
                    countriesByName.put(localisedName, country);
                    nameByCode.put(cid, localisedName);
                    orderedNames.add(0, localisedName);

                    String initial = country.name.substring(0,1).toUpperCase();
                    ArrayList<Country> countriesWithInitial = groupedByInitial.get(initial);
                    if ( countriesWithInitial == null ){
                        countriesWithInitial = new ArrayList<Country>();
                        groupedByInitial.put(initial, countriesWithInitial);
                    }
                    countriesWithInitial.add(country);

                }
            }

            // Every group is re-sorted after each parser event, so when the loop ends each list is
            // in ascending, case-sensitive String order of name.
            for (ArrayList<Country> countries : groupedByInitial.values()){

                    Collections.sort(countries, new Comparator<Country>() {

                        public int compareByName(Country lhs, Country rhs) {
                            return lhs.name.compareTo(rhs.name);
                        }

                        @Override
                        public int compare(Country lhs, Country rhs) {
                            return compareByName(lhs,rhs);
                        }
                    });


            }

            eventType = parser.next();
        }
    }
}
