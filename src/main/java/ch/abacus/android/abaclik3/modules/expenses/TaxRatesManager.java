/*
 * Fetches value-added tax rates for all countries from a web service with Retrofit, caches them as
 * a JSON string in shared preferences and answers per-country lookups from that cache.
 * Construction builds the HTTP endpoint first and then the persistence helper, which starts a
 * download only when nothing is cached yet. The asynchronous response arrives in onResponse, which
 * stores the countries and then notifies the listener; failures and null bodies go to
 * onTaxRatesError instead. Lookups never touch the network: each one parses the cached string
 * again, so it returns an empty list until a first download has been stored.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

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

public class TaxRatesManager implements Callback<TaxRatesManager.TaxRates>  {

	private static final String BASE_URL = "https://api.vatsense.com/1.0/";
	private static final String API_KEY = "user:API_KEY_PLACEHOLDER";
	/**
	 * Built once when the class loads; NO_WRAP stops Base64 from appending a line break, which
	 * would corrupt the header value.
	 */
	private static final String ENCODED_AUTH = "Basic " + Base64.encodeToString(API_KEY.getBytes(), Base64.NO_WRAP);
	
	private final Retrofit retrofit;
	private final TaxRatesEndpoint endpoint;
	private final TaxRatesPersistence persistence;
	
	private TaxRatesListener listener;
	
	public TaxRatesManager(Context context) {
		
		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(BASE_URL);
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.addConverterFactory(ScalarsConverterFactory.create());
	    retrofit = builder.build();
		endpoint = retrofit.create(TaxRatesEndpoint.class);

		// Must come after endpoint is assigned, because the persistence constructor may call
		// downloadRates, which uses endpoint right away.
		persistence = new TaxRatesPersistence(context);
	}
	
	/**
	 * The listener is read only when a response or failure arrives, so setting it after
	 * construction still catches the first download if that download has not finished yet.
	 */
	public void setListener(TaxRatesListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Parses the cached JSON again on every call and returns a new list, which is empty when
	 * nothing is cached.
	 */
	public List<TaxCountry> getPersistedRates() {
		return persistence.getPersistedRates();
	}

	/**
	 * Returns the standard rate, if any, followed by the other rates of the first country whose code
	 * matches. The list is empty for an unknown or null code and when nothing is cached yet.
	 */
	public List<TaxRate> getRatesForCountry(String code) {
		// "LI" is looked up as "CH"; every other code, and null, passes through unchanged.
		code = normalizeCountryCode(code);

		List<TaxRate> rates = new ArrayList<>();

		List<TaxCountry> countries = getPersistedRates();
		for (TaxCountry country : countries) {
			// The comparison is case-sensitive, so "ch" does not match "CH", and a null code
			// matches nothing.
			if (!country.code.equals(code)) continue;

			if (country.standard != null) {
				rates.add(country.standard);
			}
			if (country.other != null) {
                rates.addAll(country.other);
            }

			// Only the first matching country is used, even if the cache holds the same code more
			// than once.
			break;
		}

		return rates;
	}

    private String normalizeCountryCode(String code) {
        return code != null && code.equals("LI") ? "CH" : code;
    }

	private void downloadRates() {
		// Called only from the persistence constructor, so a manager downloads at most once, and
		// only when the cache was empty.
		Call<TaxRates> call = endpoint.getAllTaxRates(ENCODED_AUTH);
		call.enqueue(this); // asynchronously
	}

    @Override
    public void onResponse(Call<TaxRates> call, Response<TaxRates> response) {
        // Retrofit yields a null body for unsuccessful HTTP statuses, so such responses reach the
        // listener as an error and nothing is cached.
        if(response.body() == null) {
            onFailure(call, new NullPointerException("Body is null"));
            return;
        }

        List<TaxCountry> countries = response.body().data;
        // Stored before the listener is notified, so a listener that calls getRatesForCountry
        // already sees the new data.
        persistence.persistRates(countries);
        if(listener != null) {
            listener.onTaxRatesReturned(countries);
        }
    }

    @Override
    public void onFailure(Call<TaxRates> call, Throwable t) {
        if(listener != null) {
            listener.onTaxRatesError(t);
        }
    }

    /**
     * Gson target for the whole response body; data holds the array of countries.
     */
    public static class TaxRates {

        public final List<TaxCountry> data;

        public TaxRates(List<TaxCountry> data) {
            this.data = data;
        }

    }

    /**
     * One country, either decoded from the network or rebuilt from the cache; standard may be
     * null, and other may be null from the network but is never null when read back from the
     * cache.
     */
    public static class TaxCountry {

        @SerializedName("country_code")
        public final String code;

        @SerializedName("country_name")
        public final String name;

        public final TaxRate standard;
        public final List<TaxRate> other;

        public TaxCountry(String code, String name, TaxRate standard, List<TaxRate> other) {
            this.code = code;
            this.name = name;
            this.standard = standard;
            this.other = other;
        }

    }

    public static class TaxRate {

        public final double rate;

        /**
         * The JSON key is "class", which is a Java keyword, so the field carries a different name.
         */
        @SerializedName("class")
        public final String rateClass;

        public final String description;

        public TaxRate(double rate, String rateClass, String description) {
            this.rate = rate;
            this.rateClass = rateClass;
            this.description = description;
        }

    }

	interface TaxRatesListener {
    	void onTaxRatesReturned(List<TaxCountry> countries);
    	void onTaxRatesError(Throwable t);
    }

	/**
	 * Inner, non-static class so that it can call the manager's downloadRates; it keeps the cached
	 * JSON in memory alongside the copy in preferences.
	 */
	public class TaxRatesPersistence {

		private final SharedPreferences prefs;
		private String persistedRates;
    
	    private TaxRatesPersistence(Context context) {
			prefs = context.getSharedPreferences("vat_rates", Context.MODE_PRIVATE);
	    	// Null means no download has been stored yet in this app-private preferences file.
	    	persistedRates = prefs.getString("tax_rates", null);
	
			if (persistedRates == null) {
				downloadRates();
			}
		}

		/**
		 * Writes a JSON array in which each country has name, code, an optional standard object
		 * and an always-present other array; getPersistedRates depends on exactly this shape. The
		 * in-memory copy is replaced first, and apply() then writes the preferences in the
		 * background, while a JSONException leaves both copies unchanged.
		 */
		private void persistRates(List<TaxCountry> countries) {
			JSONArray allCountries;

			try {
				allCountries = new JSONArray();
                for (TaxCountry country : countries) {
                    JSONObject jsonCountry = new JSONObject();
                    jsonCountry.put("name", country.name);
                    jsonCountry.put("code", country.code);

                    JSONObject jsonStandardRate = new JSONObject();
                    if (country.standard != null) {
                        jsonStandardRate.put("rate", country.standard.rate);
                        jsonStandardRate.put("description", country.standard.description);
                        jsonStandardRate.put("rateClass", country.standard.rateClass);
                        jsonCountry.put("standard", jsonStandardRate);
                    }

                    JSONArray jsonOtherRates = new JSONArray();
                    if (country.other != null) {

                        for (TaxRate rate : country.other) {
                            JSONObject jsonOtherRate = new JSONObject();
                            jsonOtherRate.put("rate", rate.rate);
                            jsonOtherRate.put("description", rate.description);
                            jsonOtherRate.put("rateClass", rate.rateClass);
                            jsonOtherRates.put(jsonOtherRate);
                        }
                    }

                    jsonCountry.put("other", jsonOtherRates);

                    allCountries.put(jsonCountry);
                }

				persistedRates = allCountries.toString();

				prefs.edit().putString("tax_rates", persistedRates).apply();
			} catch (JSONException e) {
				e.printStackTrace();
			}				    		
		}

		private List<TaxRatesManager.TaxCountry> getPersistedRates() {
	    	JSONArray allCountries;
	    	List<TaxRatesManager.TaxCountry> ratesList = new ArrayList<>();
	
			List<TaxRatesManager.TaxRate> otherRatesList;
			TaxRatesManager.TaxCountry ratesByCountry;
	
			try {
				// With no cache the result is an empty list rather than an error.
				if (persistedRates != null) {
					allCountries = new JSONArray(persistedRates);
					for (int i = 0; i < allCountries.length(); i++) {
						otherRatesList = new ArrayList<>();
	
						// getJSONArray requires "other", which persistRates always writes, whereas
						// "standard" below is optional through optJSONObject.
						JSONArray otherRates = allCountries.getJSONObject(i).getJSONArray("other");
						
						for (int j = 0; j < otherRates.length(); j++) {
							otherRatesList.add(new TaxRatesManager.TaxRate(
									otherRates.getJSONObject(j).getDouble("rate"), 
									otherRates.getJSONObject(j).getString("rateClass"), 
									otherRates.getJSONObject(j).getString("description")
							));
						}
	
						JSONObject standardRateObject = allCountries.getJSONObject(i).optJSONObject("standard");
						TaxRatesManager.TaxRate standardRate = null;
						if (standardRateObject != null) {
							standardRate = new TaxRatesManager.TaxRate(
									standardRateObject.getDouble("rate"), 
									standardRateObject.getString("rateClass"), 
									standardRateObject.getString("description")
							);
						}
						
						String code = allCountries.getJSONObject(i).getString("code");
						String name = allCountries.getJSONObject(i).getString("name");
						
						ratesByCountry = new TaxRatesManager.TaxCountry(code, name, standardRate, otherRatesList);						
						ratesList.add(ratesByCountry);
					}
				}			
			} catch (JSONException|NullPointerException e) {
				e.printStackTrace();
			}
	
			return ratesList;
		}

	}

    interface TaxRatesEndpoint {

        /**
         * GET on the base URL plus "rates", sent with the Basic authorization header; Gson
         * converts the body to TaxRates.
         */
        @GET("rates")
        Call<TaxRates> getAllTaxRates(@Header("Authorization") String encodedAuth);

    }

}
