/*
 * Builds the custom-field rows for a boolean and a string definition into a LinearLayout and
 * follows the shared value map through edits. populateView inflates one row per definition, and
 * each edit in those rows writes straight back into the map it was given. After each step the test
 * asks customPropertiesChanged and getValidationErrors about that same map.
 */
package ch.abacus.android.abaclik3.customfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import io.zerocopy.json.schema.JsonSchemaV7;
import java.io.Serializable;
import java.util.LinkedHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The custom fields of an expense: shown as views, edited into the item's values, checked on save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomFieldsManagerTest {

    @Test
    public void editsTheValuesAndReportsAMissingRequiredField() {
        // Themed with the app's activity theme so the field rows inflate as they would inside a
        // screen.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.activityTheme);
        LinearLayout holder = new LinearLayout(context);
        CustomFieldsManager manager = new CustomFieldsManager(LayoutInflater.from(context), holder);
        LinkedHashMap<String, PropertyDefinition<Serializable>> definitions = new LinkedHashMap<>();
        definitions.put("billed", new PropertyDefinition<>("billed", "Billed", JsonSchemaV7.Type.BOOLEAN, true));
        // String field with an extra 4; the checks below show four characters accepted and six
        // rejected.
        definitions.put("order", new PropertyDefinition<>("order", "Order", JsonSchemaV7.Type.STRING, false, 4));
        LinkedHashMap<String, Serializable> values = new LinkedHashMap<>();

        // The test relies on rows following the map's insertion order: child 0 is billed and child
        // 1 is order.
        manager.populateView(definitions, values);

        assertEquals(2, holder.getChildCount());
        // populateView fills in false for the unset boolean.
        assertEquals(false, values.get("billed"));
        // That written default is not counted as a change.
        assertFalse(manager.customPropertiesChanged(values));
        // Exactly one error before any input.
        assertEquals(1, manager.getValidationErrors(values).size());

        ((CompoundButton) holder.getChildAt(0).findViewById(R.id.sm_switch)).setChecked(true);
        ((EditText) holder.getChildAt(1).findViewById(R.id.tx_input_text)).setText("A-17");

        // The switch and the text field write into values as they change, with no separate save
        // call.
        assertEquals(true, values.get("billed"));
        assertEquals("A-17", values.get("order"));
        assertTrue(manager.customPropertiesChanged(values));
        assertTrue(manager.getValidationErrors(values).isEmpty());
        ((EditText) holder.getChildAt(1).findViewById(R.id.tx_input_text)).setText("A-1700");
        // Six characters give one error again.
        assertEquals(1, manager.getValidationErrors(values).size());
    }
}
