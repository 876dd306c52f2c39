/*
 * Gson type token giving the generic type of an account list.
 */
package ch.abacus.android.abaclik3.deepbox.account

import ch.abacus.android.abaclik2.data.AbaCliKAccount

import com.google.gson.reflect.TypeToken

internal class AccountListTypeToken : TypeToken<List<AbaCliKAccount>>()
