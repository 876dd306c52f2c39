package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that creates a ZoneTriggerMapper through its no-argument constructor,
 * leaving the scope and the definition parameters unused.
 */
internal object ZoneTriggerMapperDefinition : Function2<Scope, DefinitionParameters, ZoneTriggerMapper> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ZoneTriggerMapper =
            ZoneTriggerMapper()
}
