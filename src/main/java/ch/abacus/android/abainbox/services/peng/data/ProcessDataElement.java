package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;

/**
 * One field value of a data record, in the server's text format.
 */
public class ProcessDataElement implements Serializable
{
    public String ID;
    public String Type;
    public String Value;
}
