/*
 * Updating loads the field definitions for an account, item type and entry schemas, carries over
 * the values of fields that remain, and rebuilds one row per field. getValue overlays what the
 * rows hold on the stored map, and applyValue pushes a map into the rows. Each row kind converts
 * between its widget and a Serializable: a checkbox gives a Boolean, a spinner gives the chosen
 * value, and a text field gives a String, or a BigDecimal for numeric fields.
 */
package ch.abacus.android.abaclik2.activity.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.databinding.ItemPropertyBooleanBinding;
import ch.abacus.android.abaclik2.databinding.ItemPropertyEnumeratorBinding;
import ch.abacus.android.abaclik2.databinding.ItemPropertyStringBinding;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;

import io.zerocopy.json.schema.JsonSchemaV7;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

/**
 * The user fields of an item form: one row per field the entry schemas of the chosen project,
 * type and work package define (text, number, yes/no or a choice), holding the values by field
 * name.
 */
public class ItemPropertyComponentAdapter extends ComponentAdapter<ViewGroup, Map<String, Serializable>> {

    /**
     * Taken from Koin when the adapter is created.
     */
    private final ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    /**
     * Field definitions by name, in the loader's order. This order is the row order.
     */
    private Map<String, PropertyDefinition<Serializable>> definitions = new LinkedHashMap<>();
    /**
     * Rows now shown, keyed by field name. rebuild refills it.
     */
    private final Map<String, Row> rows = new LinkedHashMap<>();
    /**
     * The last stored or applied values. getValue lays the rows' current contents over them.
     */
    private Map<String, Serializable> values = new LinkedHashMap<>();

    public ItemPropertyComponentAdapter(ViewGroup component) {
        super(component);
    }

    /**
     * The type an item property of the given value class is stored with.
     */
    public static ItemProperty.Type getType(Class<?> valueClass) {
        // Boolean maps to BOOLEAN. Any Number subclass, such as BigDecimal or Integer, maps to
        // DECIMAL. Every other class, String included, maps to STRING.
        if (Boolean.class.isAssignableFrom(valueClass)) {
            return ItemProperty.Type.BOOLEAN;
        } else if (Number.class.isAssignableFrom(valueClass)) {
            return ItemProperty.Type.DECIMAL;
        }
        return ItemProperty.Type.STRING;
    }

    /**
     * Shows the user fields for the activity form's account, project, activity type and work
     * package.
     */
    public void updateProperties(FormData data, boolean notify) {
        // The activity type is the schema specific to this form.
        update(data.account, Item.Type.ACTIVITY, notify, data.project, data.activityType, data.workPackage);
    }

    /**
     * Shows the user fields for the expense form's account, project, expense type and work
     * package.
     */
    public void updateProperties(ch.abacus.android.abaclik2.activity.expense.FormData data, boolean notify) {
        // Same as above, with the expense type in place of the activity type.
        update(data.account, Item.Type.EXPENSE, notify, data.project, data.expenseType, data.workPackage);
    }

    private void update(AbaCliKAccount account, Item.Type type, boolean notify, Enumerator... entrySchemas) {
        // The current values are read before rebuild clears the rows, or whatever was typed would
        // be lost.
        Map<String, Serializable> current = getValue();
        // Without an account no definitions load, so all rows go away and the component is hidden.
        Map<String, PropertyDefinition<Serializable>> loaded = account != null
                ? itemManager.loadUserFieldPropertyDefinitions(account, type, new ArrayList<>(Arrays.asList(entrySchemas)))
                : null;
        definitions = loaded != null ? loaded : new LinkedHashMap<>();
        values = new LinkedHashMap<>();
        for (PropertyDefinition<Serializable> definition : definitions.values()) {
            // containsKey keeps a field's value even when it is null, so a cleared field does not
            // fall back to its default. For example, a kept "hours" field keeps 2.5, while a new
            // field starts at definition.defaultValue. Values of fields that are no longer defined
            // are dropped.
            Serializable value = current.containsKey(definition.name) ? current.get(definition.name) : definition.defaultValue;
            values.put(definition.name, value);
        }
        // Rows are rebuilt inside runQuietly. Only afterwards, and only when notify is set, is a
        // single change reported.
        runQuietly(this::rebuild);
        if (notify) {
            notifyValueChangedOnce();
        }
    }

    @Override
    public Map<String, Serializable> getValue() {
        // A new map is built on each call, so callers can change it freely. A row's content wins
        // over the stored value for the same name.
        Map<String, Serializable> result = new LinkedHashMap<>(values);
        for (Map.Entry<String, Row> row : rows.entrySet()) {
            result.put(row.getKey(), row.getValue().read());
        }
        return result;
    }

