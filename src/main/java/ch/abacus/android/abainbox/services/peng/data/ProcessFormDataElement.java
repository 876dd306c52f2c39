package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a form sent to the process engine.
 */
public class ProcessFormDataElement implements Serializable
{
    public List<String> processEngineValues = new ArrayList<>();
    public boolean      isList;
    public String       dataType;
}
