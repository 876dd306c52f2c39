/*
 * Click handler that closes the product slider and then has the activity clear its product
 * selection.
 */
package ch.abacus.android.abaclik3.modules.activities

import android.view.View
import ch.abacus.android.abaclik2.databinding.ActivityDetailsActivityBinding

internal class ProductSliderCloseListener(
    private val binding: ActivityDetailsActivityBinding,
    private val activity: ActivityDetailsActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        binding.productSlider.close()
        activity.clearProduct()
    }
}
