/*
 * Maps an account to the text shown for it. A null name becomes an empty string.
 */
package ch.abacus.android.abaclik3.deepbox.account

import ch.abacus.android.abaclik2.data.AbaCliKAccount

private object AccountNameSelector : (AbaCliKAccount) -> CharSequence {
    override fun invoke(account: AbaCliKAccount) = account.name ?: ""
}
