/*
 * Pairs a result with a Status so one value can describe success, loading or failure. The error
 * factory is the only one that sets message and errorStringId; success and loading leave both
 * null, and all three keep any data given.
 */
package ch.abacus.android.abaclik3.deepbox.network

import ch.abacus.android.abaclik3.deepbox.network.Status.ERROR
import ch.abacus.android.abaclik3.deepbox.network.Status.LOADING
import ch.abacus.android.abaclik3.deepbox.network.Status.SUCCESS

data class Resource<out T>(val status: Status, val data: T?, val message: String?, val errorStringId: Int? = null) {

    companion object {

        fun <T> success(data: T?): Resource<T> {
            return Resource(SUCCESS, data, null)
        }

        fun <T> error(data: T?, message: String?, errorStringID:Int? = null): Resource<T> {
            return Resource(ERROR, data, message, errorStringID)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(LOADING, data, null)
        }
    }
}
