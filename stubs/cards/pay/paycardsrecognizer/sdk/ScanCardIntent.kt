// Stand-in for the PayCards recogniser's scan intent (cards.pay.paycardsrecognizer.sdk, not served;
// its scanner is native code): the intent names the SDK's scan action, which nothing here answers.
package cards.pay.paycardsrecognizer.sdk

import android.content.Context
import android.content.Intent

object ScanCardIntent {
    class Builder(private val context: Context?) {
        fun build() = Intent("cards.pay.paycardsrecognizer.sdk.SCAN_CARD")
    }
}
