// Stand-in for the PayCards recogniser's result (cards.pay.paycardsrecognizer.sdk, not served): the
// card read by the scanner, handed back as a Parcelable extra.
package cards.pay.paycardsrecognizer.sdk

import android.os.Parcel
import android.os.Parcelable

class Card(val cardNumber: String, val cardHolderName: String?, val expirationDate: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardNumber); dest.writeString(cardHolderName); dest.writeString(expirationDate)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Card> {
        override fun createFromParcel(p: Parcel) = Card(p.readString()!!, p.readString(), p.readString())
        override fun newArray(size: Int) = arrayOfNulls<Card>(size)
    }
}
