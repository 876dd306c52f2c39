package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.List;

/**
 * Schema of a field: its type (a {@link ProcessInputVariable.Type} name) and how it is edited.
 */
public class ProcessDataFieldInfo implements Serializable
{
    public String                      ID;
    public String                      DisplayName;
    public String                      Type;
    public boolean                     Mandatory;
    public boolean                     Visible = true;
    public boolean                     ReadOnly;
    public boolean                     MultiLine;
    public boolean                     IsRadio;
    public boolean                     IsList;
    public List<ProcessDataRadioValue> RadioValues;
    public String                      SystemProcessAdd;
    public String                      SystemProcessEdit;

    /**
     * @return the name of the system process that adds a value, or null
     */
    public String getSystemProcessAdd()
    {
        return SystemProcessAdd;
    }

    /**
     * @return the name of the system process that edits the value, or null
     */
    public String getSystemProcessEdit()
    {
        return SystemProcessEdit;
    }
}
