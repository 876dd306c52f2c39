/*
 * Record for one employee group; all four fields may be null, and the short-time work factor is
 * text.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.companies

data class EmployeeGroup (val id: String?,
                          val uuid: String?,
                          val name: String?,
                          val short_time_work_factor: String?
)
