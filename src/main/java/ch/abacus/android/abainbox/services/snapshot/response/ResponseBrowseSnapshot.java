/*
 * Server answer with a page of snapshot records, each a map of values keyed by column.
 */
package ch.abacus.android.abainbox.services.snapshot.response;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseBrowseSnapshot extends BaseResponse
{
    public List<Map<String, Object>> records = new ArrayList<>();
}
