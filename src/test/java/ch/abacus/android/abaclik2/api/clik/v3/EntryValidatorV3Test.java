/*
 * Checks which enumeration constraints EntryValidatorV3.loadMergedSchema asks for on a trip
 * expense. A callback records each lookup as its type value and id and returns empty constraints.
 * The calls must be exactly a project lookup for "P-100" followed by a trip_expense_type lookup
 * for "TE-2".
 */
package ch.abacus.android.abaclik2.api.clik.v3;

import static org.junit.Assert.assertEquals;

import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TripExpense;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.impl.clik.v3.client_retrofit2.util.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The constraints a trip expense's schema is merged from: its expense type is a trip expense type. */
public class EntryValidatorV3Test {

    @Test
    public void tripExpenseTypeConstraintsAreLoaded() throws Exception {
        List<String> loaded = new ArrayList<>();
        TripExpense tripExpense = new TripExpense().expenseType("TE-2").project("P-100");
        tripExpense.type(EntryType.TRIP_EXPENSE);
        // The callback is the only source of constraints here, so the list it fills shows every
        // lookup in call order.
        new EntryValidatorV3().loadMergedSchema(tripExpense, new ApiUtils.ConstraintLoadCallback() {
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
}
