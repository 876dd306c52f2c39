/*
 * Tells Gson to leave out every ScanNGram value, plus four fields by name, wherever they appear,
 * both when writing and when reading.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanNGram

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class ScanPageExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipClass(clazz: Class<*>?): Boolean {
        return (clazz == ScanNGram::class.java)
    }

    /**
     * Fields match by name alone in any class, so a field with one of these names is dropped
     * everywhere.
     */
    override fun shouldSkipField(field: FieldAttributes): Boolean {
        return field.name == "sizeProbability" ||
                field.name == "lineSpatialRelationships" ||
                field.name == "imageData" ||
                field.name == "angle_offset"
    }
}
