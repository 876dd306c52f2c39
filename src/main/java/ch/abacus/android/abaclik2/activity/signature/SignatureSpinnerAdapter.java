/*
 * Adapts signature Data items for a spinner, each row showing a name, a thumbnail of the drawing
 * and a clear button revealed through a slider layout. setActionListener registers an
 * ItemActionListener on the row holder class; rows forward slider clicks to onClick and
 * clear-button clicks to onClear, passing the bound item. bind fills a row from Data, or shows a
 * no-signature text for a null item, and offers the clear action only when an item is present.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * The adapter used in the spinner view displaying the selected signature.
 */
public class SignatureSpinnerAdapter extends ItemViewAdapter<SignatureDetailsActivity.Data> {

  private static final String TAG = SignatureSpinnerAdapter.class.getName();

  public SignatureSpinnerAdapter(Context context) {
    super(context, SignatureViewHolder.class);
  }

  /**
   * Sets the listener for the signature related actions.
   */
  public void setActionListener(ItemActionListener listener) {
    setViewHolderListener(SignatureViewHolder.class, listener);
  }

  /**
   * Data view holder of the adapter.
   */
  @InjectContent(R.layout.signature_spinner_row)
  public static class SignatureViewHolder extends ButterKnifeItemViewHolder<SignatureDetailsActivity.Data, ItemActionListener> {
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.singature_thumbnail_imageview)
    ImageView signatureIcon;
    @BindView(R.id.slider)
    LayerSliderLayout slider;
    @BindView(R.id.clear_button)
    IconButton clearButton;

    public SignatureViewHolder(View itemView) {
      super(itemView);

      // The listener is read on each click, so one set after the holder was created is still used;
      // with none set, clicks do nothing.
      slider.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getListener() != null) {
            getListener().onClick(v, getItem());
          }
        }
      });

      clearButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getListener() != null) {
            getListener().onClear(v, getItem());
          }
          // The slider closes after a clear even when no listener is registered.
          slider.close();
        }
      });
    }

    @Override
    public void bind(SignatureDetailsActivity.Data data) {
      // Reset first because row views are reused and may still be open from a previous item.
      slider.reset();
      if (data != null) {
        nameText.setText(data.getName());
        try {
          Rect visibleFrame = new Rect();
          // The thumbnail width follows the window's visible width, while the height is 64 dp
          // converted to pixels.
          itemView.getWindowVisibleDisplayFrame(visibleFrame);
          signatureIcon.setImageBitmap(data.loadBitmap(visibleFrame.width(), (int) DisplayUtils.dpToPx(64)));
          signatureIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
          // If loading fails, only the name is shown and the icon is cleared and hidden.
          AbaLog.Companion.e(TAG, "Could not load signature bitmap thumbnail.");
          signatureIcon.setImageBitmap(null);
          signatureIcon.setVisibility(View.GONE);
        }
      } else {
        resetData();
      }
      // The clear button is offered only for a real item; the placeholder row has nothing to
      // clear.
      slider.toggleChild(clearButton, data != null);
    }

    private void resetData() {
      nameText.setText(itemView.getContext().getString(R.string.no_signature));
      signatureIcon.setImageBitmap(null);
      signatureIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Listener for the user actions on an item inside this adapter.
   */
  public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<SignatureDetailsActivity.Data> {
    /**
     * Fired when the user clears the currently selected signature.
     *
     * @param view    the view
     * @param content the content
     */
    void onClear(View view, SignatureDetailsActivity.Data content);
  }
}
