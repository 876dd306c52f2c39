/*
 * Shows one zone, or an unassigned label, in a spinner row whose slider can reveal a clear button.
 * Taps on the slider and on that button go to the listener set through setActionListener, together
 * with the row's zone.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * The adapter used in the spinner view showing the zone of a presence item.
 */
public class ZoneSpinnerAdapter extends ItemViewAdapter<Zone> {

  public ZoneSpinnerAdapter(Context context) {
    super(context, ZoneViewHolder.class);
  }

  /**
   * Sets the listener for the zone related actions.
   */
  public void setActionListener(ItemActionListener listener) {
    // The listener is registered for the ZoneViewHolder class, and holders read it back through
    // getListener. Until it is set, taps reach no listener, and the clear button only closes the
    // slider.
    setViewHolderListener(ZoneViewHolder.class, listener);
  }

  @InjectContent(R.layout.zone_spinner)
  public static class ZoneViewHolder extends ButterKnifeItemViewHolder<Zone, ItemActionListener> {
    @BindView(R.id.slider)
    LayerSliderLayout slider;
    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.clear_button)
    View clearButton;

    public ZoneViewHolder(View itemView) {
      super(itemView);
    }

    @OnClick(R.id.slider)
    void onSliderClicked(View view) {
      if (getListener() != null) {
        getListener().onClick(view, getItem());
      }
    }

    @OnClick(R.id.clear_button)
    void onClearClicked(View view) {
      if (getListener() != null) {
        getListener().onClear(view, getItem());
      }
      // The slider is closed whether or not a listener handled the clear.
      slider.close();
    }

    @Override
    public void bind(Zone zone) {
      // Reset comes first because a holder can be rebound to another zone. The clear button is
      // offered only when a zone is set, since a null zone has nothing to clear.
      slider.reset();
      nameText.setText(zone != null ? zone.getName() : itemView.getContext().getString(R.string.value_unassigned));
      slider.toggleChild(clearButton, zone != null);
    }
  }

  /**
   * Listener for the user actions on the zone field.
   */
  public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Zone> {
    /**
     * Fired when the user clears the zone.
     */
    void onClear(View view, Zone zone);
  }
}
