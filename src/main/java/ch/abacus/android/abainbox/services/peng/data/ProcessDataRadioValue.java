package ch.abacus.android.abainbox.services.peng.data;

import java.io.Serializable;

/**
 * One choice of a radio (selection) field.
 */
public class ProcessDataRadioValue implements Serializable
{
    public String Value;
    public String DisplayName;

    @Override
    public String toString()
    {
        return DisplayName;
    }
}
