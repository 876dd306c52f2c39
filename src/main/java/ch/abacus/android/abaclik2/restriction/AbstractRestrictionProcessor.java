/*
 * Creates accounts from managed restrictions. apply reads the accounts map from Restrictions,
 * takes the list under "*" and then the list under "android_id", and hands each account to the
 * account manager unless a matching account is already present. An existing account matches if it
 * has the same AmID and remote ID or the same user-defined name, and both checks go through the
 * account manager. The mapper turns the restricted account into the entity that is created.
 */
package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;
import ch.abacus.android.abaclik2.restriction.dto.Restrictions;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract base implementation of {@link RestrictionProcessor} using an account source to process
 * the account restrictions applied in {@link Restrictions}.
 */
public abstract class AbstractRestrictionProcessor implements RestrictionProcessor
{
    private final static String TAG = RestrictionProcessorV21.class.getName();

    private final AbaCliKAccountManager accountManager;
    private final RestrictedAccountMapper restrictedAccountMapper;

    protected AbstractRestrictionProcessor(final AbaCliKAccountManager accountManager, final RestrictedAccountMapper restrictedAccountMapper)
    {
        this.accountManager = accountManager;
        this.restrictedAccountMapper = restrictedAccountMapper;
    }

    @Override
    public void apply(Restrictions restrictions)
    {
        // A missing accounts map means there is nothing to apply.
        HashMap accountsByKey = restrictions.accounts;
        if (accountsByKey == null) {
            return;
        }

        // Only these two keys are read, in this order; any other keys in the map are ignored, and
        // a key with no list is skipped.
        for (String key : new String[] {
                "*",
                "android_id"
        }) {
            List<RestrictedAccount> accounts = (List<RestrictedAccount>) accountsByKey.get(key);
            if (accounts == null) {
                continue;
            }

            for (RestrictedAccount account : accounts) {
                // Because of short-circuit evaluation, the name lookup runs only when no account
                // with the same AmID and remote ID was found; either match skips the account.
                if (!existsAccount(account) && !existsAccountName(account)) {
                    AbaLog.Companion.i(TAG, String.format("Applying account '%s'", account.name));

                    accountManager.updateOrCreateAccount(null,
                            restrictedAccountMapper.makeEntity(account),
                            AbaCliKAccount.AuthType.USER_PASSWORD,
                            true,
                            account.userPassword,
                            null);
                }
            }
        }
    }

    private boolean existsAccount(RestrictedAccount account)
    {
        // Any account with this AmID and remote ID counts as a match, whatever its name.
        List<AbaCliKAccount> skyAccounts = accountManager.loadByAmIdAndRemoteUserId(account.amid, account.remoteId);
        boolean existsAccount = !skyAccounts.isEmpty();
        if (existsAccount) {
            AbaLog.Companion.i(TAG, String.format("Skipping account; another account with AmID '%s' and remote ID '%s' exists.",
                    account.amid,
                    account.remoteId));
        }
        return existsAccount;
    }

    private boolean existsAccountName(RestrictedAccount account)
    {
        boolean existsAccount = !accountManager.loadByUserDefinedName(account.name).isEmpty();
        if (existsAccount) {
            AbaLog.Companion.i(TAG, String.format("Skipping account; another account with name '%s' exists.",
                    account.name));
        }
        return existsAccount;
    }
}
