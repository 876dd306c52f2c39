/*
 * Shows a single app configuration row that runs a caller-supplied Runnable when tapped. The
 * constructor registers that Runnable as the listener of the adapter's only view holder type. The
 * holder reads the listener back through getListener at tap time. bind fills the row's description
 * text.
 */
package ch.abacus.android.abaclik2.activity.appconfig;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.AppConfigRowBinding;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;

/**
 * Shows the active app configuration of an account; a tap runs the given action (the list of
 * configurations to choose from).
 */
public class AppConfigItemAdapter extends ItemViewAdapter<AppConfigItem> {

    public AppConfigItemAdapter(Context context, Runnable onClick) {
        super(context, AppConfigViewHolder.class);
        // The Runnable becomes the listener of every AppConfigViewHolder this adapter creates, so
        // all rows run the same action.
        setViewHolderListener(AppConfigViewHolder.class, onClick);
    }

    @InjectContent(R.layout.app_config_row)
    public static class AppConfigViewHolder extends ButterKnifeItemViewHolder<AppConfigItem, Runnable> {
        private final AppConfigRowBinding binding;

        public AppConfigViewHolder(View itemView) {
            super(itemView);
            binding = AppConfigRowBinding.bind(itemView);
            // The listener is looked up on each click rather than stored in the holder, so a null
            // listener makes the tap do nothing.
            itemView.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().run();
                }
            });
        }

        @Override
        public void bind(AppConfigItem item) {
            // A null item shows the app_config_none string instead of leaving the row blank.
            binding.description.setText(item != null ? item.description : itemView.getContext().getString(R.string.app_config_none));
        }
    }
}
