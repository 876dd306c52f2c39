/*
 * Looks up places through a proxy base URL read from string resources, with Retrofit returning
 * every response body as a plain string. Each public lookup enqueues one asynchronous call.
 * JsonCallback parses the body into a JSONObject for that lookup's onJson, while RawCallback
 * passes the string on, wrapped as a ResponseBody. Transport failures, parse failures and, for
 * JSON lookups, missing bodies all end in handleError and onCallError. The listener field is read
 * when each answer arrives, not when the call is made.
 */
package ch.abacus.android.abaclik3.api.googleproxy;

import android.content.Context;

import ch.abacus.android.abaclik3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Google Places (autocomplete, details, nearby search) through the proxy base URL. Every answer and
 * error goes to the listener; with none set it is dropped.
 */
public class GooglePlacesProxy {

    /**
     * Each lookup answers through its own method: getPlace through onPlaceFound, getSuggestions
     * through onPredictionsFound, getNearby through onNearbyFound, getGeoNearby through
     * onGeoNearbyFound and getGeoNearbyPlaceSuggestions through onGeoRawPredictionsFound;
     * onCallError serves them all.
     */
    public interface OnAPICallListener {
        void onPlaceFound(GooglePlace place);
        void onPredictionsFound(List<GoogleSuggestion> predictions);
        void onGeoNearbyFound(UUID callId, ResponseBody response);
        void onGeoRawPredictionsFound(ResponseBody response);
        void onNearbyFound(List<GoogleSuggestion> foundList);
        void onCallError(String message);
    }

    /** The address parts of one place, as the details call reports them. */
    public static class GooglePlace {
        /**
         * Only toPlace fills these fields; a part whose type the answer lacks stays null.
         */
        private String name;
        private String address;
        private String number;
        private String town;
        private String country;
        private String postCode;
        /**
         * These stay 0.0 when the answer has no geometry location, and become NaN when the
         * location lacks the key.
         */
        private double lat;
        private double lng;

        public String getName() { return name; }
        public String getAddress() { return address; }
        public String getNumber() { return number; }
        public String getTown() { return town; }
        public String getCountry() { return country; }
        public String getPostCode() { return postCode; }
        public double getLat() { return lat; }
        public double getLng() { return lng; }
    }

    /** One suggestion: the place id to look up, a label and a smaller second line. */
    public static class GoogleSuggestion {
        /**
         * This is null when the prediction or result had no place_id.
         */
        private final String placeId;
        private final String label;
        private final String sublabel;

        GoogleSuggestion(String placeId, String label, String sublabel) {
            this.placeId = placeId;
            this.label = label;
            this.sublabel = sublabel;
        }

        public String getPlaceId() { return placeId; }
        public String getLabel() { return label; }
        public String getSublabel() { return sublabel; }

        /**
         * Returns only the label, so anything that renders items by toString shows the main line
         * without the sublabel.
         */
        @Override
        public String toString() { return label; }
    }

    /**
     * Retrofit leaves out a query parameter whose value is null, so autocomplete without a
     * location and nearby without a type send no such parameter.
     */
    private interface ApiLibrary {
        @GET("autocomplete/json")
        Call<String> autocomplete(@Query("input") String input, @Query("location") String location,
                                  @Query("language") String language, @Query("key") String key);

        @GET("details/json")
        Call<String> details(@Query("place_id") String placeId, @Query("fields") String fields,
                             @Query("language") String language, @Query("key") String key);

        @GET("nearbysearch/json")
        Call<String> nearby(@Query("location") String location, @Query("rankby") String rankBy, @Query("type") String type,
                            @Query("language") String language, @Query("key") String key);
    }

    /**
     * Limits the details answer to the name, the address components and the geometry, which are
     * exactly what toPlace reads.
     */
    private static final String DETAIL_FIELDS = "name,address_component,geometry";

    private final String apiKey;
    private final String language;
    private final ApiLibrary apiLib;
    /**
     * The listener is read when each answer arrives, so setting or clearing it after a call was
     * enqueued redirects or drops that call's answer.
     */
    private OnAPICallListener onAPICallListener;

    public GooglePlacesProxy(Context context) {
        this.apiKey = context.getString(R.string.key_googleproxy);
        String lang = Locale.getDefault().getLanguage();
        // Falls back to "en" when the default locale has no language; a de_CH locale, for example,
        // sends "de".
        this.language = lang == null || lang.trim().isEmpty() ? "en" : lang;
        // Retrofit needs a base URL ending in a slash. The endpoint paths such as
        // autocomplete/json resolve beneath this one, and the scalars converter hands bodies over
        // as unparsed strings.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_googleproxy) + "/maps/api/place/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        this.apiLib = retrofit.create(ApiLibrary.class);
    }

    public OnAPICallListener getOnAPICallListener() {
        return onAPICallListener;
    }

    public void setOnAPICallListener(OnAPICallListener listener) {
        this.onAPICallListener = listener;
    }

