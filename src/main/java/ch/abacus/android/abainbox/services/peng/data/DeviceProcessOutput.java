package ch.abacus.android.abainbox.services.peng.data;

/**
 * Output of a device process.
 */
public class DeviceProcessOutput
{
    public ProcessDataRecord datarecord;
}
