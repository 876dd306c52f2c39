/*
 * Feeds a ViewPager2 with one fragment per scan page held in the activity's view model, rebuilding
 * the whole pager whenever that LiveData emits.
 */
package ch.abacus.docscan.ux.pager

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.ux.main.ScanActivity

class ScanPagerAdapter(
    val activity: ScanActivity
) : FragmentStateAdapter(activity) {
    init {
        activity.viewModel.scanPageLiveData.observe(activity, Observer { notifyDataSetChanged() })
    }

    fun getScanPages(): List<ScanPage> {
        // Before the LiveData holds a value, the pager shows zero pages.
        return activity.viewModel.scanPageLiveData.value ?: listOf()
    }

    override fun createFragment(position: Int): Fragment {
        // Passes both position and page id, so the fragment can load its own page.
        return ScanPageFragment.newInstance(position, getScanPages()[position].id)
    }

    override fun getItemCount(): Int = getScanPages().size
}
