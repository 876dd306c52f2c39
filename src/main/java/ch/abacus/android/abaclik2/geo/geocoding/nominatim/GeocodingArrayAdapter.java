/*
 * Supplies rows for a geocoding autocomplete field. Each filter constraint schedules a search
 * intent to NominatimService after an 800 ms pause and cancels the search still pending from the
 * previous constraint. The service's answer arrives as a GeoAutocompleteListDto event on the main
 * thread. Saved geo objects from ItemManager that match the same query are put in front of it, it
 * replaces the shared list, and the view is notified; getCount, getItem and getView all read that
 * list. Callers must call onStart so events arrive and onDestroy to unregister and stop the
 * scheduler.
 */
package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteDto;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteListDto;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeocodingArrayAdapter extends ArrayAdapter<GeoAutocompleteDto> implements Filterable {

	private static final String TAG = GeocodingArrayAdapter.class.getName();

	/**
	 * Debounce delay. A new constraint within this window cancels the pending search, so typing
	 * "Ber" and then "Bern" 300 ms apart sends only the "Bern" search.
	 */
	private static final int EXECUTE_DELAY_MILLISECONDS = 800;

	private final Context context;
	private final LayoutInflater layoutInflater;
	private final ScheduledThreadPoolExecutor threadPoolExecutor;
	private final EventBus eventBus;
	private final ItemManager itemManager;

	/**
	 * List behind getCount, getItem and getView. It starts with an empty query and each incoming
	 * event replaces it as a whole.
	 */
	private GeoAutocompleteListDto geoAutocompleteListDto = new GeoAutocompleteListDto("");
	private ScheduledFuture<?> scheduledFuture;

	/**
	 * Stored in each row's tag so a recycled row can reuse its child views without looking them up
	 * again.
	 */
	static class GeoAutocompleteViewHolder {
		IconView iconView;
		TextView foundSearchText;
		TextView locationText;
	}

	public GeocodingArrayAdapter(Context context, ItemManager itemManager, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// Two-thread scheduler that runs the delayed search tasks; onDestroy stops it.
		threadPoolExecutor = new ScheduledThreadPoolExecutor(2);
		eventBus = EventBus.getDefault();
		this.itemManager = itemManager;
	}

	@Override
	public int getCount() {
		return geoAutocompleteListDto.entries.size();
	}

	@Override
	public GeoAutocompleteDto getItem(int position) {
		return geoAutocompleteListDto.entries.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final GeoAutocompleteViewHolder geoAutocompleteViewHolder;
		// A new row is inflated and tagged only when no recycled view is given; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.geocoding_autocomplete_item, parent, false);
			geoAutocompleteViewHolder = new GeoAutocompleteViewHolder();
			geoAutocompleteViewHolder.iconView = view.findViewById(R.id.type_icon);
			geoAutocompleteViewHolder.foundSearchText = view.findViewById(R.id.foundSearchText);
			geoAutocompleteViewHolder.locationText = view.findViewById(R.id.locationText);
			view.setTag(geoAutocompleteViewHolder);
		} else {
			view = convertView;
			geoAutocompleteViewHolder = (GeoAutocompleteViewHolder) view.getTag();
		}

		final GeoAutocompleteDto geo = getItem(position);

		geoAutocompleteViewHolder.iconView.setIconResource(geo.getResourceId());
		geoAutocompleteViewHolder.foundSearchText.setText(geo.getFoundSearchText());
		geoAutocompleteViewHolder.locationText.setText(geo.getLocation());

		return view;
	}

	public void onStart() {
		// The guard makes repeated onStart calls register the adapter only once.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	public void onDestroy() {
		eventBus.unregister(this);
		// shutdownNow drops pending searches, and any later schedule call is rejected, so the
		// adapter can't search again after this.
		threadPoolExecutor.shutdownNow();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					getPredictions(constraint);

					if (geoAutocompleteListDto.entries != null) {
						filterResults.values = geoAutocompleteListDto.entries;
						filterResults.count = geoAutocompleteListDto.entries.size();
					}
				} else {
					filterResults.count = 0;
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// A non-empty result refreshes the rows; a null or zero-count result invalidates
				// the list.
				if ((filterResults != null) && (filterResults.count > 0)) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Runs on the main thread, so the list swap and the notify calls happen there. Local matches
	 * come before remote entries: 2 saved objects plus 10 search results give 12 rows with the
	 * favorites first.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GeoAutocompleteListDto autocompleteDto) {
		this.geoAutocompleteListDto = autocompleteDto;
		List<GeoAutocompleteDto> localGeoObjects = findLocalGeoObjects();

		if (localGeoObjects != null && !localGeoObjects.isEmpty()) {
			localGeoObjects.addAll(autocompleteDto.entries);
			// The cast holds because findLocalGeoObjects builds an ArrayList.
			geoAutocompleteListDto.entries = (ArrayList<GeoAutocompleteDto>) localGeoObjects;
		}

		if ((geoAutocompleteListDto.entries != null) && (geoAutocompleteListDto.entries.size() > 0)) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Looks up saved geo objects for the query text of the current event and wraps each one with
	 * the favorite icon. Returns null, not an empty list, when nothing matches.
	 */
	private List<GeoAutocompleteDto> findLocalGeoObjects() {
		List<GeoObject> geoObjects = itemManager.getGeoObjects(geoAutocompleteListDto.searchQuery);

		List<GeoAutocompleteDto> autocompleteDtos = null;
		if (!geoObjects.isEmpty()) {
			autocompleteDtos = new ArrayList<>();

			for (GeoObject object : geoObjects) {
				GeoAutocompleteDto geoAutocompleteDto = new GeoAutocompleteDto(object);
				geoAutocompleteDto.setResourceId(R.drawable.ic_row_location_favorite);
				autocompleteDtos.add(geoAutocompleteDto);
			}
		}
		return autocompleteDtos;
	}

	private void getPredictions(CharSequence constraint) {
		if (constraint != null) {
			AbaLog.Companion.i(TAG, "Executing autocomplete query for: " + constraint);

			// Cancel any previous queries, we only want the last one
			if ((scheduledFuture != null) && (!scheduledFuture.isCancelled())) {
				// cancel(false) doesn't interrupt a task that is already running, so a search
				// whose intent is being sent still goes out.
				scheduledFuture.cancel(false);
			}

			// Run query in 800 ms if there is no further user input until then
			scheduledFuture = threadPoolExecutor.schedule(new Runnable() {
				@Override
				public void run() {
					// The service posts its result on the EventBus, and that result reaches
					// onEventMainThread.
					final Intent intent = NominatimService.createSearchIntent(context, constraint.toString());
					context.startService(intent);
				}
			}, EXECUTE_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS);
		}
	}
}
