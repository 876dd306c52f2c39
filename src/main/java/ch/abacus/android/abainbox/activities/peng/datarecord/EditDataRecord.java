package ch.abacus.android.abainbox.activities.peng.datarecord;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * User interface description of an "EditDataRecord" step: a title, a text and the fields to edit
 * with their current values.
 */
public class EditDataRecord
{
    public String     Title;
    public String     Text;
    public DataRecord DataRecord;

    public static class DataRecord
    {
        public List<ProcessDataFieldInfo> Fields = new ArrayList<>();
        public List<ProcessDataElement>   Values = new ArrayList<>();
    }
}
