package ch.abacus.android.abaclik2.activity.bewirtung;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * The adapter used in the spinner view displaying the hospitality details of an expense.
 */
public class BewirtungSpinnerAdapter extends ItemViewAdapter<Bewirtung> {

  public BewirtungSpinnerAdapter(Context context) {
    super(context, BewirtungViewHolder.class);
  }

  /**
   * Sets the listener for the hospitality related actions.
   */
  public void setActionListener(ItemActionListener listener) {
    setViewHolderListener(BewirtungViewHolder.class, listener);
  }

  @InjectContent(R.layout.bewirtung_spinner_row)
  public static class BewirtungViewHolder extends ButterKnifeItemViewHolder<Bewirtung, ItemActionListener> {
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.slider)
    LayerSliderLayout slider;
    @BindView(R.id.clear_button)
    IconButton clearButton;

    public BewirtungViewHolder(View itemView) {
      super(itemView);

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
          slider.close();
        }
      });
    }

    @Override
    public void bind(Bewirtung data) {
      slider.reset();
      if (data != null) {
        nameText.setText(data.getAttendee() + (data.getReason() != null && !data.getReason().isEmpty() ? " – " + data.getReason() : ""));
      } else {
        nameText.setText(R.string.no_bewirtung);
      }
      // The clear action is offered only while details are set.
      slider.toggleChild(clearButton, data != null);
    }
  }

  /**
   * Listener for the user actions on the hospitality details.
   */
  public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Bewirtung> {
    /**
     * Fired when the user clears the details.
     */
    void onClear(View view, Bewirtung content);
  }
}
