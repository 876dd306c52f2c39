/*
 * Binds an API row holder's text and icon fields to the row view's children by id on the UI thread
 * and clears them again on unbind.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

/**
 * Binds APIInfoViewHolder's views by id.
 */
public class APIListAdapter$APIInfoViewHolder_ViewBinding implements Unbinder {
  private APIListAdapter.APIInfoViewHolder target;

  /**
   * Each lookup throws when its id is missing or the view has another class. The quoted field name
   * appears in that error.
   */
  @UiThread
  public APIListAdapter$APIInfoViewHolder_ViewBinding(APIListAdapter.APIInfoViewHolder target, View source) {
    this.target = target;

    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.versionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'versionText'", TextView.class);
    target.urText = Utils.findRequiredViewAsType(source, R.id.url_text, "field 'urText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'descriptionText'", TextView.class);
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'statusIcon'", IconView.class);
  }

  /**
   * Clearing target first makes a second unbind throw instead of silently passing. Nulling the
   * fields drops the holder's references to the row's views. Subclasses overriding this must call
   * it.
   */
  @Override
  @CallSuper
  public void unbind() {
    APIListAdapter.APIInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.versionText = null;
    target.urText = null;
    target.titleText = null;
    target.descriptionText = null;
    target.statusIcon = null;
  }
}
