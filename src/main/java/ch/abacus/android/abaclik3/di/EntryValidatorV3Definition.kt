package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.api.clik.v3.EntryValidatorV3
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * v3 Entries
 */
internal val EntryValidatorV3Definition: Scope.(parametersHolder: DefinitionParameters) -> ch.abacus.android.abaclik2.api.clik.v3.EntryValidatorV3 = {
    ch.abacus.android.abaclik2.api.clik.v3.EntryValidatorV3()
}
