/*
 * Converts the QUANTITY default from an enumerator's entry schema into a scaled Long, using the
 * constraints built by the injected PropertyConstraintManager.
 */
package ch.abacus.android.abaclik3.libs.helpers.propertyConstraints

import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.data.Unit
import org.koin.core.KoinComponent
import org.koin.core.inject

object PropertyConstraintsHelper : KoinComponent {

    private val propertyConstraintManager by inject<PropertyConstraintManager>()

    /**
     * Returns null when no positive default exists. H multiplies by 3,600,000, MIN by 60,000 and D
     * by 86,400,000 in Float math, so 1.5 with H gives 5,400,000. KM, CURRENCY, null and other
     * types multiply the Float's text form by 100 as a BigDecimal, so 12.34 gives 1234 and any
     * remaining fraction is cut off.
     */
    fun getDefaultQuantity(enumerator: Enumerator, unitType: Unit.Type?): Long? {
        propertyConstraintManager.getPropertyConstraints(enumerator)[PropertyConstraintManager.Property.QUANTITY]
            ?.defaultValue
            ?.toFloat()
            ?.takeIf { it > 0 }
            ?.let { defaultAmount ->
                return when (unitType) {
                    Unit.Type.H -> (defaultAmount * 60 * 60 * 1000).toLong()
                    Unit.Type.MIN -> (defaultAmount * 60 * 1000).toLong()
                    Unit.Type.D -> (defaultAmount * 24 * 60 * 60 * 1000).toLong()
                    Unit.Type.KM -> (defaultAmount.toString().toBigDecimal() * 100.toBigDecimal()).toLong()
                    Unit.Type.CURRENCY -> (defaultAmount.toString().toBigDecimal() * 100.toBigDecimal()).toLong()
                    else -> (defaultAmount.toString().toBigDecimal() * 100.toBigDecimal()).toLong()
                }
            }

        return null
    }

}
