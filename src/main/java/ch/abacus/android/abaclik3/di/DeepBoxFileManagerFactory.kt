/*
 * Builds a DeepBoxFileManager for Koin, taking the Context from the resolving scope, so that scope
 * must be able to supply Context.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeepBoxFileManagerFactory : Function2<Scope, DefinitionParameters, DeepBoxFileManager> {
    override fun invoke(scope: Scope, params: DefinitionParameters): DeepBoxFileManager {
        return DeepBoxFileManager(scope.get(Context::class))
    }
}
