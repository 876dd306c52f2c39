/*
 * Connects a trip row holder to its layout views and click handlers. The constructor looks up
 * every required view and stores each in the holder. It also attaches a debouncing listener to the
 * slider and to each of its five buttons, and each listener forwards to the matching holder
 * method. Each clicked view is also kept in a field here so that unbind can later detach its
 * listener. Unbind nulls the holder's views, detaches all six listeners and throws if called a
 * second time.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class TripListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private TripListAdapter.ItemViewHolder target;

  /**
   * Views that received click listeners, kept only so unbind can remove those listeners; each is
   * the same view object that is also stored in the holder.
   */
  private View sliderClickView;

  private View sliderButtonMailClickView;

  private View sliderButtonSynchronizeClickView;

  private View sliderButtonEditClickView;

  private View sliderButtonUnflagClickView;

  private View sliderButtonDeleteClickView;

  /**
   * Each required lookup throws when the layout lacks the id, naming the missing field through the
   * quoted description, so a binding that finishes construction has every holder field set.
   */
  public TripListAdapter$ItemViewHolder_ViewBinding(final TripListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.dayFrom1 = Utils.findRequiredViewAsType(source, R.id.dayFrom1, "field 'dayFrom1'", TextView.class);
    target.dayFrom2 = Utils.findRequiredViewAsType(source, R.id.dayFrom2, "field 'dayFrom2'", TextView.class);
    target.dayTo1 = Utils.findRequiredViewAsType(source, R.id.dayTo1, "field 'dayTo1'", TextView.class);
    target.dayTo2 = Utils.findRequiredViewAsType(source, R.id.dayTo2, "field 'dayTo2'", TextView.class);
    // The slider is looked up once as a plain View and then cast to the holder's field type, so
    // the same view serves as both the field and the click target.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    sliderClickView = view;
    // The debouncing listener drops rapid repeated clicks before they reach the holder; the
    // anonymous class captures target, which is why unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonMail, "field 'sliderButtonMail' and method 'onClickMail'");
    target.sliderButtonMail = view;
    sliderButtonMailClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonSynchronize, "field 'sliderButtonSynchronize' and method 'onClickSynchronize'");
    target.sliderButtonSynchronize = view;
    sliderButtonSynchronizeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSynchronize();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonEdit, "field 'sliderButtonEdit' and method 'onClickEdit'");
    target.sliderButtonEdit = view;
    sliderButtonEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonUnflag, "field 'sliderButtonUnflag' and method 'onClickUnflag'");
    target.sliderButtonUnflag = view;
    sliderButtonUnflagClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUnflag();
      }
    });
    view = Utils.findRequiredView(source, R.id.sliderButtonDelete, "field 'sliderButtonDelete' and method 'onClickDelete'");
    target.sliderButtonDelete = view;
    sliderButtonDeleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    target.synchronizationMessage = Utils.findRequiredViewAsType(source, R.id.synchronizationMessage, "field 'synchronizationMessage'", IconView.class);
    target.synchronizationMessageBody = Utils.findRequiredViewAsType(source, R.id.synchronizationMessageBody, "field 'synchronizationMessageBody'", TextView.class);
    target.synchronizationMessageHeader = Utils.findRequiredViewAsType(source, R.id.synchronizationMessageHeader, "field 'synchronizationMessageHeader'", TextView.class);
    // validationMessage is declared as a plain View in the holder, so no cast is needed here.
    target.validationMessage = Utils.findRequiredView(source, R.id.validationMessage, "field 'validationMessage'");
    target.validationMessageBody = Utils.findRequiredViewAsType(source, R.id.validationMessageBody, "field 'validationMessageBody'", TextView.class);
    // All three label views are required lookups, so none can be null and the array always holds
    // them in the order tripLabel1, tripLabel2, tripLabel3, matching indices 0 to 2 used by the
    // holder's bind.
    target.labels = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tripLabel1, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tripLabel2, "field 'labels'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tripLabel3, "field 'labels'", TextView.class));
  }

  @Override
  public void unbind() {
    TripListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets means a later call sees null and throws instead of
    // acting on a holder that is already unbound.
    this.target = null;

    target.account = null;
    target.dayFrom1 = null;
    target.dayFrom2 = null;
    target.dayTo1 = null;
    target.dayTo2 = null;
    target.slider = null;
    target.sliderButtonMail = null;
    target.sliderButtonSynchronize = null;
    target.sliderButtonEdit = null;
    target.sliderButtonUnflag = null;
    target.sliderButtonDelete = null;
    target.synchronizationMessage = null;
    target.synchronizationMessageBody = null;
    target.synchronizationMessageHeader = null;
    target.validationMessage = null;
    target.validationMessageBody = null;
    target.labels = null;

    // Removing the listeners drops the references they hold to the holder, so these views no
    // longer keep it reachable or forward clicks to it.
    sliderClickView.setOnClickListener(null);
    sliderClickView = null;
    sliderButtonMailClickView.setOnClickListener(null);
    sliderButtonMailClickView = null;
    sliderButtonSynchronizeClickView.setOnClickListener(null);
    sliderButtonSynchronizeClickView = null;
    sliderButtonEditClickView.setOnClickListener(null);
    sliderButtonEditClickView = null;
    sliderButtonUnflagClickView.setOnClickListener(null);
    sliderButtonUnflagClickView = null;
    sliderButtonDeleteClickView.setOnClickListener(null);
    sliderButtonDeleteClickView = null;
  }
}
