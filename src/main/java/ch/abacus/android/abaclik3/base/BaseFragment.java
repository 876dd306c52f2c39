package ch.abacus.android.abaclik3.base;

import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Returns null before the fragment's view is created and after it is destroyed.
     */
    public View getMainView() {
        return getView();
    }

    /**
     * Hook for implementing views to refresh themselves.
     */
    public void refresh() {
    }

}
