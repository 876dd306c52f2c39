/*
 * Plain holder for one property's schema-derived rules: its Constraint level, a constant or
 * default value, and optional length and numeric bounds.
 */
package ch.abacus.android.abaclik3.libs.helpers.propertyConstraints

class PropertyConstraint {

    var constraint: Constraint = Constraint.UNSPECIFIED
    var constant: Boolean = false
    var constantValue: String? = null
    var defaultValue: String? = null
    var minLength: Int? = null
    var maxLength: Int? = null
    var minimum: Int? = null
    var maximum: Int? = null

    enum class Constraint {
        UNSPECIFIED, NONE, OPTIONAL, MANDATORY
    }

}
