/*
 * Holds account, user, uuid and count values, each of them nullable.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaMeta(
    val account_id: Long?,
    val user_id: Long?,
    val uuid: Long?,
    val count: Int?,
)
