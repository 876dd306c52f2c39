/*
 * Supplies an Account each time it is called, by asking Koin's root scope with the stored
 * qualifier and parameter factory.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.ComponentCallbacks
import ch.abacus.android.abaclik3.libs.helpers.Account
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the Account from Koin's root scope.
 */
class AccountLookup(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?): Function0<Account> {
    /**
     * Every call goes back to Koin, because nothing here keeps the result; the parameter factory
     * is passed on as it is and may be null.
     */
    override fun invoke(): Account =
        callbacks.getKoin().let { it._scopeRegistry.rootScope.get(Account::class, qualifier, parameters) }
}
