/*
 * Adapts a list of Action objects to an AdapterView. Each row is inflated from the given layout
 * and shows the action's label in its name_text view. The adapter also serves as the view's click
 * and long-click listener, and hands the tapped Action to an optional ItemActionListener. The list
 * starts empty and is replaced by reference through setDataByRef.
 */
package ch.abacus.android.abaclik2.activity.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.viewmodel.ItemActionListener;

import java.util.Collections;
import java.util.List;

/**
 * Actions as rows of a list view (their labels); taps go to the item action listener.
 */
public class ActionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final Context context;
    @LayoutRes
    private final int layout;
    /**
     * Starts as an empty list, so the view shows no rows until setDataByRef is called.
     */
    private List<Action> actions = Collections.emptyList();
    private ItemActionListener<Action> itemActionListener;

    public ActionListAdapter(Context context, @LayoutRes int layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * Shows the given list itself; the owner changes it and calls notifyDataSetChanged.
     */
    public void setDataByRef(List<Action> actions) {
        this.actions = actions;
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener<Action> itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Action getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the row's place in the list, not
        // the action itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. The layout must contain a TextView with id
        // name_text, or the setText call below has no view to work on.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        TextView nameText = view.findViewById(R.id.name_text);
        nameText.setText(getItem(position).getLabel(context));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemActionListener != null) {
            itemActionListener.onClick(view, getItem(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set this returns false, so the view treats the long press as unhandled;
        // otherwise the listener's answer decides.
        return itemActionListener != null && itemActionListener.onLongClick(view, getItem(position));
    }
}
