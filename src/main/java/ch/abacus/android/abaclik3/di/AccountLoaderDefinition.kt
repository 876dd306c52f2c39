/*
 * Koin definition that returns a newly constructed AccountLoader. It takes no dependencies from
 * the scope and ignores the definition parameters it is handed.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.AccountLoader
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AccountLoaderDefinition : Lambda<AccountLoader>(2), Function2<Scope, DefinitionParameters, AccountLoader> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountLoader {
        return AccountLoader()
    }
}
