/*
 * Small extensions for theme colors, location permission checks, one-line contact addresses,
 * calendar month and week dates, and date pickers. The calendar helpers work on a fresh copy and
 * leave the receiver unchanged.
 */
package ch.abacus.android.abaclik3.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.widget.DatePicker

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity

import ch.abacus.android.abaclik2.data.ContactAddress
import ch.abacus.docscan.util.emptyToNull

import java.util.Calendar

@ColorInt
fun Context.themeColor(@AttrRes attrColor: Int): Int {
    TypedValue().apply {
        theme.resolveAttribute(attrColor, this, true)
        return data
    }
}

// requests the missing location permissions if a request code is given
fun AppCompatActivity.hasLocationPermission(requestCode: Int? = null): Boolean {
    // Below API 23 permissions are granted at install, so true is returned without any checks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val permissionsToRequest = mutableListOf<String>()
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION)

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)

        if (permissionsToRequest.isNotEmpty()) {
            requestCode?.let {
                requestPermissions(permissionsToRequest.toTypedArray(), requestCode)
            }
            // False is returned even when a request was started; the result arrives later in the
            // activity's permission callback under the same code.
            return false
        }
    }
    return true
}

fun ContactAddress.formatAddress(): String? {
    val address = StringBuilder()
    val space = " "
    val comma = ", "

    // The line is built back to front by prepending: country CH, city Zurich, postal code 8000,
    // street Main and number 5 give "Main 5, 8000 Zurich, CH"; a street number without a street is
    // dropped.
    if (countryCode?.isNotBlank() == true) address.append(this.countryCode)
    if (city?.isNotBlank() == true) address.insert(0, this.city + comma)
    if (postalCode?.isNotBlank() == true) address.insert(0, this.postalCode + space)
    if (street?.isNotBlank() == true && streetNumber.isNullOrBlank()) address.insert(
        0,
        this.street + comma
    )
    if (street?.isNotBlank() == true && streetNumber?.isNotBlank() == true) address.insert(
        0,
        this.street + space + this.streetNumber + comma
    )

    return address.toString().emptyToNull()
}

fun Calendar.getNextSunday(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this.timeInMillis
    calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
    return calendar
}

fun Calendar.getLastDayOfMonth(): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this.timeInMillis
    // Jumping to day 1 before adding a month avoids clamping: from January 31 it goes to January
    // 1, then February 1, then January 31, while adding a month first would clamp to February 28
    // and yield February 27.
    calendar[Calendar.DAY_OF_MONTH] = 1
    calendar.add(Calendar.MONTH, 1)
    calendar.add(Calendar.DAY_OF_YEAR, -1)
    return calendar
}

fun DatePicker.setDateFromCalendar(calendar: Calendar) {
    this.updateDate(
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH],
        calendar[Calendar.DAY_OF_MONTH]
    )
}
