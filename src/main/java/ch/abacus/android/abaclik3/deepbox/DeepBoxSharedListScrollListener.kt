/*
 * Scroll listener that keeps RecyclerView.OnScrollListener's default no-op callbacks.
 */
package ch.abacus.android.abaclik3.deepbox

import androidx.recyclerview.widget.RecyclerView

class DeepBoxSharedListScrollListener internal constructor() : RecyclerView.OnScrollListener()
