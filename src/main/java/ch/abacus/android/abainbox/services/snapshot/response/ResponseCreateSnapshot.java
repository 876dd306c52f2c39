/*
 * Server answer to creating a snapshot: its snapshot string and the column descriptions that key
 * its records.
 */
package ch.abacus.android.abainbox.services.snapshot.response;

import ch.abacus.android.abainbox.services.snapshot.data.SnapshotField;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseCreateSnapshot extends BaseResponse
{
    public String              snapshot;
    public List<SnapshotField> fields = new ArrayList<>();
}
