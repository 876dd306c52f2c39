/*
 * A BaseAdapter over a list of beans for list views and spinners. getView inflates the layout only
 * when no view is recycled and hands each view, with its bean and position, to the subclass's
 * mapView. The drop-down uses the same path.
 */
package ch.abacus.android.lib.viewmodel.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A list and spinner adapter that inflates one layout per bean and lets mapView fill it.
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final Class<T> beanClass;
    @LayoutRes
    protected final int layout;
    private List<T> data = new ArrayList<>();

    public BeanListAdapter(Context context, Class<T> beanClass, @LayoutRes int layout) {
        this.context = context;
        this.beanClass = beanClass;
        this.layout = layout;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list so getCount and getBean never see null; a given list is kept
        // by reference.
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getBean(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow a bean when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows its old bean, so mapView must set every part of it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        mapView(convertView, getBean(position), position);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and mapping as the closed spinner.
        return getView(position, convertView, parent);
    }

    protected abstract void mapView(View view, T bean, int position);
}
