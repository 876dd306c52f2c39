package ch.abacus.docscan.model.metadata

import java.util.Date

/**
 * What is known about a page besides its text: device, time zone and locale ("de_CH", or "_CH" for
 * a country alone), when and where it was captured.
 */
class ScanPageMetaData {
    var deviceId: String? = null
    var timeZone: String? = null
    var localeCode: String? = null
    var captureDate: Date? = null
    var captureLocation: CaptureLocation? = null
    var receiptCapturedOnLocation: Boolean = false
    var invalidTime: Boolean = false
    var electronicTransaction: Boolean = false
}
