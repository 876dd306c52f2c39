/*
 * Holds the API path segment and connect, read and write timeout values, each 30000.
 */
package ch.abacus.android.abaclik3.api.abaninja

object AbaNinjaConfig {
    const val NINJA_API_PATH = "api/v1"
    const val NINJA_NETWORK_CALL_TIMEOUT_CONNECT = 30 * 1000
    const val NINJA_NETWORK_CALL_TIMEOUT_READ = 30 * 1000
    const val NINJA_NETWORK_CALL_TIMEOUT_WRITE = 30 * 1000
}
