/*
 * Binds ListActivity's view fields to views found by id under a root view, and clears them again
 * on unbind. The single-argument constructor uses the window's decor view as the root, and the
 * base binding handles the inherited fields first.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

import com.google.android.material.tabs.TabLayout;

public class ListActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private ListActivity target;

  public ListActivity_ViewBinding(ListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ListActivity_ViewBinding(ListActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws when its id is missing or its view has a different type, so the layout
    // must contain every one of these ids.
    target.instruction = Utils.findRequiredView(source, R.id.instruction, "field 'instruction'");
    target.instructionIcon = Utils.findRequiredViewAsType(source, R.id.instructionIcon, "field 'instructionIcon'", IconView.class);
    target.instructionText = Utils.findRequiredViewAsType(source, R.id.instructionText, "field 'instructionText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", TabLayout.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'hintText'", TextView.class);
    target.addNewItemForSearchQueryButton = Utils.findRequiredViewAsType(source, R.id.add_item_for_search_query_button, "field 'addNewItemForSearchQueryButton'", Button.class);
    target.collapsibleLayout = Utils.findRequiredViewAsType(source, R.id.collapsible_layout, "field 'collapsibleLayout'", ViewGroup.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshable_content, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.content_list, "field 'listView'", RecyclerView.class);
  }

  /**
   * May run only once: a second call throws because target is already null. The fields are cleared
   * before super.unbind, and ListActivity methods that check listView for null then do nothing.
   */
  @Override
  public void unbind() {
    ListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instruction = null;
    target.instructionIcon = null;
    target.instructionText = null;
    target.progressBar = null;
    target.menuLayout = null;
    target.hintText = null;
    target.addNewItemForSearchQueryButton = null;
    target.collapsibleLayout = null;
    target.swipeRefreshLayout = null;
    target.listView = null;

    super.unbind();
  }
}
