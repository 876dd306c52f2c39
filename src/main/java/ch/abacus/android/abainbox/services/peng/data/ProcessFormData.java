package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of a process step, by field name.
 */
public class ProcessFormData implements Serializable
{
    public Map<String, ProcessFormDataElement> form1 = new LinkedHashMap<>();
}
