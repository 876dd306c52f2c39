package ch.abacus.android.abaclik3.di

import ch.abacus.android.lib.https.IgnoreHttpsCertificateHackInstaller
import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller

/** The staging flavor: its server has no valid certificate. */
const val FLAVOR_SPONTE = "sponte"

/** Token the Ninja client authenticates with, taken from the build. */
var ABANINJA_SERVICE_TOKEN: String? = null

enum class AbaninjaProtocol { HTTP, HTTPS }

/**
 * Where the AbaNinja server is and which folder the flavor keeps its files in; set once when the
 * Account is created.
 */
object AbaninjaSettings {
    const val FOLDER_SUFFIX_BETA = "beta"
    const val FOLDER_SUFFIX_VENIA = "venia"

    var folderSuffix: String = FOLDER_SUFFIX_VENIA
    var protocol: AbaninjaProtocol = AbaninjaProtocol.HTTPS
    var prodServer: String? = null
}

/** Staging servers only: switches certificate and host name checks off for the whole process. */
fun setupSslAndCertificatesWorkaround() {
    IgnoreHttpsCertificateHackInstaller().install()
    IgnoreHttpsHostnameHackInstaller().install()
}
