package ch.abacus.android.abainbox.services.peng.data;

/**
 * An input variable of a process.
 */
public class ProcessInputVariable
{
    /**
     * Data types of process fields.
     */
    public enum Type
    {
        String,
        Date,
        Boolean,
        Integer,
        Long,
        Number
    }
}
