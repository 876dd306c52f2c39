/*
 * Koin definition that builds an OfflineBanner for the Activity given as first parameter, using
 * that Activity's offline_banner view and the expenses accent color.
 */
package ch.abacus.android.abaclik3.di

import android.app.Activity
import android.view.View
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.OfflineBanner
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The Activity's layout must already contain R.id.offline_banner at resolution time.
 */
internal val OfflineBannerDefinition: (Scope, DefinitionParameters) -> OfflineBanner

    get() = { _, params ->
        val activity = params.component1<Activity>()
        val offlineBannerView = activity.findViewById<View>(R.id.offline_banner)
        OfflineBanner(activity, offlineBannerView, R.color.expenses_accent)
    }
