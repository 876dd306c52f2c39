/*
 * Binds one document row of a dossier list, whose root is a LayerSliderLayout holding the
 * document's name, its size text and a share button. inflate creates dossier_document_item and
 * passes its root to bind. bind finds the three children by ID, throws naming the first missing
 * one, and exposes the root a second time as slider.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DossierDocumentItemBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonShare;

  @NonNull
  public final TextView dossierDocumentItemName;

  @NonNull
  public final TextView dossierDocumentItemSize;

  @NonNull
  public final LayerSliderLayout slider;

  private DossierDocumentItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonShare, @NonNull TextView dossierDocumentItemName,
      @NonNull TextView dossierDocumentItemSize, @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.buttonShare = buttonShare;
    this.dossierDocumentItemName = dossierDocumentItemName;
    this.dossierDocumentItemSize = dossierDocumentItemSize;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DossierDocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DossierDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the row root rather than the parent because attachToRoot is false. When
    // attachToParent is true the parent must be non-null.
    View root = inflater.inflate(R.layout.dossier_document_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DossierDocumentItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is button_share, then the name text, then the size text. If both texts are
    // absent, only the name is reported.
    missingId: {
      id = R.id.button_share;
      IconButton buttonShare = rootView.findViewById(id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.dossier_document_item_name;
      TextView dossierDocumentItemName = rootView.findViewById(id);
      if (dossierDocumentItemName == null) {
        break missingId;
      }

      id = R.id.dossier_document_item_size;
      TextView dossierDocumentItemSize = rootView.findViewById(id);
      if (dossierDocumentItemSize == null) {
        break missingId;
      }

      // A root that is not a LayerSliderLayout fails here with ClassCastException before the
      // constructor runs.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      return new DossierDocumentItemBinding((LayerSliderLayout) rootView, buttonShare,
          dossierDocumentItemName, dossierDocumentItemSize, slider);
    }
    // id keeps the ID whose lookup returned null, so the exception text identifies that view by
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
