/*
 * This entry has type 4, and its constructor and update share one path. A row can therefore be
 * refreshed in place with a new name, record, path and count while the item object and its id 0
 * stay the same.
 */
package ch.abacus.android.abainbox.activities.ess;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;

/**
 * A section of the employee's data record, at {@link #path}, with the number of its entries.
 */
public class EssDataRecordItem extends EssItem
{
    public ProcessDataRecord dataRecord;
    public String            path;
    /**
     * The number of entries in the section, as given by the caller.
     */
    public long              itemCount;

    public EssDataRecordItem(String displayName, ProcessDataRecord dataRecord, String path, long itemCount)
    {
        super(0, displayName);
        update(displayName, dataRecord, path, itemCount);
    }

    /**
     * Replaces the display text too, not only the record data.
     */
    public void update(String displayName, ProcessDataRecord dataRecord, String path, long itemCount)
    {
        this.text = displayName;
        this.dataRecord = dataRecord;
        this.path = path;
        this.itemCount = itemCount;
    }

    @Override
    public int getTypeId()
    {
        return 4;
    }
}
