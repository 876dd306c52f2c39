package ch.abacus.android.abainbox.util;

/**
 * Base of the server's answers: "ok" or an error code in {@link #result}.
 */
public class BaseResponse
{
    public String result;
}
