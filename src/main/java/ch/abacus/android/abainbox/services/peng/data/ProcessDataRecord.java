package ch.abacus.android.abainbox.services.peng.data;

import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Queue;

/**
 * A data record of the process engine: a tree of values and the schema that describes it. Paths
 * name nodes from the root by their IDs, separated by dots ("Employee.Address[1].Street"); a
 * selector in brackets picks one of several children of that name.
 */
public class ProcessDataRecord implements Serializable
{
    public ProcessDataSchema Schema;
    public ProcessDataValues Values;

    /**
     * @return the schema of the node at the path (selectors do not matter), or null
     */
    public ProcessDataSchema getSchema(String path)
    {
        Queue<String> elements = ProcessDataUtil.parsePath(ProcessDataUtil.removeSelectorsFromPath(path));
        if (Schema == null || elements.isEmpty() || !elements.remove().equals(Schema.ID))
        {
            return null;
        }
        ProcessDataSchema current = Schema;
        while (!elements.isEmpty())
        {
            String id = elements.remove();
            ProcessDataSchema next = null;
            for (int i = 0; i < current.getChildSchemaCount(); i++)
            {
                if (id.equals(current.ChildSchemas.get(i).ID))
                {
                    next = current.ChildSchemas.get(i);
                }
            }
            if (next == null)
            {
                return null;
            }
            current = next;
        }
        return current;
    }

    /**
     * @return the value nodes at the path, which starts with the root's ID
     */
    public List<ProcessDataValues> getValues(String path)
    {
        int dot = path.indexOf('.');
        return Values.getValues(dot < 0 ? path : path.substring(dot + 1));
    }
}