    @Override
    protected void applyValue(Map<String, Serializable> value) {
        // The map is copied, and null means no values. A row whose name has no entry gets
        // write(null): it is unchecked, set to the first choice, or cleared.
        values = value != null ? new LinkedHashMap<>(value) : new LinkedHashMap<>();
        for (Map.Entry<String, Row> row : rows.entrySet()) {
            row.getValue().write(values.get(row.getKey()));
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // Each row's root view follows the editable state.
        super.setEditable(editable);
        for (Row row : rows.values()) {
            row.view.setEnabled(editable);
        }
    }

    /**
     * Rows are built from definitions and values, so those must be set before calling this.
     */
    private void rebuild() {
        component.removeAllViews();
        rows.clear();
        LayoutInflater inflater = LayoutInflater.from(component.getContext());
        for (PropertyDefinition<Serializable> definition : definitions.values()) {
            Row row;
            // The boolean type is checked first, so a boolean field with an enumeration still gets
            // a checkbox. Numbers without an enumeration get a text row.
            if (definition.type == JsonSchemaV7.Type.BOOLEAN) {
                row = new BooleanRow(ItemPropertyBooleanBinding.inflate(inflater, component, false), definition);
            } else if (definition.enumeration != null) {
                row = new ChoiceRow(ItemPropertyEnumeratorBinding.inflate(inflater, component, false), definition);
            } else {
                row = new TextRow(ItemPropertyStringBinding.inflate(inflater, component, false), definition);
            }
            // Each row is filled and enabled before it is added.
            row.write(values.get(definition.name));
            row.view.setEnabled(isEditable());
            component.addView(row.view);
            rows.put(definition.name, row);
        }
        // With no fields the whole block is hidden.
        component.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds a row's root view, with a read and write that convert between the widget and the
     * field's value.
     */
    private abstract class Row {
        final View view;

        Row(View view) {
            this.view = view;
        }

        abstract Serializable read();

        abstract void write(Serializable value);
    }

    private class BooleanRow extends Row {
        private final ItemPropertyBooleanBinding binding;

        BooleanRow(ItemPropertyBooleanBinding binding, PropertyDefinition<Serializable> definition) {
            super(binding.getRoot());
            this.binding = binding;
            binding.valueView.setText(definition.label);
            // Each toggle reports a change.
            binding.valueView.setOnCheckedChangeListener((button, checked) -> notifyValueChangedOnce());
        }

        @Override
        Serializable read() {
            // Always a Boolean, never null.
            return binding.valueView.isChecked();
        }

        @Override
        void write(Serializable value) {
            // Boolean.TRUE or the string "true" checks the box. Anything else, null included,
            // unchecks it.
            binding.valueView.setChecked(Boolean.TRUE.equals(value) || "true".equals(value));
        }
    }

    private class ChoiceRow extends Row {
        private final ItemPropertyEnumeratorBinding binding;
        private final List<LabelledEnumerator> choices = new ArrayList<>();

        ChoiceRow(ItemPropertyEnumeratorBinding binding, PropertyDefinition<Serializable> definition) {
            super(binding.getRoot());
            this.binding = binding;
            binding.inputLayout.setHint(definition.label);
            // A nullable field gets an "unassigned" entry at index 0 whose value is null.
            if (definition.nullable) {
                choices.add(new LabelledEnumerator(component.getContext().getString(R.string.value_unassigned), null));
            }
            for (Object choice : definition.enumeration) {
                // Plain entries are labelled with String.valueOf: 3 shows "3" and keeps 3 as its
                // value. An entry that is not Serializable throws ClassCastException.
                choices.add(choice instanceof LabelledEnumerator ? (LabelledEnumerator) choice
                        : new LabelledEnumerator(String.valueOf(choice), (Serializable) choice));
            }
            binding.valueView.setAdapter(new ArrayAdapter<>(component.getContext(), android.R.layout.simple_spinner_dropdown_item, choices));
            binding.valueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection reports a change.
                    notifyValueChangedOnce();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @Override
        Serializable read() {
            int position = binding.valueView.getSelectedItemPosition();
            // With nothing selected (position -1), the value is null.
            return position >= 0 && position < choices.size() ? choices.get(position).value : null;
        }

        @Override
        void write(Serializable value) {
            // The probe has no label, so it only matches when LabelledEnumerator equality
            // disregards the label. No match (-1) selects the first choice, which for nullable
            // fields is the unassigned entry.
            int position = choices.indexOf(new LabelledEnumerator(null, value));
            binding.valueView.setSelection(Math.max(position, 0));
        }
    }

    private class TextRow extends Row {
        private final ItemPropertyStringBinding binding;
        private final boolean numeric;

        TextRow(ItemPropertyStringBinding binding, PropertyDefinition<Serializable> definition) {
            super(binding.getRoot());
            this.binding = binding;
            // Both the NUMBER and INTEGER schema types count as numeric.
            this.numeric = definition.type == JsonSchemaV7.Type.NUMBER || definition.type == JsonSchemaV7.Type.INTEGER;
            binding.textInputLayout.setHint(definition.label);
            if (numeric) {
                // The keyboard allows decimals and a sign.
                binding.valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            binding.valueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit reports a change.
                    notifyValueChangedOnce();
                }
            });
        }

        @Override
        Serializable read() {
            // Blank or whitespace-only text reads as null.
            String text = binding.valueView.getText() != null ? binding.valueView.getText().toString().trim() : "";
            if (text.isEmpty()) {
                return null;
            }
            if (numeric) {
                try {
                    // "12.50" gives 12.50. "1,5" does not parse and comes back as the string
                    // "1,5".
                    return new BigDecimal(text);
                } catch (NumberFormatException e) {
                    // Left as text; the form's validation reports it.
                    return text;
                }
            }
            return text;
        }

        @Override
        void write(Serializable value) {
            // toPlainString avoids exponent notation, so 1E+3 shows as "1000". A null value clears
            // the field.
            binding.valueView.setText(value != null ? (value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString()) : null);
        }
    }
}
