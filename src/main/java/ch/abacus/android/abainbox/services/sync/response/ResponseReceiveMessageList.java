/*
 * Response carrying a list of messaging items; the list starts empty rather than null.
 */
package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseReceiveMessageList extends BaseResponse
{
    public List<MessagingItem> items = new ArrayList<>();
}
