/*
 * Supplies Koin with an IgnoreHttpsHostnameHackInstaller created with no arguments.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.lib.https.IgnoreHttpsHostnameHackInstaller
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object IgnoreHttpsHostnameHackInstallerDefinition :
    Function2<Scope, DefinitionParameters, IgnoreHttpsHostnameHackInstaller> {
    /**
     * Nothing is taken from the scope, and the parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        IgnoreHttpsHostnameHackInstaller()

}
