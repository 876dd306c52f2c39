/*
 * Turns each update of a resource holding locally stored DeepBox files into view changes on the
 * owning activity. On success it builds a fresh offline-files adapter, toggles the list and empty
 * views by item count, hides loading and error views, and shows or hides the upload button. On
 * error the resource goes to the activity's error text, and other statuses change nothing.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.View

import androidx.lifecycle.Observer

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status

class OfflineFilesObserver (
    internal val activity: DeepBoxActivity
) : Observer<Resource<ArrayList<LocalDeepBoxFile>>> {

    override fun onChanged(t: Resource<ArrayList<LocalDeepBoxFile>>?) {
        // A null update returns early and leaves every view as it was.
        if (t == null) return
        when (t.status) {
            Status.SUCCESS -> {
                t.data?.let {

                    println("*** offline file size: ${it.size}")

                    // A new adapter replaces the old one on each success, so the list shows only
                    // the latest data; it starts empty and is filled by setNewList.
                    val adapter = DeepBoxAdapterOfflineFiles(ArrayList(), activity.binding.emptyView, activity)
                    adapter.setNewList(it)
                    activity.binding.recyclerView.adapter = adapter
                    // When the adapter reports zero items, the list is hidden and the empty view
                    // shown; with one or more items it is the reverse.
                    activity.binding.recyclerView.visibility = if (adapter.itemCount <= 0) View.GONE else View.VISIBLE
                    activity.binding.emptyView.visibility = if (adapter.itemCount <= 0) View.VISIBLE else View.GONE
                    activity.binding.loadingIndicator.visibility = View.GONE
                    activity.binding.errorView.visibility = View.GONE
                    // The refresh button copies the error view's visibility, so it is hidden as
                    // well.
                    activity.binding.errorViewRefresh.visibility = activity.binding.errorView.visibility

                    // The upload button is only shown and wired for a non-empty list; an empty
                    // list hides it and removes its listener.
                    if (it.isNotEmpty()) {
                        activity.findViewById<View>(R.id.fabUploadOfflineFiles)
                            .apply {
                                visibility = View.VISIBLE
                                // The listener receives this observer and the whole resource, not
                                // just the file list.
                                setOnClickListener(
                                    DeepBoxOfflineFilesClickListener(
                                        this@OfflineFilesObserver,
                                        t
                                    )
                                )
                            }
                    } else {
                        activity.findViewById<View>(R.id.fabUploadOfflineFiles)
                            .apply {
                                visibility = View.GONE
                                setOnClickListener(null)
                            }
                    }

                    // The list size is passed on, so three offline files give 3.
                    activity.updateItemSizeTextView(it.size)
                }
            }
            Status.ERROR -> {
                activity.setErrorText(t)
            }
            else -> {
                // nothing to do
            }
        }
    }
}
