/*
 * Koin definition that constructs a GodModeDetector from the BaseApplicationProperties found in
 * the scope. The lookup is by that base type, so the detector receives whatever definition is
 * bound to BaseApplicationProperties.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik3.base.GodModeDetector
import ch.abacus.android.lib.application.BaseApplicationProperties
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GodModeDetectorDefinition : Lambda<GodModeDetector>(2), Function2<Scope, DefinitionParameters, GodModeDetector> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GodModeDetector {
        return GodModeDetector(scope.get(clazz = BaseApplicationProperties::class, qualifier = null, parameters = null))
    }
}
