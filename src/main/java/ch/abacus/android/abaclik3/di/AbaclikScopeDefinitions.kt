/*
 * When applied to a scope DSL block, registers the timesheet and in-out manager factories as
 * scoped definitions, giving one instance per scope.
 */
package ch.abacus.android.abaclik3.di

import org.koin.dsl.ScopeDSL

internal object AbaclikScopeDefinitions : (ScopeDSL) -> Unit {
  override fun invoke(scope: ScopeDSL) {
    with(scope) {
      scoped(definition = TimesheetManagerFactory)
      scoped(definition = InOutManagerFactory)
    }
  }
}
