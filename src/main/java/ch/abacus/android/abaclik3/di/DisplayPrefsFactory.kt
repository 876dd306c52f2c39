/*
 * Builds DisplayPrefs for Koin with no dependencies; the scope and definition parameters are both
 * ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.display.DisplayPrefs

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DisplayPrefsFactory : Function2<Scope, DefinitionParameters, DisplayPrefs> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = DisplayPrefs()
}
