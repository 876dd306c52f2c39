/*
 * populateView rebuilds holder's rows from the definitions, fills in missing values, and wires
 * each widget to write into the same values map the caller passed. It then keeps a snapshot of
 * that map. customPropertiesChanged and getValidationErrors check a map against the definitions
 * from the last populateView, so they belong after it and expect the map that was populated.
 */
package ch.abacus.android.abaclik3.customfields

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.widget.doAfterTextChanged
import ch.abacus.abaclik3.databinding.CustomfieldsBooleanItemBinding
import ch.abacus.abaclik3.databinding.CustomfieldsDropdownBinding
import ch.abacus.abaclik3.databinding.CustomfieldsStringItemBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition
import io.zerocopy.json.schema.JsonSchemaV7
import io.zerocopy.json.validator.SchemaViolation
import java.io.Serializable

/**
 * Shows the user-defined fields of an item in [holder] and writes what the user enters straight
 * into the item's custom properties: a switch for booleans, a drop-down for enumerations and a
 * text field for the rest.
 */
class CustomFieldsManager(private val inflater: LayoutInflater, private val holder: ViewGroup) {

    /**
     * This stays empty until populateView runs, so both checks find nothing before then.
     */
    private var definitions: Map<String, PropertyDefinition<Serializable>> = emptyMap()
    /**
     * The snapshot is taken after defaults are filled in, so a default alone never counts as a
     * change.
     */
    private var shownValues: Map<String, Serializable?> = emptyMap()

    fun populateView(properties: LinkedHashMap<String, PropertyDefinition<Serializable>>?, values: LinkedHashMap<String, Serializable>) {
        // Clearing first keeps repeated calls from stacking rows.
        holder.removeAllViews()
        definitions = properties ?: emptyMap()
        for (definition in definitions.values) {
            // Every defined field gets a value, so the item lists all of its fields.
            if (values[definition.name] == null) {
                // A missing value takes the definition's default. Without one, a boolean gets
                // false and anything else gets "", so a new boolean field shows its switch off.
                values[definition.name] = definition.defaultValue ?: if (definition.type == JsonSchemaV7.Type.BOOLEAN) false else ""
            }
            val enumeration = definition.enumeration
            when {
                // The boolean test comes first, so a boolean field gets a switch even when it has
                // an enumeration.
                definition.type == JsonSchemaV7.Type.BOOLEAN -> CustomfieldsBooleanItemBinding.inflate(inflater, holder, true).smSwitch.apply {
                    text = definition.label
                    // Comparing with true shows any non-Boolean value as unchecked.
                    isChecked = values[definition.name] == true
                    setOnCheckedChangeListener { _, checked -> values[definition.name] = checked }
                }
                !enumeration.isNullOrEmpty() -> CustomfieldsDropdownBinding.inflate(inflater, holder, true).apply {
                    txInputLayout.hint = definition.label
                    val options = enumeration.map { it.toString() }
                    autoInputText.setAdapter(ArrayAdapter(inflater.context, R.layout.customfields_dropdown_item, options))
                    // Passing false sets the text without filtering, so showing the stored value
                    // does not open the option list.
                    autoInputText.setText(values[definition.name]?.toString() ?: "", false)
                    // The chosen option is stored as its string, so an enumeration of numbers
                    // stores "2" and not 2.
                    autoInputText.setOnItemClickListener { _, _, position, _ -> values[definition.name] = options[position] }
                }
                else -> CustomfieldsStringItemBinding.inflate(inflater, holder, true).apply {
                    txInputLayout.hint = definition.label
                    txInputText.setText(values[definition.name]?.toString() ?: "")
                    // The value updates on every edit, converted by toValue.
                    txInputText.doAfterTextChanged { values[definition.name] = toValue(definition, it?.toString() ?: "") }
                }
            }
        }
        // The copy freezes what was shown, while later edits keep changing the caller's map.
        shownValues = HashMap(values)
    }

    /**
     * True when a field was changed since [populateView].
     */
    fun customPropertiesChanged(values: LinkedHashMap<String, Serializable>): Boolean =
        definitions.keys.any { values[it] != shownValues[it] }

    /**
     * A field that may not be null must be filled in, and text may not be longer than its
     * definition allows.
     */
    fun getValidationErrors(values: LinkedHashMap<String, Serializable>): ArrayList<SchemaViolation> {
        val errors = ArrayList<SchemaViolation>()
        val context = inflater.context
        for (definition in definitions.values) {
            val value = values[definition.name]
            val maxLength = definition.maxLength
            // A false switch passes this test because "false" is not blank. Each field yields at
            // most one error, with the required error taking precedence.
            if (!definition.nullable && (value == null || value.toString().isBlank())) {
                errors.add(SchemaViolation(listOf(definition.name), JsonSchemaV7.Rule.REQUIRED, null)
                    .nonLocalizedMessage(context.getString(R.string.customfield_required, definition.label)))
            } else if (maxLength != null && value is String && value.length > maxLength) {
                // The length limit applies only to String values, so text that toValue turned into
                // a number is not measured.
                errors.add(SchemaViolation(listOf(definition.name), JsonSchemaV7.Rule.MAX_LENGTH, null)
                    .nonLocalizedMessage(context.getString(R.string.customfield_too_long, definition.label, maxLength)))
            }
        }
        return errors
    }

    private fun toValue(definition: PropertyDefinition<Serializable>, text: String): Serializable = when (definition.type) {
        // Text that does not parse stays text: "42" becomes 42L, but "12a" and "" remain strings.
        JsonSchemaV7.Type.INTEGER -> text.toLongOrNull() ?: text
        // Rounds half up to the definition's scale; with a scale of 2, "2.345" becomes 2.35.
        JsonSchemaV7.Type.NUMBER -> text.toBigDecimalOrNull()?.setScale(definition.scale, java.math.RoundingMode.HALF_UP) ?: text
        else -> text
    }
}
