package ch.abacus.android.abaclik3.di

import ch.abacus.android.abainbox.activities.mydata.MyDataTimeout
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Supplies a Koin factory that creates a MyDataTimeout through its no-argument constructor,
 * leaving both the scope and the definition parameters unused.
 */
internal object MyDataTimeoutDefinition : Function2<Scope, DefinitionParameters, MyDataTimeout> {
    override operator fun invoke(scope: Scope, params: DefinitionParameters): MyDataTimeout =
            MyDataTimeout()
}
