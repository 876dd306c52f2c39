package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Zone;

import static org.koin.java.KoinJavaComponent.get;

public class ZoneMatcher {
    AccountMatcher accountMatcher = get(AccountMatcher.class);
    DataImportHelper dataImportHelper = get(DataImportHelper.class);

    /**
     * Both zones are expected to share number and deleted flag already, as ZoneLoader's query
     * ensures. Only account and remote id are compared here.
     */
    public boolean match(Zone x, Zone y) {
        if (!accountMatcher.match(x.getAccount(), y.getAccount())) {
            return false;
        }
        // NOTE: We ignore 'Number' as well, since we already know that it matches!
        return dataImportHelper.match(x.getRemoteId(), y.getRemoteId());
    }
}
