/*
 * Searches a company database over HTTP by VAT number, by name and address fields, or by place id,
 * delivering results asynchronously to a listener. The constructor reads the key from string
 * resources and builds a Retrofit client with scalar and Gson converters. Debuggable builds also
 * log full request and response bodies. Each public method enqueues one GET that carries the key
 * as the "apikey" query parameter. Unlike the card lookups, these callbacks send non-2xx replies
 * to onCallError, and only successful replies reach the result methods. The VAT search returns one
 * VATResult, while both company searches share one endpoint and return a list of CompanyResult.
 */
package ch.abacus.android.abaclik3.libs.helpers.AbaLookups;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import ch.abacus.android.abaclik3.R;

import java.util.List;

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

public class ShallowDB {
    // DEBUG
    private static final boolean DEBUG = true;

    // BASE URL
    private static final String BASE_URL = "http://localhost:8080/";

    // API KEY
    private static final int API_KEY_RES_ID = R.string.key_shallowdb;

    // Private properties
    private String apiKey;
    private final Retrofit retrofit;
    private final ApiLibrary apiLib;
    private OnAPICallListener onAPICallListener;

    // Constructor
    public ShallowDB(Context context){
        // Set the API KEY
        this.apiKey = context.getString(API_KEY_RES_ID);

        // Build the Retrofit object
        Retrofit.Builder builder = new Retrofit.Builder();
        // The endpoint paths below start with a slash, so they resolve from the host root
        // regardless of any path in this URL.
        builder.baseUrl(BASE_URL);
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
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
    public void getCompanyByVATCode(final String vatcode) {
        // Retrofit leaves out a query parameter whose value is null, so a null VAT code sends the
        // request with only the key.
        Call<VATResult> call = apiLib.getCompanyByVAT(vatcode, this.apiKey);
        call.enqueue(new Callback<VATResult>() {
            @Override
            public void onResponse(Call<VATResult> call, Response<VATResult> response) {
                // Checking isSuccessful first means an error status never reaches
                // onVATSearchResponse; a 2xx reply with an empty body can still pass null.
                if (!response.isSuccessful()) handleError();
                else if (onAPICallListener != null) onAPICallListener.onVATSearchResponse(response.body());
            }
            @Override
            public void onFailure(Call<VATResult> call, Throwable t) {
                handleError();
            }
        });
    }

    public void getCompanyByAttributes(final String name, final String city, final String zip_code, final String address) {
        // Any of the four criteria may be null, which drops that parameter, so callers can search
        // by any subset.
        Call<List<CompanyResult>> call = apiLib.getCompanyByAttr(name, city, zip_code, address, this.apiKey);
        call.enqueue(new Callback<List<CompanyResult>>() {
            @Override
            public void onResponse(Call<List<CompanyResult>> call, Response<List<CompanyResult>> response) {
                if (!response.isSuccessful()) handleError();
                else if (onAPICallListener != null) onAPICallListener.onCompanySearchResponse(response.body());
            }
            @Override
            public void onFailure(Call<List<CompanyResult>> call, Throwable t) {
                handleError();
            }
        });
    }

    /**
     * Uses the same endpoint as the attribute search, and the result goes to the same listener
     * method, so the listener cannot tell which search answered.
     */
    public void getCompanyByPlacesId(final String placesid) {
        Call<List<CompanyResult>> call = apiLib.getCompanyByPlacesId(placesid, this.apiKey);
        call.enqueue(new Callback<List<CompanyResult>>() {
            @Override
            public void onResponse(Call<List<CompanyResult>> call, Response<List<CompanyResult>> response) {
                if (!response.isSuccessful()) handleError();
                else if (onAPICallListener != null) onAPICallListener.onCompanySearchResponse(response.body());
            }
            @Override
            public void onFailure(Call<List<CompanyResult>> call, Throwable t) {
                handleError();
            }
        });
    }

    public void setOnAPICallListener(OnAPICallListener listener){
        this.onAPICallListener = listener;
    }

    /**
     * The one error path for all three searches: both error statuses and transport failures arrive
     * as the same fixed message.
     */
    private void handleError(){
        if (onAPICallListener != null) onAPICallListener.onCallError("Error!");
    }

    /**
     * Tests only the FLAG_DEBUGGABLE bit of the application flags.
     */
    private static boolean isDebuggable(Context context){
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // RETROFIT INTERFACE
    private interface ApiLibrary {
        @GET("/api/search/shallowdb/v1/vat")
        Call<VATResult> getCompanyByVAT(
                @Query("number") String vatcode,
                @Query("apikey")String api_key
        );
        /**
         * The attribute search and the place-id search share this path and differ only in which
         * query parameters they send.
         */
        @GET("/api/search/shallowdb/v1/companies")
        Call<List<CompanyResult>> getCompanyByAttr(
                @Query("name") String querystring,
                @Query("city") String city,
                @Query("zip") String zip,
                @Query("address") String address,
                @Query("apikey")String api_key
        );
        @GET("/api/search/shallowdb/v1/companies")
        Call<List<CompanyResult>> getCompanyByPlacesId(
                @Query("placesId") String placesid,
                @Query("apikey")String api_key
        );
    }

    // LISTENERS
    public interface OnAPICallListener {
        void onVATSearchResponse(VATResult result);
        void onCompanySearchResponse(List<CompanyResult> companies);
        void onCallError(String error);
    }

    // DATA MODELS
    public class VatResult {
        public String country;
        public String state;
        public String regNumber;
        public String vatNumber;
        public String zipCode;
        public String city;
        public String street;
        public String housenumber;
        public String legalForm;
        public String legalFormCode;
        public String orgName;
        public String regNumberParent;
        public String vatNumberParent;
        public String orgLegalName;
    }

    public class CompanyResult {
        public String title;
        public String country;
        public String city;
        public String phone;
        public String zipCode;
        public String street;
        public String houseNumber;
        public String mcc;
        public String mcg;
        public String tcc;
        public String gcid;
        public String address;
        public String url;
        public String latitude;
        public String longitude;
        public String placeId;
        /**
         * Gson fills this from a nested "vatInfo" object; it stays null when the reply has none.
         */
        public VatResult vatInfo;

        /**
         * One category label per language; each is filled only if the reply carries that key.
         */
        public String categoryEnglish;
        public String categoryFrench;
        public String categoryGerman;
        public String categoryItalian;
    }

    /**
     * Model for the VAT endpoint; Gson matches JSON keys to these field names.
     */
    public class VATResult {
        public String country;
        public String state;
        public String regNumber;
        public String vatNumber;
        public String zipCode;
        public String city;
        public String street;
        public String housenumber;
        public String legalForm;
        public String legalFormCode;
        public String orgName;
        public String regNumberParent;
        public String vatNumberParent;
        public String orgLegalName;
    }
}
