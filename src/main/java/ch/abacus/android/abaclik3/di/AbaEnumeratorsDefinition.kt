/*
 * Koin definition that builds an AbaEnumerators from the EnumeratorType resolved in the scope,
 * ignoring any parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The getter returns a new lambda on each access.
 */
internal val AbaEnumeratorsDefinition: (Scope, DefinitionParameters) -> AbaEnumerators

    get() = { scope, _ ->
        val type = scope.get<AbaEnumerators.EnumeratorType>()
        AbaEnumerators(type)
    }
