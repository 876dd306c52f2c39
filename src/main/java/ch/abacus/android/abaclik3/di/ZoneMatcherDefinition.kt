package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.ZoneMatcher
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that builds a ZoneMatcher with its no-argument constructor, ignoring the
 * scope and the definition parameters.
 */
internal object ZoneMatcherDefinition : Function2<Scope, DefinitionParameters, ZoneMatcher> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ZoneMatcher =
            ZoneMatcher()
}
