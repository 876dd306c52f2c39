/*
 * Response carrying a list of process instances; the list starts empty, so a response built
 * without items holds no null list.
 */
package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseListOwnedProcesses extends BaseResponse
{
    public List<ProcessInstanceItem> items = new ArrayList<>();
}
