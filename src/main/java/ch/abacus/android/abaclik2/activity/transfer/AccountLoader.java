/*
 * Resolves an account from an import to a stored, non-deleted account by testing every such
 * account with AccountMatcher. findAccount returns null when none matches and throws a Warning
 * when several do; requireAccount also turns a missing match into a Warning. Its collaborators are
 * fetched from Koin when the loader is built.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import static org.koin.java.KoinJavaComponent.get;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the stored account an imported one stands for.
 */
public class AccountLoader {
    public DaoSession daoSession = get(DaoSession.class);
    AccountMapper accountMapper = get(AccountMapper.class);
    AccountMatcher accountMatcher = get(AccountMatcher.class);

    public AbaCliKAccount findAccount(AbaCliKAccount account) {
        List<AbaCliKAccount> matches = new ArrayList<>();
        // Loads all non-deleted accounts and matches them in memory, so the matching rules live
        // only in AccountMatcher.
        for (AbaCliKAccount candidate : daoSession.getAbaCliKAccountDao().queryBuilder()
                .where(AbaCliKAccountDao.Properties.Deleted.eq(false)).list()) {
            if (accountMatcher.match(candidate, account)) {
                matches.add(candidate);
            }
        }
        if (matches.size() > 1) {
            // Two or more matches are refused rather than picking one. The message describes the
            // imported account, and the resource text gets its name.
            throw new Warning(String.format("Found %d candidates for %s", matches.size(), accountMapper.describe(account)),
                    R.string.warning_message_ambiguous_account, account.getName());
        }
        return matches.isEmpty() ? null : matches.get(0);
    }

    public AbaCliKAccount requireAccount(AbaCliKAccount account) {
        AbaCliKAccount match = findAccount(account);
        if (match == null) {
            throw new Warning("Missing " + accountMapper.describe(account), R.string.warning_message_missing_account, account.getName());
        }
        return match;
    }
}
