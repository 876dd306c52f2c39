/*
 * Fetches a country's VAT rates over HTTP and delivers them as a flat list of VatRate to a
 * listener. The constructor reads the key from string resources and builds a Retrofit client whose
 * debug logging hides the Authorization header. getVatRates builds an HTTP Basic header from a
 * fixed user name and the key, and requests the raw body as a String. It then parses the JSON by
 * hand with org.json. The standard rate becomes the first list entry and each "other" rate follows
 * in reply order. A missing body or malformed JSON yields an empty list, while only a transport
 * failure reaches onCallError.
 */
package ch.abacus.android.abaclik3.libs.helpers.AbaLookups;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import ch.abacus.android.abaclik3.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public class VatSense {
    // DEBUG
    private static final boolean DEBUG = true;

    // BASE URL
    private static final String BASE_URL = "https://api.vatsense.com/1.0/";

    // API KEY
    private static final int API_KEY_RES_ID = R.string.key_vatsense;

    // Private properties
    private String apiKey;
    private final Retrofit retrofit;
    private final ApiLibrary apiLib;
    private OnAPICallListener onAPICallListener;

    // Constructor
    public VatSense(Context context) {
        // Set the API KEY
        this.apiKey = context.getString(API_KEY_RES_ID);

        // Build the Retrofit object
        Retrofit.Builder builder = new Retrofit.Builder();
        // The version segment is part of the base URL, so the relative path "rates" resolves to
        // .../1.0/rates.
        builder.baseUrl(BASE_URL);
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        if (DEBUG && isDebuggable(context)){
            // For debug, intercept and show the HTTP traffic and JSON response
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level would also print headers, which is why the next call hides the one that
            // carries the key.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Keep the credentials out of the log
            loggingInterceptor.redactHeader("Authorization");
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(loggingInterceptor);
            builder.client(httpClient.build());
        }
        this.retrofit = builder.build();
        this.apiLib = retrofit.create(ApiLibrary.class);
    }

    // API Public METHODS
    public void getVatRates(String countryCode, String ipAddr) {
        // generate headers objects
        String user = "user";
        // HTTP Basic format: the user name, a colon, then the key, Base64-encoded as one token.
        String credentials = user + ":" + this.apiKey;
        // NO_WRAP keeps the encoded value on one line, since a header value cannot contain line
        // breaks.
        final String basic = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        // Retrofit omits a null country code or IP address, so the service sees only the criteria
        // given.
        Call<String> call = apiLib.getVATRates(basic, countryCode, ipAddr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // With no listener set, the body is not parsed at all.
                if (onAPICallListener != null) {
                    try {
                        String body = response.body();
                        if (body == null) {
                            // No body on unsuccessful responses
                            onAPICallListener.onVatRatesReturned(new ArrayList<VatRate>());
                            return;
                        }
                        // Expects the rates under a top-level "data" object; if it is absent,
                        // getJSONObject throws and the listener gets an empty list.
                        JSONObject json = new JSONObject(body);
                        JSONObject jsoncountry = json.getJSONObject("data");
                        List<VatRate> vatrates = new ArrayList<>();

                        String country = jsoncountry.getString("country_code");
                        boolean eu = jsoncountry.getBoolean("eu");
                        // The standard rate is always added first, so index 0 is the standard rate
                        // whenever parsing succeeds.
                        VatRate vatrate = new VatRate();
                        vatrate.country = country;
                        vatrate.eu = eu;
                        vatrate.rate = jsoncountry.getJSONObject("standard").getDouble("rate");
                        vatrate.classification = jsoncountry.getJSONObject("standard").getString("class");
                        vatrate.description = jsoncountry.getJSONObject("standard").getString("description");
                        vatrate.types = jsoncountry.getJSONObject("standard").getString("types");
                        vatrates.add(vatrate);

                        // Each reduced rate is appended after the standard one with the same
                        // country and EU flag. For example, a standard rate plus two entries in
                        // "other" gives a list of three.
                        JSONArray otherrates = jsoncountry.getJSONArray("other");
                        for (int i=0; i< otherrates.length(); i++){
                            vatrate = new VatRate();
                            vatrate.country = country;
                            vatrate.eu = eu;
                            vatrate.rate = otherrates.getJSONObject(i).getDouble("rate");
                            vatrate.classification = otherrates.getJSONObject(i).getString("class");
                            vatrate.description = otherrates.getJSONObject(i).getString("description");
                            vatrate.types = otherrates.getJSONObject(i).getString("types");
                            vatrates.add(vatrate);
                        }

                        onAPICallListener.onVatRatesReturned(vatrates);
                    } catch (JSONException e) {
                        // A missing key or a wrong type anywhere drops the whole result, not just
                        // that entry, and an empty list is delivered rather than onCallError.
                        onAPICallListener.onVatRatesReturned(new ArrayList<VatRate>());
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only failures with no usable response end here; error statuses go through
                // onResponse with a null body.
                handleError();
            }
        });
    }


    public void setOnAPICallListener(OnAPICallListener listener){
        this.onAPICallListener = listener;
    }

    private void handleError(){
        if (onAPICallListener != null) onAPICallListener.onCallError("Error!");
    }

    private static boolean isDebuggable(Context context){
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // RETROFIT INTERFACE
    private interface ApiLibrary {
        @GET("rates")
        Call<String> getVATRates(
                @Header("Authorization") String authorization,
                @Query("country_code") String country_code,
                @Query("ip_address") String ip_address
        );
    }

    // LISTENERS
    public interface OnAPICallListener {
        void onVatRatesReturned(List<VatRate> list);
        void onCallError(String error);
    }

    // DATA MODELS
    public class VatRate {
        public String country;
        public boolean eu;
        public Double rate;
        public String classification;
        public String description;
        public String types;
    }
}
