/*
 * Supplies VersionHistory to Koin by constructing a new instance on every invocation, without
 * reading anything from the scope or the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.base.VersionHistory

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VersionHistoryDefinition : Function2<Scope, DefinitionParameters, VersionHistory> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VersionHistory {
        return VersionHistory()
    }
}
