/*
 * Checks EntryValidatorV4 on two points. loadMergedSchema on a trip expense must ask the callback
 * for a project constraint for "P-100" and then a trip_expense_type constraint for "TE-2", in that
 * order. getPropertyTranslation must give null for a property when passed null as its second
 * argument. Robolectric supplies the application context the translation lookup takes.
 */
package ch.abacus.android.abaclik2.api.clik.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v4.client_retrofit2.util.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The constraints a trip expense's schema is merged from: its expense type is a trip expense type. A property
 * the server names no label for has no translation, so the forms keep their own hints.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryValidatorV4Test {

    @Test
    public void tripExpenseTypeConstraintsAreLoaded() throws Exception {
        List<String> loaded = new ArrayList<>();
        TripExpense tripExpense = new TripExpense().expenseType("TE-2").project("P-100");
        tripExpense.type(EntryType.TRIP_EXPENSE);
        // The callback records each lookup as its type value and id and returns empty constraints,
        // so the list shows every lookup in call order.
        new EntryValidatorV4().loadMergedSchema(tripExpense, new ApiUtils.ConstraintLoadCallback() {
            @Override
            public EnumeratorConstraints loadConstraints(EnumerationType type, String id) {
                loaded.add(type.getValue() + " " + id);
                return new EnumeratorConstraints();
            }

            @Override
            public UserFieldDefinition loadUserFieldDefinition(String id) {
                // No user field definitions are served, so the merge must manage without them.
                return null;
            }
        });
        assertEquals(List.of("project P-100", "trip_expense_type TE-2"), loaded);
    }

    @Test
    public void aPropertyWithNoLabelHasNoTranslation() {
        // With null passed where the labels would be, "quantity" gets no translation at all rather
        // than a fallback text.
        assertNull(EntryValidatorV4.getPropertyTranslation(RuntimeEnvironment.getApplication(), null, "quantity"));
    }
}
