/*
 * Gives Gson the full generic type List<AccountItem>, so a JSON array can be read as that list.
 */
package ch.abacus.android.abaclik3.libs.ui

import ch.abacus.android.abaclik3.libs.data.AccountItem
import com.google.gson.reflect.TypeToken

class AccountListTypeToken: TypeToken<List<AccountItem>>()
