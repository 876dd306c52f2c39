package ch.abacus.android.abaclik2.activity.base.viewmodel;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.util.List;

/**
 * Loads the elements of a RecyclerView's adapter and hands them to the adapter, which is set on the
 * view if it is not there yet.
 */
public abstract class AsyncAdapterLoader<T> extends AsyncLoader<List<T>> {

    private final RecyclerView recyclerView;
    private final RecyclerViewAdapter<T, ?> adapter;

    public AsyncAdapterLoader(RecyclerView recyclerView, RecyclerViewAdapter<T, ?> adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onApplyResult(List<T> result) {
        adapter.setDataByRef(result);
        if (recyclerView != null && recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }
}
