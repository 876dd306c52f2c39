/*
 * Builds a PaymentMediumManager for Koin from three dependencies resolved in the same scope, so
 * each must be resolvable there first.
 */
package ch.abacus.android.abaclik3.di

import android.content.Context

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.manager.EnumeratorHelper
import ch.abacus.android.abaclik2.manager.PaymentMediumManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaymentMediumManagerFactory : Function2<Scope, DefinitionParameters, PaymentMediumManager> {
    /**
     * The Context, DaoSession and EnumeratorHelper are passed in this order, which must match the
     * constructor's parameter order.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = PaymentMediumManager(scope.get(Context::class),
        scope.get(DaoSession::class), scope.get(EnumeratorHelper::class))
}
