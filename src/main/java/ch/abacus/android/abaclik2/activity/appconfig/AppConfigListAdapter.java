/*
 * Lists an account's app configurations in a RecyclerView, marks the current one with an icon and
 * reports a tapped configuration to a Listener. The constructor gives the id comparator to
 * SimpleRecyclerViewAdapter and registers the listener for the single view holder type. Each
 * holder reads both the listener and its bound item at the moment of the tap.
 */
package ch.abacus.android.abaclik2.activity.appconfig;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.AppConfigRowBinding;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;

/**
 * The app configurations of an account; the current one is marked, a tap picks one.
 */
public class AppConfigListAdapter extends SimpleRecyclerViewAdapter<AppConfigItem, Void> {

    /**
     * Orders ids with String.compareTo, which is lexicographic, so "10" sorts before "9". A null
     * id throws NullPointerException.
     */
    private static final Comparator<AppConfigItem> ID_COMPARATOR = (a, b) -> a.id.compareTo(b.id);

    public interface Listener {
        void onClick(AppConfigItem item);
    }

    public AppConfigListAdapter(Context context, Listener listener) {
        super(context, ID_COMPARATOR, null, AppConfigViewHolder.class);
        setViewHolderListener(AppConfigViewHolder.class, listener);
    }

    @InjectContent(R.layout.app_config_row)
    public static class AppConfigViewHolder extends InjectedViewHolder<AppConfigItem, Listener> {
        private final AppConfigRowBinding binding;

        public AppConfigViewHolder(View itemView) {
            super(itemView);
            binding = AppConfigRowBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                if (getListener() != null) {
                    // getItem is read at click time, so a recycled holder reports the item it
                    // shows now, not one it showed before.
                    getListener().onClick(getItem());
                }
            });
        }

        @Override
        public void bind(AppConfigItem item, int position) {
            binding.description.setText(item.description);
            // INVISIBLE rather than GONE keeps the icon's space, so descriptions line up whether
            // or not a row is current.
            binding.icon.setVisibility(item.isCurrent ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
