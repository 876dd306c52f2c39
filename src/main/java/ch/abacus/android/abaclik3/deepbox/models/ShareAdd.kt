/*
 * Groups one role id with mutable lists of email and user strings, all nullable.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class ShareAdd(
    val roleId: String?,
    val emails: ArrayList<String>?,
    val users: ArrayList<String>?,
)
