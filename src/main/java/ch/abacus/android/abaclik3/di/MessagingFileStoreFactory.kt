/*
 * Builds a MessagingFileStore for Koin, taking the Context from the resolving scope; the
 * definition parameters are not used.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import ch.abacus.android.abainbox.store.MessagingFileStore

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessagingFileStoreFactory : Function2<Scope, DefinitionParameters, MessagingFileStore> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = MessagingFileStore(scope.get(Context::class))
}
