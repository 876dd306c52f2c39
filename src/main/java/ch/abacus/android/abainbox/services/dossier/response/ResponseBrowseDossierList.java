/*
 * Server answer listing the employee's dossiers by storage id and name; items starts as an empty
 * list.
 */
package ch.abacus.android.abainbox.services.dossier.response;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseBrowseDossierList extends BaseResponse
{
    public List<Item> items = new ArrayList<>();

    /**
     * A dossier of the employee.
     */
    public static class Item
    {
        public String storageId;
        public String name;
    }
}
