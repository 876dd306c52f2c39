package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of a list inside another list: it does not scroll itself, so the outer list
 * scrolls and the inner one shows all its rows.
 */
public class NestedRecyclerLinearLayoutManager extends LinearLayoutManager {

    public NestedRecyclerLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
