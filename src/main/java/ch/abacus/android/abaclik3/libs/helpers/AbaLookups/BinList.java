/*
 * Looks up card details by number through a remote HTTP API and delivers them asynchronously to a
 * listener. The constructor builds a Retrofit client with scalar and Gson converters. Debuggable
 * builds also get an OkHttp client that logs full bodies. getCCInfo puts the number into the URL
 * path and enqueues one GET. The JSON reply is mapped onto the nested CCInfo, Number, Country and
 * Bank models. A result goes to onCCInfoReturned and a transport failure goes to onCallError.
 */
package ch.abacus.android.abaclik3.libs.helpers.AbaLookups;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.annotations.Expose;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class BinList {
    // DEBUG
    private static final boolean DEBUG = true;

    // BASE URL
    private static final String BASE_URL = "https://lookup.binlist.net/";

    // API KEY
    private static final int API_KEY_RES_ID = Config.ApiKey.BIN_LIST;
    // Private properties
    private String apiKey;
    private final Retrofit retrofit;
    private final ApiLibrary apiLib;
    private OnAPICallListener onAPICallListener;

    // Constructor
    public BinList(Context context) {
        // Build the Retrofit object
        Retrofit.Builder builder = new Retrofit.Builder();
        // Base URL ends in a slash so the path template below is appended directly after it.
        builder.baseUrl(BASE_URL);
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        // Body logging is used only when the compile-time switch is on and the app is debuggable.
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
    public void getCCInfo(final String cc) {
        // A null or empty number sends no request, and no listener method is called at all.
        if (cc != null && cc.length() > 0){
            Call<CCInfo> call = apiLib.getCCInfo(cc);
            call.enqueue(new Callback<CCInfo>() {
                @Override
                public void onResponse(Call<CCInfo> call, Response<CCInfo> response) {
                    // Non-2xx replies also arrive here with a null body, which is passed on as-is.
                    if (onAPICallListener != null) onAPICallListener.onCCInfoReturned(response.body());
                }
                @Override
                public void onFailure(Call<CCInfo> call, Throwable t) {
                    handleError();
                }
            });
        }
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
        /**
         * The whole template is the path, so getCCInfo("123456") requests BASE_URL + "123456".
         */
        @GET("{cc_digits}")
        Call<CCInfo> getCCInfo(@Path("cc_digits") String cc);
    }

    // LISTENERS
    public interface OnAPICallListener {
        void onCCInfoReturned(CCInfo info);
        void onCallError(String error);
    }

    // DATA MODELS
    public class CCInfo {
        public Number number;
        public String scheme;
        public String type;
        public String brand;
        public boolean prepaid;
        public Country country;
        @Expose
        public Bank bank;
    }
    public class Number{
        public long length;
        public boolean luhn;
    }
    public class Country{
        public String numeric;
        public String alpha2;
        public String name;
        public String emoji;
        public String currency;
        public long latitude;
        public long longitude;
    }
    public class Bank{
        public String name;
        public String url;
        public String phone;
        public String city;
    }
}
