/*
 * Server answer to starting a device process: an id, a status text, the last error and the process
 * output.
 */
package ch.abacus.android.abainbox.services.peng.response;

import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.util.BaseResponse;

public class ResponseStartDeviceProcess extends BaseResponse
{
    public String              id;
    public String              status;
    public String              last_error;
    public DeviceProcessOutput output;
}