    /** Suggestions for typed text; answers onPredictionsFound. */
    public void getSuggestions(String query) {
        // Passing a null location omits that parameter, unlike getGeoNearbyPlaceSuggestions, which
        // can send one.
        apiLib.autocomplete(query, null, language, apiKey).enqueue(new JsonCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // getJSONArray throws when the answer has no predictions array, and JsonCallback
                // reports that through onCallError.
                JSONArray predictions = json.getJSONArray("predictions");
                List<GoogleSuggestion> found = new ArrayList<>();
                for (int i = 0; i < predictions.length(); i++) {
                    JSONObject p = predictions.getJSONObject(i);
                    JSONObject format = p.optJSONObject("structured_formatting");
                    // With structured_formatting present, the label is main_text and the sublabel
                    // is secondary_text; without it, the label is the whole description and the
                    // sublabel is empty.
                    String label = format == null ? p.optString("description") : format.optString("main_text");
                    String sublabel = format == null ? "" : format.optString("secondary_text");
                    found.add(new GoogleSuggestion(p.optString("place_id", null), label, sublabel));
                }
                if (onAPICallListener != null) onAPICallListener.onPredictionsFound(found);
            }
        });
    }

    /** The address and coordinates of one place; answers onPlaceFound (null when it has no result). */
    public void getPlace(String placeId) {
        apiLib.details(placeId, DETAIL_FIELDS, language, apiKey).enqueue(new JsonCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                JSONObject result = json.optJSONObject("result");
                // An answer without a result object is reported as onPlaceFound(null), not as an
                // error.
                if (onAPICallListener != null) onAPICallListener.onPlaceFound(result == null ? null : toPlace(result));
            }
        });
    }

    /** Places closest to the coordinates; answers onNearbyFound. */
    public void getNearby(double lat, double lng) {
        // Double concatenation always writes a dot, so 47.37 and 8.54 become "47.37,8.54". The
        // null type omits that parameter, so results of any type come back.
        apiLib.nearby(lat + "," + lng, "distance", null, language, apiKey).enqueue(new JsonCallback() {
            @Override
            void onJson(JSONObject json) throws JSONException {
                JSONArray results = json.getJSONArray("results");
                List<GoogleSuggestion> found = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject r = results.getJSONObject(i);
                    // The place name becomes the label and the vicinity the sublabel; optString
                    // gives "" for either when absent.
                    found.add(new GoogleSuggestion(r.optString("place_id", null), r.optString("name"), r.optString("vicinity")));
                }
                if (onAPICallListener != null) onAPICallListener.onNearbyFound(found);
            }
        });
    }

    /** Places of one type closest to the coordinates; the raw answer goes to onGeoNearbyFound with the caller's id. */
    public void getGeoNearby(final UUID callId, double lat, double lng, String type) {
        // The callId goes back with the answer, so a caller with several requests in flight can
        // tell which answer belongs to which request.
        apiLib.nearby(lat + "," + lng, "distance", type, language, apiKey).enqueue(new RawCallback() {
            @Override
            void onBody(String body) {
                // A non-success HTTP status gives a null body here, which reaches the listener as
                // null rather than through onCallError.
                if (onAPICallListener != null) onAPICallListener.onGeoNearbyFound(callId, toBody(body));
            }
        });
    }

    /** Suggestions for a name near a "lat,lng" location (or anywhere when null); the raw answer goes to onGeoRawPredictionsFound. */
    public void getGeoNearbyPlaceSuggestions(String location, String name) {
        apiLib.autocomplete(name, location, language, apiKey).enqueue(new RawCallback() {
            @Override
            void onBody(String body) {
                if (onAPICallListener != null) onAPICallListener.onGeoRawPredictionsFound(toBody(body));
            }
        });
    }

    /**
     * A null body stays null. Otherwise the string is wrapped with no media type, so raw listeners
     * receive an OkHttp body rather than a String.
     */
    private static ResponseBody toBody(String body) {
        return body == null ? null : ResponseBody.create(body, null);
    }

    /**
     * Each address component fills at most one field, tested in the order route, street_number,
     * locality, postal_code, country. A later component with the same type overwrites an earlier
     * one. The country takes short_name, while every other part takes long_name.
     */
    private static GooglePlace toPlace(JSONObject result) throws JSONException {
        GooglePlace place = new GooglePlace();
        place.name = result.optString("name");
        JSONArray components = result.optJSONArray("address_components");
        for (int i = 0; components != null && i < components.length(); i++) {
            JSONObject c = components.getJSONObject(i);
            // The types array is matched through its JSON text with quotes included. For example,
            // ["locality","political"] contains "locality" with its quotes and sets the town,
            // while a type that only begins with "route" would not match route. A component
            // without types becomes "" and is skipped.
            String types = c.optJSONArray("types") == null ? "" : c.getJSONArray("types").toString();
            if (types.contains("\"route\"")) place.address = c.optString("long_name");
            else if (types.contains("\"street_number\"")) place.number = c.optString("long_name");
            else if (types.contains("\"locality\"")) place.town = c.optString("long_name");
            else if (types.contains("\"postal_code\"")) place.postCode = c.optString("long_name");
            else if (types.contains("\"country\"")) place.country = c.optString("short_name");
        }
        JSONObject geometry = result.optJSONObject("geometry");
        JSONObject location = geometry == null ? null : geometry.optJSONObject("location");
        if (location != null) {
            place.lat = location.optDouble("lat");
            place.lng = location.optDouble("lng");
        }
        return place;
    }

    /**
     * A null message becomes "Unspecified."; a missing body, for example, is reported as "Error!
     * HTTP error".
     */
    private void handleError(String message) {
        if (onAPICallListener != null) onAPICallListener.onCallError("Error! " + (message == null ? "Unspecified." : message));
    }

    /**
     * This is an inner class so that it can reach handleError and the current listener. Retrofit
     * calls onResponse for every HTTP status, and response.body() is null when the status is not
     * successful.
     */
    private abstract class RawCallback implements Callback<String> {
        abstract void onBody(String body);

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            onBody(response.body());
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleError(t.getMessage());
        }
    }

    private abstract class JsonCallback extends RawCallback {
        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        void onBody(String body) {
            // A null body means a non-success status. JSON lookups report it as an error instead
            // of parsing.
            if (body == null) {
                handleError("HTTP error");
                return;
            }
            // A JSONException from parsing and one thrown inside onJson both end in handleError
            // with the exception's message.
            try {
                onJson(new JSONObject(body));
            } catch (JSONException e) {
                handleError(e.getMessage());
            }
        }
    }
}
