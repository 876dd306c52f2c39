/*
 * Supplies a Koin factory that builds a DataImportHelper with no arguments; neither the scope nor
 * the definition parameters it receives are used.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.DataImportHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DataImportHelperDefinition : Function2<Scope, DefinitionParameters, DataImportHelper> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): DataImportHelper =
            DataImportHelper()
}
