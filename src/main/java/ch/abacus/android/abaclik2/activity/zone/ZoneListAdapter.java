/*
 * Lists zones in a RecyclerView, with one row holder per zone and, when grouping is on, header
 * rows keyed by account name. Row holders fill in name, number and comment, apply the zone's local
 * enable state to the whole row, and report slider, edit and delete clicks through the Listener
 * set with setItemActionListener.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ZoneListAdapter extends SimpleRecyclerViewAdapter<Zone, String> {

  public ZoneListAdapter(Context context, boolean doGroup) {
    super(context, Zone.ID_COMPARATOR, null, ZoneListViewHolder.class);

    if (doGroup) {
      // The group key is the zone's account name, or null for a zone without an account, so all
      // account-less zones share one header.
      setGroupViewHolder(((item, position, key) -> (item.getAccount() != null) ? item.getAccount().getName() : null)
          , ZoneGroupViewHolder.class);
    }
  }

  public void setItemActionListener(Listener itemActionListener) {
    // Only row holders receive the listener; header holders have no actions.
    setViewHolderListener(ZoneListViewHolder.class, itemActionListener);
  }


  @InjectContent(R.layout.zone_row_header)
  public static class ZoneGroupViewHolder extends ButterKnifeViewHolder<String, Listener> {
    @BindView(R.id.labelText)
    TextView labelText;

    public ZoneGroupViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(String item, int position) {
      // The header text is the account name produced by the group key function.
      labelText.setText(item);

    }
  }

  @InjectContent(R.layout.zone_row)
  public static class ZoneListViewHolder extends ButterKnifeViewHolder<Zone, Listener> {

    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.numberText)
    TextView numberText;
    @BindView(R.id.statusText)
    TextView statusText;

    @BindView(R.id.slider)
    LayerSliderLayout slider;

    @BindView(R.id.buttonDelete)
    View buttonDelete;
    @BindView(R.id.buttonEdit)
    View buttonEdit;
    @BindView(R.id.row)
    ViewGroup rowView;

    public ZoneListViewHolder(final View itemView) {
      super(itemView);
    }

    @Override
    public void bind(final Zone item, final int position) {
      // Holders are reused, so the slider is returned to its start state before new data is shown.
      slider.reset();
      nameText.setText(item.getName());
      numberText.setText(item.getNumber());
      // A null comment becomes empty text, which hides the status line further down.
      statusText.setText((item.getComment() != null) ? item.getComment() : "");

      // A zone with no remote id has never come from the server; only such zones show the delete
      // and edit buttons, e.g. remoteId null makes both visible.
      final boolean isCreatedLocally = item.getRemoteId() == null;
      final boolean localEnableState = item.getLocalEnableState();

      // The enable state is applied to the row and every descendant view, so a disabled zone greys
      // out all its controls.
      ViewUtils.traverse(rowView, view -> {
        view.setEnabled(localEnableState);
        return ViewUtils.ViewVisitor.Action.DESCEND;
      });

      buttonDelete.setVisibility(isCreatedLocally ? View.VISIBLE : View.GONE);
      buttonEdit.setVisibility(isCreatedLocally ? View.VISIBLE : View.GONE);
      statusText.setVisibility(statusText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.slider)
    public void onClick() {
      // getItem is the zone last bound to this holder, so the click refers to the row's current
      // data.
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

  interface Listener {
    void onClick(View view, Zone item);

    void onDelete(Zone item);

    void onEdit(View view, Zone item);

    void onActivate(Zone item);

    void onDeactivate(Zone item);
  }
}
