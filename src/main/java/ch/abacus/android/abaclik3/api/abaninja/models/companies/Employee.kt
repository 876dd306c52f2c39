/*
 * Immutable value for one employee and the EmployeeGroup entries it belongs to; data-class
 * equality compares all seven fields.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.companies

import java.util.ArrayList

/**
 * Only short_time_work_factor is non-null; it is an Int here, while EmployeeGroup holds a value of
 * the same name as nullable text.
 */
data class Employee (val uuid: String?,
                     val email: String?,
                     val first_name: String?,
                     val last_name : String?,
                     val employee_number: String?,
                     val employee_groups: ArrayList<EmployeeGroup>?,
                     val short_time_work_factor: Int
)
