/*
 * Checks dotted paths with optional [n] indexes on a ProcessDataRecord parsed by Gson. A schema
 * path resolves to the schema even when an index is given. A values path returns every row of a
 * list without an index and only the selected row with one. Paths given to `Values.get` start
 * below the root ID.
 */
package ch.abacus.android.abainbox.services.peng.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * Paths into the employee's data record, as the ESS screens drill down.
 */
public class ProcessDataRecordTest {
    /**
     * Employee has one child schema, Child, a ToMany relation with a String field Name, and two
     * Child rows with the names Anna and Ben.
     */
    private static final String JSON = "{\"Schema\":{\"ID\":\"Employee\",\"ChildSchemas\":[{\"ID\":\"Child\",\"Relation\":{\"Type\":\"ToMany\"},"
            + "\"Fields\":[{\"ID\":\"Name\",\"Type\":\"String\"}]}]},"
            + "\"Values\":{\"ID\":\"Employee\",\"ChildValues\":[{\"ID\":\"Child\",\"Fields\":[{\"ID\":\"Name\",\"Value\":\"Anna\"}]},"
            + "{\"ID\":\"Child\",\"Fields\":[{\"ID\":\"Name\",\"Value\":\"Ben\"}]}]}}";

    @Test
    public void pathsSelectSchemasAndValues() {
        ProcessDataRecord record = new Gson().fromJson(JSON, ProcessDataRecord.class);
        // The index is ignored for schemas: "Employee.Child[1]" still gives the Child schema.
        assertEquals("ToMany", record.getSchema("Employee.Child[1]").Relation.Type);
        assertNull(record.getSchema("Employee.Parent"));
        assertEquals(2, record.getValues("Employee.Child").size());
        // Indexes are zero-based, so Child[1] is Ben's row.
        assertEquals("Ben", record.getValues("Employee.Child[1]").get(0).getField("Name").Value);
        assertEquals("Anna", record.Values.get("Child[0].Name"));
    }

    @Test
    public void theRowsOfANestedListAreThoseOfTheSelectedParent() {
        // The replaced text occurs only after Ben, so the Pet rows are added under the second
        // Child row only.
        ProcessDataRecord record = new Gson().fromJson(JSON.replace("\"Value\":\"Ben\"}]", "\"Value\":\"Ben\"}],"
                + "\"ChildValues\":[{\"ID\":\"Pet\",\"Fields\":[{\"ID\":\"Name\",\"Value\":\"Rex\"}]}]"), ProcessDataRecord.class);
        // Ben's row holds a single Pet row, so the path gives Rex whether or not it carries an
        // index.
        assertEquals("Rex", record.getValues("Employee.Child[1].Pet").get(0).getField("Name").Value);
        assertEquals("Rex", record.getValues("Employee.Child[1].Pet[0]").get(0).getField("Name").Value);
    }
}
