/*
 * Supplies the ESS pager's tabs: a "my data" tab when data browsing is allowed and a documents tab
 * when the dossier is allowed, each receiving the account name as the "AccountName" argument.
 * Fragments are created on first request and cached by position.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.base.BaseFragment;

public class EssPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A single Bundle holds the account name and is shared by every fragment this adapter creates.
     */
    private final Bundle arguments = new Bundle();

    private final EssActivity activity;
    private final boolean canBrowseData;
    private final boolean canBrowseDossier;

    /**
     * Has two slots because there are at most two tabs, and getItem fills them lazily.
     */
    private final BaseFragment[] fragments = new BaseFragment[2];

    public EssPagerAdapter(EssActivity activity, boolean canBrowseData, boolean canBrowseDossier) {
        super(activity.getSupportFragmentManager());

        this.activity = activity;
        this.canBrowseData = canBrowseData;
        this.canBrowseDossier = canBrowseDossier;

        arguments.putString("AccountName", activity.getAccount().getName());
    }

    @Override
    public int getCount() {
        // The tab count is 0, 1 or 2, so positions run from 0 to count-1.
        return (canBrowseData ? 1 : 0) + (canBrowseDossier ? 1 : 0);
    }

    @Override
    public BaseFragment getItem(int position) {
        final BaseFragment existingFragment = fragments[position];
        if (existingFragment != null) {
            return existingFragment;
        } else {
            final BaseFragment fragment;
            // Without data browsing the documents tab takes the first position
            switch (position) {
                case 0:
                    if (canBrowseData) {
                        fragment = new EssFragmentMyData();
                        fragment.setArguments(arguments);
                        return fragments[position] = fragment;
                    }
                case 1:
                    if (canBrowseDossier) {
                        fragment = new EssFragmentDocuments();
                        fragment.setArguments(arguments);
                        return fragments[position] = fragment;
                    }
                default:
                    // Reached only for a position with no matching tab, such as position 1 when
                    // only one flag is set.
                    throw new AssertionError();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same fall-through as getItem, so the titles stay in the same order as the
        // fragments.
        switch (position) {
            case 0:
                if (canBrowseData) {
                    return activity.getString(R.string.tab_my_data);
                }
            case 1:
                if (canBrowseDossier) {
                    return activity.getString(R.string.tab_documents);
                }
            default:
                throw new AssertionError();
        }
    }

}
