/*
 * Gives Koin a definition function that builds an EnumeratorHelper around a DaoSession taken from
 * the same scope.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.EnumeratorHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Helper Definition for EnumeratorHelper
 */
internal object EnumeratorHelperDefinition : (Scope, DefinitionParameters) -> EnumeratorHelper {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EnumeratorHelper {
        // Resolving this fails if no DaoSession is bound in the scope, and the definition
        // parameters are never read.
        return EnumeratorHelper(scope.get<DaoSession>())
    }
}
