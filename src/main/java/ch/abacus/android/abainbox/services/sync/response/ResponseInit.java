package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.Map;

/**
 * Answer to the init request: "granted" and the new session, or an error in {@link #result}.
 */
public class ResponseInit extends BaseResponse
{
    public String              session;
    public String              userid;
    public Map<String, Object> features;
    public Map<String, Object> selfService;
}
