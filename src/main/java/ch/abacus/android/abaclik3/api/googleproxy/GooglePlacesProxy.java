package ch.abacus.android.abaclik3.api.googleproxy;

import android.content.Context;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Looks up places (details, suggestions while typing, places nearby) through the proxy base URL,
 * like {@link GoogleDirectionsProxy}. Results and errors only reach the listener.
 */
public class GooglePlacesProxy {

    /**
     * Radius in metres of the nearby searches.
     */
    private static final int NEARBY_RADIUS = 500;

    public interface OnAPICallListener {
        void onPlaceFound(GooglePlace place);

        void onPredictionsFound(List<GoogleSuggestion> predictions);

        void onGeoNearbyFound(UUID callId, ResponseBody data);

        void onGeoRawPredictionsFound(ResponseBody data);

        void onNearbyFound(List<GoogleSuggestion> foundList);

        void onCallError(String errorMsg);
    }

    /**
     * A place with its address split into its parts.
     */
    public static class GooglePlace {
        private String name;
        private String address;
        private String number;
        private String town;
        private String country;
        private String postCode;
        private double lat;
        private double lng;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getNumber() {
            return number;
        }

        public String getTown() {
            return town;
        }

        public String getCountry() {
            return country;
        }

        public String getPostCode() {
            return postCode;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * A place found by text or nearby, to be looked up with {@link #getPlace(String)}.
     */
    public static class GoogleSuggestion {
        private final String placeId;
        private final String description;

        public GoogleSuggestion(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getDescription() {
            return description;
        }
    }

    private interface ApiLibrary {
        @GET("details/json")
        Call<String> getDetails(@Query("place_id") String placeId, @Query("fields") String fields,
                                @Query("language") String language, @Query("key") String key);

        @GET("autocomplete/json")
        Call<ResponseBody> getAutocomplete(@Query("input") String input, @Query("location") String location,
                                           @Query("language") String language, @Query("key") String key);

        @GET("nearbysearch/json")
        Call<ResponseBody> getNearby(@Query("location") String location, @Query("radius") int radius,
                                     @Query("type") String type, @Query("language") String language, @Query("key") String key);
    }

    private final ApiLibrary apiLib;
    private final String apiKey;
    private final String language;
    private OnAPICallListener onAPICallListener;

    public GooglePlacesProxy(Context context) {
        final AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
        apiKey = context.getString(R.string.key_googleproxy);
        language = Locale.getDefault().getLanguage().isEmpty() ? "en" : Locale.getDefault().getLanguage();

        final Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.url_googleproxy) + "/maps/api/place/")
                .addConverterFactory(ScalarsConverterFactory.create());
        if (preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.client(new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build());
        }
        apiLib = builder.build().create(ApiLibrary.class);
    }

    public void setOnAPICallListener(OnAPICallListener onAPICallListener) {
        this.onAPICallListener = onAPICallListener;
    }

    /**
     * The place's name, address parts and position: {@link OnAPICallListener#onPlaceFound}.
     */
    public void getPlace(String placeId) {
        apiLib.getDetails(placeId, "name,address_component,geometry", language, apiKey).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (onAPICallListener == null) return;
                if (!response.isSuccessful() || response.body() == null) {
                    handleError("HTTP " + response.code());
                    return;
                }
                try {
                    final JSONObject result = new JSONObject(response.body()).getJSONObject("result");
                    final GooglePlace place = new GooglePlace();
                    place.name = result.optString("name", null);
                    final JSONArray components = result.optJSONArray("address_components");
                    for (int i = 0; components != null && i < components.length(); i++) {
                        final JSONObject component = components.getJSONObject(i);
                        final JSONArray types = component.getJSONArray("types");
                        for (int t = 0; t < types.length(); t++) {
                            switch (types.getString(t)) {
                                case "route":
                                    place.address = component.getString("long_name");
                                    break;
                                case "street_number":
                                    place.number = component.getString("long_name");
                                    break;
                                case "locality":
                                    place.town = component.getString("long_name");
                                    break;
                                case "country":
                                    place.country = component.getString("short_name");
                                    break;
                                case "postal_code":
                                    place.postCode = component.getString("long_name");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    final JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    place.lat = location.getDouble("lat");
                    place.lng = location.getDouble("lng");
                    onAPICallListener.onPlaceFound(place);
                } catch (Exception e) {
                    handleError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handleError(t.getMessage());
            }
        });
    }

    /**
     * Places whose name or address matches the text: {@link OnAPICallListener#onPredictionsFound}.
     */
    public void getSuggestions(String query) {
        apiLib.getAutocomplete(query, null, language, apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (onAPICallListener == null) return;
                try {
                    onAPICallListener.onPredictionsFound(parseSuggestions(response, "predictions", "description"));
                } catch (Exception e) {
                    handleError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleError(t.getMessage());
            }
        });
    }

    /**
     * Places around the position: {@link OnAPICallListener#onNearbyFound}.
     */
    public void getNearby(double lat, double lng) {
        apiLib.getNearby(lat + "," + lng, NEARBY_RADIUS, null, language, apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (onAPICallListener == null) return;
                try {
                    onAPICallListener.onNearbyFound(parseSuggestions(response, "results", "name"));
                } catch (Exception e) {
                    handleError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleError(t.getMessage());
            }
        });
    }

    /**
     * Places of one type around the position, as the raw answer, tagged with the caller's id:
     * {@link OnAPICallListener#onGeoNearbyFound}.
     */
    public void getGeoNearby(final UUID callId, double lat, double lng, String type) {
        apiLib.getNearby(lat + "," + lng, NEARBY_RADIUS, type, language, apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (onAPICallListener != null) onAPICallListener.onGeoNearbyFound(callId, response.body());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (onAPICallListener != null) onAPICallListener.onGeoNearbyFound(callId, null);
                handleError(t.getMessage());
            }
        });
    }

    /**
     * Suggestions for a name, near the location ("lat,lng") when given, as the raw answer:
     * {@link OnAPICallListener#onGeoRawPredictionsFound}.
     */
    public void getGeoNearbyPlaceSuggestions(String location, String name) {
        apiLib.getAutocomplete(name, location, language, apiKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (onAPICallListener != null) onAPICallListener.onGeoRawPredictionsFound(response.body());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleError(t.getMessage());
            }
        });
    }

    private static List<GoogleSuggestion> parseSuggestions(Response<ResponseBody> response, String listKey, String descriptionKey) throws Exception {
        final List<GoogleSuggestion> suggestions = new ArrayList<>();
        if (response.isSuccessful() && response.body() != null) {
            final JSONArray list = new JSONObject(response.body().string()).optJSONArray(listKey);
            for (int i = 0; list != null && i < list.length(); i++) {
                final JSONObject entry = list.getJSONObject(i);
                suggestions.add(new GoogleSuggestion(entry.getString("place_id"), entry.optString(descriptionKey, null)));
            }
        } else if (!response.isSuccessful()) {
            throw new IllegalStateException("HTTP " + response.code());
        }
        return suggestions;
    }

    private void handleError(String message) {
        if (onAPICallListener != null) {
            onAPICallListener.onCallError("Error! " + (message != null ? message : "Unspecified."));
        }
    }
}
