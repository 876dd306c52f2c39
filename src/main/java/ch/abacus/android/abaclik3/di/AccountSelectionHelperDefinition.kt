/*
 * Provides an AccountSelectionHelper to the Koin container through its no-argument constructor.
 * The scope and parameters passed to invoke are unused, so the definition depends on nothing else.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AccountSelectionHelperDefinition : Lambda<AccountSelectionHelper>(2), Function2<Scope, DefinitionParameters, AccountSelectionHelper> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountSelectionHelper {
        return AccountSelectionHelper()
    }
}
