/*
 * Shows zone triggers in a RecyclerView, one row per trigger, with ZoneTrigger.ID_COMPARATOR
 * handed to the base adapter. Each ZoneTriggerViewHolder fills its row from a trigger in bind and
 * forwards slider, delete and edit clicks to a Listener registered through setItemActionListener.
 * A row shows the trigger's name, a type icon and a detail text that depends on the type. The
 * whole row is enabled according to the trigger's local enable state, and the edit and delete
 * buttons appear only for editable triggers.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ZoneTriggerListAdapter extends SimpleRecyclerViewAdapter<ZoneTrigger, Object> {
    public ZoneTriggerListAdapter(Context context) {
        super(context, ZoneTrigger.ID_COMPARATOR, null, ZoneTriggerViewHolder.class);
    }

    public void setItemActionListener(Listener listener) {
        // The listener is registered for the holder class, and each holder reads it through
        // getListener when a click arrives.
        setViewHolderListener(ZoneTriggerViewHolder.class, listener);
    }

    @InjectContent(R.layout.zone_trigger_row)
    public static class ZoneTriggerViewHolder extends ButterKnifeViewHolder<ZoneTrigger, Listener> {
        @BindView(R.id.detailText)
        TextView detailText;
        @BindView(R.id.nameText)
        TextView nameText;
        @BindView(R.id.slider)
        LayerSliderLayout slider;
        @BindView(R.id.typeIcon)
        IconView typeIcon;
        @BindView(R.id.buttonDelete)
        View buttonDelete;
        @BindView(R.id.buttonEdit)
        View buttonEdit;
        @BindView(R.id.row)
        ViewGroup rowView;

        public ZoneTriggerViewHolder(View root) {
            super(root);
        }

        @Override
        public void bind(ZoneTrigger item, int position) {
            // Holders are reused for other items, so the slider is reset first. Otherwise a row
            // left slid open would carry that state over to the next trigger.
            slider.reset();

            nameText.setText(item.getName());
            typeIcon.setIconResource(Resources.getZoneTriggerTypeIcon(item.getTypeEnum()));

            // Barcode triggers show their barcode id and NFC triggers their NFC id. Any other type
            // clears the text, so a reused row never keeps the previous item's detail.
            switch (item.getTypeEnum()) {
                case BARCODE:
                    detailText.setText(item.getBarcodeId());
                    break;
                case NFC:
                    detailText.setText(item.getNfcId());
                    break;
                default:
                    detailText.setText("");
                    break;
            }

            final boolean editable = ZoneTrigger.isEditable(item);
            final boolean enabled = item.getLocalEnableState();

            // Sets the enabled state on rowView and every descendant, with DESCEND continuing into
            // children. Enabled and editable are independent, so a trigger that is editable but
            // disabled shows its buttons in a disabled state.
            ViewUtils.traverse(rowView, new ViewUtils.ViewVisitor() {
                @Override
                public ViewUtils.ViewVisitor.Action visit(View view) {
                    view.setEnabled(enabled);

                    return ViewUtils.ViewVisitor.Action.DESCEND;
                }
            });

            // GONE rather than INVISIBLE, so hidden buttons take no space in the row.
            buttonDelete.setVisibility(editable ? View.VISIBLE : View.GONE);
            buttonEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.slider)
        public void onClick() {
            // Passes the whole row view, itemView, to the listener rather than the slider that was
            // clicked.
            getListener().onClick(itemView, getItem());
        }

        @OnClick(R.id.buttonDelete)
        public void onClickDelete() {
            getListener().onDelete(getItem());
        }

        @OnClick(R.id.buttonEdit)
        public void onClickEdit() {
            getListener().onEdit(itemView, getItem());
        }
    }

    /**
     * Package-private, so it is implemented only by callers in this package, such as
     * ZoneTriggerListActivity.
     */
    interface Listener {
        void onClick(View view, ZoneTrigger item);

        void onDelete(ZoneTrigger item);

        void onEdit(View view, ZoneTrigger item);
    }
}
