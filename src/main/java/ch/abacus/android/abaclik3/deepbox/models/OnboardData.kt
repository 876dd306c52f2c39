/*
 * Groups six nullable strings with no defaults, so every constructor call must pass all six, even
 * if some are null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class OnboardData(
    val email: String?,
    val userId: String?,
    val firstname: String?,
    val lastname: String?,
    val deepBoxName: String?,
    val companyId: String?
)
