package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Schema of a data record node: its fields and the schemas of its children.
 */
public class ProcessDataSchema implements Serializable
{
    public String                     ID;
    public String                     DisplayName;
    public RelationInfo               Relation;
    public List<ProcessDataFieldInfo> Fields = new ArrayList<>();
    public List<ProcessDataSchema>    ChildSchemas;
    public String                     SystemProcessAdd;
    public String                     SystemProcessEdit;
    public List<String>               SystemProcessAdditionals;

    /**
     * How the node relates to its parent: "ToOne" or "ToMany".
     */
    public static class RelationInfo implements Serializable
    {
        public String Type;
    }

    public ProcessDataFieldInfo getField(String fieldID)
    {
        for (ProcessDataFieldInfo field : Fields)
        {
            if (field.ID.equals(fieldID))
            {
                return field;
            }
        }
        return null;
    }

    public int getChildSchemaCount()
    {
        return ChildSchemas == null ? 0 : ChildSchemas.size();
    }

    public String getSystemProcessAdd()
    {
        return SystemProcessAdd;
    }

    public String getSystemProcessEdit()
    {
        return SystemProcessEdit;
    }

    /**
     * @return the further system processes offered on this node, never null
     */
    public List<String> getSystemProcessAdditionals()
    {
        return SystemProcessAdditionals == null ? new ArrayList<String>() : SystemProcessAdditionals;
    }
}
