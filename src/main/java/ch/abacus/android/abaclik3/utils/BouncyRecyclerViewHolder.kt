package ch.abacus.android.abaclik3.utils

import androidx.viewbinding.ViewBinding

/**
 * A bouncy row built from a view binding; adapters cast [binding] back to the row's binding class.
 */
open class BouncyRecyclerViewHolder(val binding: ViewBinding) : BouncyRecyclerViewHolderBase(binding.root)
