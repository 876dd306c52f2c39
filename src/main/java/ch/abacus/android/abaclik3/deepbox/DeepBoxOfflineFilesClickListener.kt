/*
 * Click listener that signals the DeepBox view model that offline files should be uploaded.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.View
import ch.abacus.android.abaclik3.deepbox.network.Resource

internal class DeepBoxOfflineFilesClickListener(
    private val observer: OfflineFilesObserver,
    private val resource: Resource<*>
) : View.OnClickListener {

    override fun onClick(view: View?) {
        observer.activity.viewModel.apply {
            // postValue may be called from any thread; observers receive true later on the main
            // thread.
            offlineFilesToUploadLiveData.postValue(true)
        }
    }
}
