/*
 * Holds the device details that SDDebugInfo writes with Gson as the Device.json entry of its zip.
 * Product name and platform are filled from the context and build data on construction, while the
 * other fields start as null or empty maps, and Gson leaves the null fields out by default.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context

class SDDebugDeviceInfo(context: Context) {
    var productName: String = SDDebugInfo.productName(context)
    var productPlatform: String = SDDebugInfo.platform
    var usedMemory: String? = null
    var freeDiskSpace: String? = null
    var batteryLevel: Int? = null
    var batteryState: String? = null
    var localeDecimalSeparator: String? = null
    var localeThousandSeparator: String? = null
    var localeCurrencyCode: String? = null
    var localeLanguageCode: String? = null
    var deviceName: String? = null
    var environments: Map<String, String> = mapOf()
    var authorisations: Map<String, String> = mapOf()
}
