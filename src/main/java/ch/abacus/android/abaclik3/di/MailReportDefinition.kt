/*
 * Koin definition that returns a new MailReport built with no arguments. It reads nothing from the
 * scope and ignores the definition parameters.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.activity.item.tasks.MailReport
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MailReportDefinition : Lambda<MailReport>(2), Function2<Scope, DefinitionParameters, MailReport> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MailReport {
        return MailReport()
    }
}
