package ch.abacus.docscan.ux.main

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the ScanActivityViewModel from the intent that started the scan screen.
 */
class ScanActivityViewModelFactory(private val intent: Intent) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ScanActivityViewModel(intent) as T
}
