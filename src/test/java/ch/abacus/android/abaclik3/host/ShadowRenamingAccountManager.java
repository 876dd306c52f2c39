/*
 * Replaces AccountManager.renameAccount under Robolectric by rewriting the shadow's own state in
 * place. It walks every field declared on ShadowAccountManager by reflection. In the list field
 * named "accounts" it swaps the old Account for one with the new name and the same type, and it
 * re-keys every map holding the old account except "previousNames". The returned future is already
 * done and hands back the new account, so a caller blocking on getResult gets it at once. The
 * callback and handler arguments are not used.
 */
package ch.abacus.android.abaclik3.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Host side (Robolectric): {@link AccountManager#renameAccount}, which Robolectric's account manager lacks (the
 * real class asks the system's account service). The account keeps its password, user data and tokens under
 * the new name. Registered in robolectric.properties.
 */
@Implements(AccountManager.class)
public class ShadowRenamingAccountManager extends ShadowAccountManager {

    @Implementation
    @SuppressWarnings("unchecked")
    protected AccountManagerFuture<Account> renameAccount(Account account, String newName,
                                                          AccountManagerCallback<Account> callback, Handler handler) {
        // Same type, new name; the maps keyed by the old Account move their values to this key, so
        // password, user data and tokens follow it.
        final Account renamed = new Account(newName, account.type);
        try {
            for (Field field : ShadowAccountManager.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(this);
                if (value instanceof List && field.getName().equals("accounts")) {
                    List<Account> accounts = (List<Account>) value;
                    // The account must already be listed: indexOf gives -1 for an unknown account
                    // and set(-1, ...) then throws IndexOutOfBoundsException.
                    accounts.set(accounts.indexOf(account), renamed);
                } else if (value instanceof Map && !field.getName().equals("previousNames")) {
                    Map<Object, Object> map = (Map<Object, Object>) value;
                    // Removing and putting in one step moves the value to the new key; maps that
                    // never held the old account stay as they were.
                    if (map.containsKey(account)) map.put(renamed, map.remove(account));
                }
            }
        } catch (IllegalAccessException e) {
            // setAccessible(true) was called on each field first; the checked exception is wrapped
            // because the overridden signature cannot throw it.
            throw new IllegalStateException(e);
        }
        return new AccountManagerFuture<Account>() {
            public boolean cancel(boolean interrupt) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public Account getResult() { return renamed; }
            public Account getResult(long timeout, TimeUnit unit) { return renamed; }
        };
    }
}
