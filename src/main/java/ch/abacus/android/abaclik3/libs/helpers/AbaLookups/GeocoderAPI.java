/*
 * Turns place names or coordinates into Android Address lists using the platform Geocoder off the
 * main thread. Each public lookup first checks for a Geocoder, then starts a new AsyncTask with
 * its inputs packed as strings. The background step calls the Geocoder and the UI-thread step
 * hands the result to the listener. An I/O failure becomes onCallError, and no match gives an
 * empty list.
 */
package ch.abacus.android.abaclik3.libs.helpers.AbaLookups;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderAPI {
    // Params
    private static final String PARAM_BY_NAME = "PARAM_BY_NAME";
    private static final String PARAM_BY_LATLON = "PARAM_BY_LATLON";

    // Private properties
    private Geocoder geocoder; // Android Geocoder object
    private OnAPICallListener onAPICallListener; // Listener for returned values and errors

    // Constructor
    public GeocoderAPI(Context context){
        // When the platform reports no geocoding backend, geocoder stays null and every lookup
        // reports onCallError instead of running.
        if (Geocoder.isPresent()) this.geocoder = new Geocoder(context, Locale.getDefault());
    }

    // Methods
    public void getAddresses(String field){
        // Defaults to a single best match.
        getAddresses(field, 1);
    }

    public void getAddresses(String field, int maxResults){
        if (this.geocoder == null){
            if (onAPICallListener != null) onAPICallListener.onCallError("No Geocoder service Present!");
            return;
        }
        AddressSearch addressSearch = new AddressSearch();
        // Parameters are read back by position: mode at index 0, max count at 1, then the query at
        // 2. Changing this order breaks doInBackground.
        addressSearch.execute(PARAM_BY_NAME, String.valueOf(maxResults), field);
    }

    public void getAddresses(Double lat, Double lon, int maxResults){
       if (this.geocoder == null){
           if (onAPICallListener != null) onAPICallListener.onCallError("No Geocoder service Present!");
           return;
       }
        AddressSearch addressSearch = new AddressSearch();
        // Coordinates travel as strings because the task takes String varargs; they are parsed
        // back to double in the background.
        addressSearch.execute(PARAM_BY_LATLON, String.valueOf(maxResults), String.valueOf(lat), String.valueOf(lon));
    }

    public void setOnAPICallListener(OnAPICallListener listener){
        this.onAPICallListener = listener;
    }


    // AsyncTask inner class
    private class AddressSearch extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {
            int maxResults = Integer.parseInt(params[1]);
            // Any mode other than PARAM_BY_NAME is taken as a coordinate lookup with lat at index
            // 2 and lon at index 3.
            if (params[0].equalsIgnoreCase(PARAM_BY_NAME)){
                String name = params[2];
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocationName(name, maxResults);
                    // A null list becomes empty, so onPostExecute can treat null as an I/O failure
                    // and empty as no matches.
                    if (addresses == null) addresses = new ArrayList<>();
                } catch (IOException e) {
                    addresses = null;
                }
                return addresses;
            } else {
                double lat = Double.parseDouble(params[2]);
                double lon = Double.parseDouble(params[3]);
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(lat, lon, maxResults);
                    if (addresses == null) addresses = new ArrayList<>();
                } catch (IOException e) {
                    addresses = null;
                }
                return addresses;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Runs on the UI thread, so listener callbacks can touch views directly.
            if (addresses == null){
                if (onAPICallListener != null) onAPICallListener.onCallError("Error!");
            } else {
                if (onAPICallListener != null) onAPICallListener.onAddressesFound(addresses);
            }
        }
    }


    // LISTENERS
    public interface OnAPICallListener {
        void onAddressesFound(List<Address> addresses);
        void onCallError(String error);
    }
}
