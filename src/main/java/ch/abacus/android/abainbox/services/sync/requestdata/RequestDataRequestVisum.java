package ch.abacus.android.abainbox.services.sync.requestdata;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an invoice approval (visum); the senders of the request are told too.
 */
public class RequestDataRequestVisum extends RequestDataWithAttachments
{
    public List<String> senders = new ArrayList<>();
}
