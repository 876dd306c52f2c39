/*
 * Lists API entries in a RecyclerView, grouped under headers by entry name. Each row is an APIInfo
 * that pairs an APIEntry with a usage status. APIInfoViewHolder fills the row's texts and tints a
 * status icon by that status. ItemGroupViewHolder shows the group key supplied by the key adapter
 * set in the constructor.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.butterknife.SimpleButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

public class APIListAdapter extends SimpleRecyclerViewAdapter<APIListAdapter.APIInfo, String> {

    public static class APIInfo {
        /**
         * Each value selects the icon colour in bind; NOT_IN_USE_FAILED has no case of its own and
         * falls through to the error colour.
         */
        public enum Status {
            NOT_IN_USE_FAILED,
            NOT_IN_USE_BLACKLISTED,
            NOT_IN_USE,
            IN_USE
        }
        public APIEntry apiEntry;
        public Status status;
    }


    private final boolean group = true;

    @InjectContent(R.layout.api_info_row)
    public class APIInfoViewHolder extends SimpleButterKnifeViewHolder<APIInfo> {
        @BindView(R.id.name_text)
        TextView nameText;

        @BindView(R.id.version_text)
        TextView versionText;

        @BindView(R.id.url_text)
        TextView urText;

        @BindView(R.id.title_text)
        TextView titleText;

        @BindView(R.id.description_text)
        TextView descriptionText;

        @BindView(R.id.status_icon)
        IconView statusIcon;

        public APIInfoViewHolder(View v) {
            super(v, 0);
        }

        @Override
        public void bind(APIInfo apiInfo, int position) {
            // The group header, whose key is the entry name, already shows the name, so the row
            // clears its own name text and the visibility check below then hides it.
            nameText.setText(null);
            versionText.setText(apiInfo.apiEntry.getVersion());
            urText.setText(apiInfo.apiEntry.getUrl());
            titleText.setText(apiInfo.apiEntry.getTitle());
            descriptionText.setText(apiInfo.apiEntry.getDescription());
            // Blacklisted entries get the warning colour, unused ones the disabled colour, used
            // ones the success colour, and every other status the error colour.
            switch (apiInfo.status) {
                case NOT_IN_USE_BLACKLISTED:
                    statusIcon.setIconColorRes(R.color.indicator_warning, PorterDuff.Mode.SRC_ATOP);
                    break;
                case NOT_IN_USE:
                    statusIcon.setIconColorRes(R.color.indicator_disabled, PorterDuff.Mode.SRC_ATOP);
                    break;
                case IN_USE:
                    statusIcon.setIconColorRes(R.color.indicator_success, PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    statusIcon.setIconColorRes(R.color.indicator_error, PorterDuff.Mode.SRC_ATOP);
                    break;
            }
            // Text rows with empty content are collapsed, while the version and URL rows stay
            // visible even when empty.
            nameText.setVisibility(nameText.length() > 0 ? View.VISIBLE : View.GONE);
            versionText.setVisibility(View.VISIBLE);
            urText.setVisibility(View.VISIBLE);
            titleText.setVisibility(titleText.length() > 0 ? View.VISIBLE : View.GONE);
            descriptionText.setVisibility(descriptionText.length() > 0? View.VISIBLE : View.GONE);
            // The icon is hidden only when it has no drawable; setting the tint alone does not
            // make it visible.
            statusIcon.setVisibility(statusIcon.getIconDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }


    @InjectContent(R.layout.api_group_header)
    public class ItemGroupViewHolder extends ButterKnifeViewHolder<String, Void> {
        @BindView(R.id.label_text)
        TextView labelText;

        public ItemGroupViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(String key, int position) {
            labelText.setText(key);
        }

    }


    public APIListAdapter(Context context) {
        super(context, null, null, APIInfoViewHolder.class);
        setGroupViewHolder(new GroupedList.GroupKeyAdapter<String, APIInfo>() {
                               @Override
                               public String getGroupKey(APIInfo item, int position, String previousKey) {
                                   return item.apiEntry.getName();
                               }
                           },
                ItemGroupViewHolder.class);
    }
}
