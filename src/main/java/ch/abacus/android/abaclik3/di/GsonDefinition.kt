package ch.abacus.android.abaclik3.di

import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Provides the shared Gson instance held by ApplicationModule
 */
internal object GsonDefinition : (Scope, DefinitionParameters) -> Gson {
    /**
     * Every call returns the same ApplicationModule.GSON instance, so all consumers share it.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Gson {
        return ApplicationModule.GSON
    }
}
