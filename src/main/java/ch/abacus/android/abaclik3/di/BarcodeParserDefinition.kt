/*
 * Supplies a Koin factory that builds a BarcodeParser through its no-argument constructor,
 * ignoring both the scope and the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.barcode.BarcodeParser
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BarcodeParserDefinition : Function2<Scope, DefinitionParameters, BarcodeParser> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): BarcodeParser =
            BarcodeParser()
}
