/*
 * Builds a PaymentMediumLoader for Koin with no dependencies, so the scope and definition
 * parameters are both ignored.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaymentMediumLoaderFactory : Function2<Scope, DefinitionParameters, PaymentMediumLoader> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = PaymentMediumLoader()
}
