package ch.abacus.android.abainbox.activities.peng.datarecord;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Paths into a data record: node IDs separated by dots, each optionally followed by a selector in
 * brackets that picks one of several children of that ID by position ("Employee.Child[1].Name").
 */
public class ProcessDataUtil
{
    public static Queue<String> parsePath(String path)
    {
        Queue<String> elements = new LinkedList<>();
        if (path != null && !path.isEmpty())
        {
            for (String element : path.split("\\."))
            {
                elements.add(element);
            }
        }
        return elements;
    }

    public static boolean hasSelectorInPathElement(String element)
    {
        return element != null && element.indexOf('[') >= 0 && element.endsWith("]");
    }

    public static boolean hasSelectorInPath(String path)
    {
        return path != null && path.indexOf('[') >= 0;
    }

    public static String removeSelectorsFromPath(String path)
    {
        return path == null ? null : path.replaceAll("\\[[^\\]]*\\]", "");
    }

    public static String getLastPathElement(String path)
    {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * @return the path without its last element; a path of one element is its own parent
     */
    public static String getParentPath(String path)
    {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(0, dot);
    }

    /**
     * The child the path element names: with a selector the one at that position among the
     * children of that ID, else the first. Null if there is none.
     */
    public static ProcessDataValues selectChildValues(ProcessDataValues values, String element)
    {
        if (values == null)
        {
            return null;
        }
        int index = 0;
        String id = element;
        if (hasSelectorInPathElement(element))
        {
            int open = element.indexOf('[');
            id = element.substring(0, open);
            index = Integer.parseInt(element.substring(open + 1, element.length() - 1).trim());
        }
        List<ProcessDataValues> children = values.getChildValues(id);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }
}
