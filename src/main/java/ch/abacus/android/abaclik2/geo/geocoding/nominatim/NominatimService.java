/*
 * Background intent service that answers two kinds of request, chosen by intent extras: reverse
 * geocoding of a coordinate and a text search. The static factories build the intents. onIntent
 * checks connectivity and picks the request type from the extras. It then builds the request URI,
 * fetches it through RestClient, maps the response into a DTO and posts it on the EventBus, where
 * the autocomplete adapter receives search results. When a request fails, it is logged and nothing
 * is posted. onStartCommand calls removePendingIntents before handing the start to the superclass.
 */
package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteListDto;
import ch.abacus.android.abaclik2.geo.mapping.GeoAutocompleteListMapper;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.abaclik2.util.android.NetworkUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseIntentService;
import ch.abacus.android.rest.rest.RestClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

public class NominatimService extends BaseIntentService {

	private static final String TAG = NominatimService.class.getName();

	/**
	 * Extra keys carry the class name as a prefix, so they stay apart from other extras on the
	 * same intent.
	 */
	private static final String EXTRA_LATITUDE = TAG + ":latitude";
	private static final String EXTRA_LONGITUDE = TAG + ":longitude";
	private static final String EXTRA_SEARCH_QUERY = TAG + ":search";

	private static final String API_GEO_ABASKY_REVERSE_V1 = "https://api.geo.example/reverse/v1/";
	private static final String API_GEO_ABASKY_URI = "https://nominatim.geo.example/search";

	private static final String PARAMETER_QUERY = "q";
	private static final String PARAMETER_ACCEPT_LANGUAGE = "accept-language";
	private static final String PARAMETER_FORMAT = "format";
	private static final String PARAMETER_ADDRESSDETAILS = "addressdetails";
	private static final String PARAMETER_LIMIT = "limit";

	/**
	 * Sent as the limit parameter, so a search returns at most this many results.
	 */
	private static final int RESULTS_LIMIT = 10;

	// Injected dependency
	public EventBus eventBus = KoinJavaComponent.get(EventBus.class);
	/**
	 * Resolved from the Koin container when the service instance is created.
	 */
	public NetworkUtils networkUtils = KoinJavaComponent.get(NetworkUtils.class);
	public RestClient restClient =  KoinJavaComponent.get(RestClient.class);

	/**
	 * Creates a Intent to perform a single location data request
	 *
	 * @param latitude LatLng latitude location to query location data informations of
	 * @param longitude LatLng longitude location to query location data informations of
	 * @return the "ready to use" intent
	 */
	public static Intent createReverseGeocodingIntent(Context context, double latitude, double longitude) {
		Intent intent = new Intent(context, NominatimService.class);
		intent.putExtra(EXTRA_LATITUDE, latitude);
		intent.putExtra(EXTRA_LONGITUDE, longitude);
		return intent;
	}

	/**
	 * Creates a Intent to perform a single location data autocomplete request
	 *
	 * @param searchQuery The entered Text to search
	 * @return the "ready to use" intent
	 */
	public static Intent createSearchIntent(Context context, String searchQuery) {
		Intent intent = new Intent(context, NominatimService.class);
		intent.putExtra(EXTRA_SEARCH_QUERY, searchQuery);
		return intent;
	}

	@Override
	protected void onIntent(Intent intent) {
		// Both coordinates are needed for a reverse lookup. If an intent has both a coordinate and
		// a search query, the reverse lookup wins.
		final boolean hasLocationInput = intent.hasExtra(EXTRA_LATITUDE) && intent.hasExtra(EXTRA_LONGITUDE);
		final boolean hasSearchInput = intent.hasExtra(EXTRA_SEARCH_QUERY);

		// Without a connection the request is dropped and no event is posted, so subscribers keep
		// their previous data.
		if (!networkUtils.isConnected()) {
			AbaLog.Companion.d(TAG, "Missing network connection to use nominatim service.");
			return;
		}

		if (hasLocationInput) {
			final double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0);
			final double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0);
			// 0.0/0.0, which is also the default when an extra can't be read, counts as no
			// location and is skipped.
			if (latitude == 0.0 && longitude == 0.0) {
				return;
			}

			reverseGeocoding(latitude, longitude);
		} else if (hasSearchInput) {
			final String searchQuery = intent.getStringExtra(EXTRA_SEARCH_QUERY);
			geocoding(searchQuery);
		}
	}

	private void reverseGeocoding(double latitude, double longitude) {
		URI uri;
		try {
			// The coordinates are appended as path segments in Java's default double format: 47.5
			// and 8.25 give ".../47.5/8.25".
			uri = new URI(API_GEO_ABASKY_REVERSE_V1 + latitude + "/" + longitude);
		} catch (URISyntaxException e) {
			AbaLog.Companion.wtf(TAG, e);
			return;
		}

		try {
			final NominatimResult nominatimResult = restClient.getForEntity(uri, NominatimResult.class).getBody();
			// The requested coordinates overwrite the ones in the response, so the DTO reports the
			// queried point.
			nominatimResult.lat = latitude;
			nominatimResult.lon = longitude;
			eventBus.post(GeoObjectMapper.makeDto(nominatimResult));
		} catch (Exception e) {
			// A failed request or a null response body ends up here; the null body throws at the
			// assignment above.
			AbaLog.Companion.e(TAG, "Query failed: " + uri, e);
		}
	}

	private void geocoding(String location) {
		final Locale locale = Locale.getDefault();
		// The language and the country are joined with an underscore, so German in Switzerland
		// gives "de_CH". A locale without a country gives "de_".
		final String acceptLanguage = locale.getLanguage() + "_" + locale.getCountry();
		URI uri;
		try {
			// Only the query text is percent-encoded, so "Bahnhofstrasse 1" becomes
			// "Bahnhofstrasse%201"; the other values are fixed or are locale codes.
			uri = new URI(API_GEO_ABASKY_URI
					+ "?" + PARAMETER_QUERY + "=" + Uri.encode(location) + "&"
					+ PARAMETER_ACCEPT_LANGUAGE + "=" + acceptLanguage + "&"
					+ PARAMETER_FORMAT + "=json&"
					+ PARAMETER_ADDRESSDETAILS + "=1&"
					+ PARAMETER_LIMIT + "=" + RESULTS_LIMIT);
		} catch (URISyntaxException e) {
			AbaLog.Companion.wtf(TAG, e);
			return;
		}

		try {
			final NominatimGeocodingResult[] result =
					restClient.getForEntity(uri, NominatimGeocodingResult[].class).getBody();
			// The original text goes along with the results so the adapter can look up local
			// matches for the same query.
			GeoAutocompleteListDto geoAutocompleteListDto = GeoAutocompleteListMapper.makeDto(result, location);
			eventBus.post(geoAutocompleteListDto);
		} catch (Exception e) {
			AbaLog.Companion.w(TAG, "Query failed: " + uri, e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		removePendingIntents();
		return super.onStartCommand(intent, flags, startId);
	}
}
