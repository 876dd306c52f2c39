package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the account manager from the root scope of the component's Koin instance
internal val accountManagerOf = { component: KoinComponent,
                                  qualifier: Qualifier?,
                                  parameters: ParametersDefinition? ->
    {
        // This yields a function, not the manager. The lookup in the root scope runs anew on each
        // invocation and ignores any narrower scope.
        component.getKoin()._scopeRegistry.rootScope.get<AbaCliKAccountManager>(
            AbaCliKAccountManager::class,
            qualifier,
            parameters
        )
    }
}
