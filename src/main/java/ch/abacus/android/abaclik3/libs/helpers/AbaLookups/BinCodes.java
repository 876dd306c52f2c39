/*
 * Wraps a remote card-number lookup HTTP API in a Retrofit client whose two public calls run
 * asynchronously and report back through one listener. The constructor reads the key from string
 * resources and builds Retrofit with scalar and Gson converters. In debuggable builds it also adds
 * an OkHttp client that logs full request and response bodies. getBankInfo and getCardInfo each
 * enqueue one GET that carries the key as a query parameter. A response goes to the matching
 * listener method and a transport failure goes to onCallError. The listener field is read only
 * when a callback fires, so it must be set before then for the result to be delivered.
 */
package ch.abacus.android.abaclik3.libs.helpers.AbaLookups;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import ch.abacus.android.abaclik3.R;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class BinCodes {
    // DEBUG
    private static final boolean DEBUG = true;

    // BASE URL
    private static final String BASE_URL = "https://api.bincodes.com/";

    // API KEY
    private static final int API_KEY_RES_ID = R.string.key_bincodes;

    // Private properties
    private String apiKey;
    /**
     * Kept only to create apiLib; after the constructor all requests go through the generated
     * interface.
     */
    private final Retrofit retrofit;
    private final ApiLibrary apiLib;
    private OnAPICallListener onAPICallListener;

    // Constructor
    public BinCodes(Context context){
        // Set the API KEY
        this.apiKey = context.getString(API_KEY_RES_ID);

        // Build the Retrofit object
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit requires the base URL to end in a slash; the relative paths "bin/" and "cc/"
        // are appended under it.
        builder.baseUrl(BASE_URL);
        // Retrofit uses the first factory that accepts a type. Scalars only handle strings and
        // primitives, so the model classes fall through to Gson.
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        // Logging needs both the compile-time switch and the app's debuggable flag, so a release
        // build sends no bodies to the log even with DEBUG set.
        if (DEBUG && isDebuggable(context)){
            // For debug, intercept and show the HTTP traffic and JSON response
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(loggingInterceptor);
            builder.client(httpClient.build());
        }
        this.retrofit = builder.build();
        this.apiLib = retrofit.create(ApiLibrary.class);
    }

    // API Public METHODS
    public void getBankInfo(final String bin) {
        // Always asks for JSON so the Gson converter can map the reply onto BankInfo.
        Call<BankInfo> call = apiLib.getBankInfo("json", bin, this.apiKey);
        call.enqueue(new Callback<BankInfo>() {
            @Override
            public void onResponse(Call<BankInfo> call, Response<BankInfo> response) {
                // onResponse fires for every HTTP status, and on a non-2xx reply body() is null,
                // so the listener can receive null here instead of an error.
                if (onAPICallListener != null) onAPICallListener.onBankInfoReturned(response.body());
            }
            @Override
            public void onFailure(Call<BankInfo> call, Throwable t) {
                // Reached only when no usable response arrives, such as a network or conversion
                // failure; the Throwable is dropped and a fixed message is sent.
                handleError();
            }
        });
    }

    public void getCardInfo(final String cc) {
        Call<CardInfo> call = apiLib.getCardInfo("json", cc, this.apiKey);
        call.enqueue(new Callback<CardInfo>() {
            @Override
            public void onResponse(Call<CardInfo> call, Response<CardInfo> response) {
                if (onAPICallListener != null) onAPICallListener.onCardInfoReturned(response.body());
            }
            @Override
            public void onFailure(Call<CardInfo> call, Throwable t) {
                handleError();
            }
        });
    }

    /**
     * Replaces any earlier listener; calls already in flight deliver to whichever listener is set
     * when they finish.
     */
    public void setOnAPICallListener(OnAPICallListener listener){
        this.onAPICallListener = listener;
    }

    private void handleError(){
        if (onAPICallListener != null) onAPICallListener.onCallError("Error!");
    }

    private static boolean isDebuggable(Context context){
        // Tests the FLAG_DEBUGGABLE bit of the application flags; any other bits set do not affect
        // the result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // RETROFIT INTERFACE
    private interface ApiLibrary {
        @GET("bin/")
        Call<BankInfo> getBankInfo(
                @Query("format") String format,
                @Query("bin") String bin,
                @Query("api_key") String api_key
        );
        @GET("cc/")
        Call<CardInfo> getCardInfo(
                @Query("format") String format,
                @Query("cc") String cc,
                @Query("api_key") String api_key
        );
    }

    // LISTENERS
    public interface OnAPICallListener {
        void onBankInfoReturned(BankInfo info);
        void onCardInfoReturned(CardInfo info);
        void onCallError(String error);
    }

    // DATA MODELS
    public class BankInfo{
        public String bin;
        public String bank;
        public String card;
        public String type;
        public String level;
        public String countrycode;
        public String country;
        public String phone;
        public String website;
        public String valid;
    }

    public class CardInfo{
        public String bin;
        public String bank;
        public String card;
        public String type;
        public String level;
        public String countrycode;
        public String country;
        public String phone;
        public String website;
        public String valid;
    }
}
