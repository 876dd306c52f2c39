/*
 * Keeps app-specific account items in step with the Android system accounts of one account type,
 * and reports changes to registered listeners on the main thread. Subclasses map items to system
 * account names through abstract hooks, which updateOrCreateAccount uses to rename, update or
 * create the matching system account. Per-account runtime states and status lists are held in
 * concurrent maps keyed by system account name, and changes to them raise STATUS events. The
 * constructor registers an accounts-updated listener and a sync status observer through onCreate,
 * and close unregisters both.
 */
package ch.abacus.android.abaclik2.manager.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A base class for guided Account management.
 *
 * @param <AccountType> the type of the Account items managed alongside the system accounts
 */
public abstract class BasicAccountManager<AccountType> implements Closeable {
  private static final String TAG = BasicAccountManager.class.getName();

  public enum Event {
    CREATED, UPDATED, DELETED, STATUS
  }

  public enum RuntimeState {
    INACTIVE, PENDING, ACTIVE
  }

  public interface ChangeListener<AccountType> {
    void onChange(Event event, AccountType account);
  }

  /**
   * Adding the same listener twice has no effect and returns false. Iteration works on a snapshot,
   * so listeners may add or remove themselves during notification.
   */
  private final CopyOnWriteArraySet<ChangeListener<AccountType>> changeListeners = new CopyOnWriteArraySet<>();

  private Handler mainHandler;

  private Object syncStatusObserverHandle;
  private SyncStatusObserver syncStatusObserver;

  protected final AccountManager accountManager;
  protected final String accountType;

  public boolean addChangeListener(ChangeListener<AccountType> listener) {
    return changeListeners.add(listener);
  }

  public boolean removeChangeListener(ChangeListener<AccountType> listener) {
    return changeListeners.remove(listener);
  }
  /**
   * Posts one Runnable per listener, so callbacks run later on the main thread even when this is
   * called from a background thread. It depends on mainHandler having been set in onCreate.
   */
  protected void notifyChangeListeners(final Event event, final AccountType account) {
    for (final ChangeListener<AccountType> changeListener : changeListeners) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          changeListener.onChange(event, account);
        }
      });
    }
  }


  /**
   * Names with no entry count as INACTIVE.
   */
  private final Map<String, RuntimeState> accountStates;



  /**
   * Written on the main thread by setAccountStatuses, but cleared on the caller's thread by
   * clearAccountStatuses.
   */
  private final Map<String, List<Status>> accountStatuses;

  public BasicAccountManager(Context context, final String accountType){
    accountStates = new ConcurrentHashMap<>();
    accountStatuses = new ConcurrentHashMap<>();
    this.accountManager = AccountManager.get(context);
    this.accountType = accountType;
    // onCreate is overridable and runs here, before a subclass constructor body has run.
    onCreate();

  }

  public AccountManager getSystemAccountManager() {
    return this.accountManager;
  }

  protected void onCreate() {
    this.mainHandler = new Handler(Looper.getMainLooper());

    // A null handler delivers callbacks on the main thread, and false skips an immediate callback.
    // The counter goes up at most once per callback because of the break, and only when the list
    // holds an account of this type.
    accountManager.addOnAccountsUpdatedListener(this.onAccountsUpdateListener = new OnAccountsUpdateListener() {
      @Override
      public void onAccountsUpdated(Account[] accounts) {
        for (Account account : accounts) {
         if (accountType.equals(account.type)) {
            ++accountsModified;
            break;
          }
        }
      }
    }, null, false);

    // The observer is only created once, so a repeated onCreate registers the same instance again.
    // It raises STATUS with a null account, so listeners must accept null.
    if (this.syncStatusObserver == null) {
      this.syncStatusObserver = new SyncStatusObserver() {

        @Override
        public void onStatusChanged(int which) {
          notifyChangeListeners(Event.STATUS, null);

        }
      };
    }

    // register sync event listeners
    syncStatusObserverHandle = ContentResolver.addStatusChangeListener(
      ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING |
      ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, syncStatusObserver);
  }

  /**
   * Only the sync observer is removed here; close also removes the accounts listener.
   */
  protected void onDestroy() {
    if (this.syncStatusObserverHandle != null) {
      ContentResolver.removeStatusChangeListener(this.syncStatusObserverHandle);
      this.syncStatusObserverHandle = null;
    }
  }

  public Account[] getAllSystemAccounts() {
    return this.accountManager.getAccountsByType(this.accountType);
  }

  /**
   * Linear scan with an exact, case-sensitive match. A null name matches nothing and returns null.
   */
  public Account findSystemAccountByName(final String name) {
    for (Account account : this.accountManager.getAccountsByType(this.accountType)) {
      if (account.name.equals(name)) {
        return account;
      }
    }
    return null;
  }

  public Account getSystemAccountByName(final String name) throws AccountNotFoundException {
    final Account account = findSystemAccountByName(name);
    if (account == null) throw new AccountNotFoundException(name, "No such system account: " + name);
    return account;
  }

  public String getSystemAccountPassword(final Account account) {
    return this.accountManager.getPassword(account);
  }
  /**
   * On API 22 and later the Activity-taking removeAccount is used; on older levels the
   * three-argument form is used. Removal is asynchronous with no callback, yet the runtime state
   * is dropped at once, and any stored statuses stay.
   */
  public void removeSystemAccount(final Activity activity, final Account account) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      accountManager.removeAccount(account, activity, null, null);
    } else {
      accountManager.removeAccount(account, null, null);
    }
    accountStates.remove(account.name);
  }

  /**
   * Returns an {@link Account account} object, if any, for an Account item.
   *
   * @param accountItem the Account item for which to find the associated {@link Account account}.
   * @return the {@link Account account} associated with {@code accountItem}, or null if none.
   * @see #getSystemAccount(Object)
   */
  public Account findSystemAccount(final AccountType accountItem) {
    // Items without a system account name resolve to null without a lookup.
    final String currentAccountName = getCurrentSystemAccountName(accountItem);
    if (currentAccountName == null) return null;
     return findSystemAccountByName(currentAccountName);
  }

  /**
   * Like {@link #findSystemAccount(Object)}, but throws an {@link AccountNotFoundException} if
   * a matching system account cannot be found.
   *
   * @param accountItem the Account item for which to find the associated {@link Account account}.
   * @return the {@link Account account} associated with {@code accountItem}.
   * @throws AccountNotFoundException if no matching system account was found.
   */
  public Account getSystemAccount(final AccountType accountItem) throws AccountNotFoundException {
    final Account account = findSystemAccount(accountItem);
    if (account == null) throw new AccountNotFoundException(accountItem, "No such system account: " + getCurrentSystemAccountName(accountItem));
    return account;
}

  /**
   * Builds an Account from the name alone without checking that the system holds it. A null or
   * empty name gives null.
   */
  public Account toSystemAccount(final AccountType accountItem) {
    String accountName=getCurrentSystemAccountName(accountItem);
    if (!StringUtils.isNullOrEmpty(accountName)) {
      return new Account(accountName,accountType);
    }
    return null;
  }




  /**
   * Returns the Account item for a known AccountService name.
   *
   * @param accountName the name of the system account.
   * @return the Account item for {@code accountName}.
   * @throws AccountNotFoundException if {@code accountName} is blank or has no Account item.
   */
  public AccountType getBySystemAccountName(final String accountName) throws AccountNotFoundException {
    // Blank names are rejected before any load. A null item from the subclass becomes an
    // AccountNotFoundException.
    if (StringUtils.isNullOrBlank(accountName)) throw new AccountNotFoundException(accountName, "accountName cannot be blank");
    final AccountType accountItem = loadBySystemAccount(new Account(accountName, accountType));
    if (accountItem == null) throwNotFound(accountName);
    return accountItem;
  }

  public String getUserData(final Account account, final String key) {
    return this.accountManager.getUserData(account, key);
  }

  public void setUserData(final Account account, final String key, final String value) {
    this.accountManager.setUserData(account, key, value);
  }
  /**
   * A null password clears the stored password instead of setting one.
   */
  public void setSystemAccountPassword(final Account account, final String password) {
    if (password != null) {
      this.accountManager.setPassword(account, password);
    } else {
      this.accountManager.clearPassword(account);
    }
  }

  protected abstract AccountType loadBySystemAccount(final Account account);

  /**
   * Constructs a new Account item from a system Account.
   *
   * @param account The system Account for which to obtain an Account item.
   * @return an Account item for {@code account}
   */
  public AccountType loadAccount(final Account account) {
    // Accounts of another type are refused before the subclass sees them.
    if (!this.accountType.equals(account.type)) throw new IllegalArgumentException("Invalid account type '" + account.type + "', expected '" + accountType + "'");
    return loadBySystemAccount(account);
  }

  protected  abstract String getCurrentSystemAccountName(final AccountType accountItem);

  /**
   * Called with the newly derived name, which may be null, after the system account has been
   * resolved.
   */
  protected abstract void updateForSystemAccount(final AccountType accountItem, final String accountName);

  protected abstract String createSystemAccountName(final AccountType accountItem);

  public enum Result {CREATED, UPDATED, FAILED}

  /**
   * Worked case: the current name is "a" and the derived name is "b". On API 21 or later, "a" is
   * renamed, the password and user data go to "b", and the result is UPDATED. Before API 21, "a"
   * is removed, "b" is looked up, and if absent it is added, giving CREATED. If both names are
   * null, nothing is written and UPDATED is still returned.
   */
  protected Result updateOrCreateAccount(final Activity activity, final AccountType accountItem, final Bundle userData,
                                       final boolean passwordChanged, final String password){
    final String currentSystemAccountName = getCurrentSystemAccountName(accountItem);
    final String createSystemAccountName = createSystemAccountName(accountItem);

    Account account = null;
    // Without a password change, a newly created account is added with no password.
    final String updatePassword = passwordChanged ? password : null;

    // A null current name simply yields null here.
    final Account currentSystemAccount = findSystemAccountByName(currentSystemAccountName);
    if (currentSystemAccountName != null) {
      if (!currentSystemAccountName.equals(createSystemAccountName)) {
        if (currentSystemAccount != null) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            removeSystemAccount (activity, currentSystemAccount);
          } else {
            // The Account is built from the new name without waiting for the rename result.
            accountManager.renameAccount(currentSystemAccount, createSystemAccountName, null, null);
            account = new Account(createSystemAccountName, accountType);
          }
        }
      } else {
        // The names match, but this may be null if the system has no such account. It then falls
        // through to the creation branch below.
        account = currentSystemAccount;
      }
    }
    // Looks up the derived name when nothing was carried over, for example when there was no
    // current name or the old account was removed.
    if ((null == account) && (null != createSystemAccountName) && (!createSystemAccountName.equals(currentSystemAccountName))) {
      account = findSystemAccountByName(createSystemAccountName);
    }
    // The item receives the new name even when creation later fails.
    updateForSystemAccount(accountItem, createSystemAccountName);

    Result result;
    if (account != null) {
      if (passwordChanged) {
        accountManager.setPassword(account, updatePassword);
      }
      if (userData != null) {
        for (String key : userData.keySet()) {
          // Bundle.getString yields null for values that are not strings.
          accountManager.setUserData(account, key, userData.getString(key));
        }
      }
      result = Result.UPDATED;
    } else if(createSystemAccountName != null) {
      account = new Account(createSystemAccountName, accountType);
      // A false return is reported as FAILED, and the item keeps the new name.
      if (accountManager.addAccountExplicitly(account, updatePassword, userData)) {
        result = Result.CREATED;
      } else {
        result = Result.FAILED;
      }
    } else {
      result = Result.UPDATED;
    }

    // FAILED raises no event.
    switch (result) {
      case CREATED:
        notifyChangeListeners(Event.CREATED, accountItem);
        break;
      case UPDATED:
        notifyChangeListeners(Event.UPDATED, accountItem);
        break;
      default:
        break;
    }
    return result;
  }
  private OnAccountsUpdateListener onAccountsUpdateListener;

  private final long lastAccountsModified = 0;
  private long accountsModified = 1;


  /**
   * Returns the live map, not a copy.
   */
  public Map<String, List<Status>> getAccountStatuses() {
    return accountStatuses;
  }

  /**
   * A null state removes the entry. An event fires only on a real change, for example PENDING to
   * ACTIVE but not ACTIVE to ACTIVE. If the item cannot be found, the new state is still stored
   * and only the event is skipped.
   */
  public void setRuntimeStateBySystemAccountName(final String accountName,
                                                 RuntimeState newState) {
    if (accountName == null) return;
    final RuntimeState existingState = (newState != null) ? accountStates.put(accountName, newState) : accountStates.remove(accountName);
    if (newState != existingState) {
      try {
        final AccountType accountItem = getBySystemAccountName(accountName);
        notifyChangeListeners(Event.STATUS, accountItem);
      } catch (AccountNotFoundException anfe) {
        AbaLog.Companion.e(TAG, "missing account", anfe);
      }
    }
  }

  public RuntimeState getRuntimeStateBySystemAccountName(final String accountName) {
    final RuntimeState state = accountName != null ? accountStates.get(accountName) : null;
    // Names with no recorded state (and local accounts, which have no system account name) count as INACTIVE.
    return (state != null) ? state : RuntimeState.INACTIVE;
  }

  /**
   * A null name or null status is ignored.
   */
  public void setAccountStatus(final String accountName, final List<Status> status) {
    final Map<String, List<Status>> statusesMap = new ArrayMap<>(1);
    if ((accountName != null) && (status != null)) {
      statusesMap.put(accountName, status);
      setAccountStatuses(statusesMap);
    }
  }

  /**
   * The map update is posted, so getAccountStatuses may not show it right after the call. Statuses
   * for unknown accounts are stored but raise no event.
   */
  private void setAccountStatuses(final Map<String, List<Status>> statuses) {
    mainHandler.post(
      () -> {
        accountStatuses.putAll(statuses);
        for (final Map.Entry<String, List<Status>> statusEntry : statuses.entrySet()) {
          final String accountName = statusEntry.getKey();
          final AccountType accountItem;
          try {
            accountItem = getBySystemAccountName(accountName);
          }
          catch (AccountNotFoundException anfe) {
            anfe.printStackTrace();
            AbaLog.Companion.e(TAG, "missing account \"" + accountName + "\"");
            continue;
          }
          notifyChangeListeners(Event.STATUS, accountItem);
        }
      });
  }




  /**
   * The result is a new list holding every status whose type is not NO_ERROR. It is empty when the
   * name has no entry.
   */
  public Collection<Status> getAccountErrors(final AbaCliKAccount accountItem) {
    final List<Status> errors = new ArrayList<>();
    final List<Status> accountStatus = accountStatuses.get(accountItem.getName());
    if (accountStatus != null) {
      for (final Status status : accountStatus) {
        if (status.getType() != Status.Type.NO_ERROR) {
          errors.add(status);
        }
      }
    }
    return errors;
  }

  /**
   * Each list is emptied in place, which also empties any list a caller still holds. Every known
   * account is notified, then all keys are removed; all of this runs on the caller's thread.
   */
  public void clearAccountStatuses() {
    for (final Map.Entry<String, List<Status>> statusEntry : accountStatuses.entrySet()) {
      final List<Status> statuses = statusEntry.getValue();
      if (statuses != null) {
        statuses.clear();
      }
      final String accountName = statusEntry.getKey();
      final AccountType accountItem;
      try {
        accountItem = getBySystemAccountName(accountName);
      }
      catch (AccountNotFoundException anfe) {
        AbaLog.Companion.wtf(TAG, "missing account \"" + accountName + "\"");
        continue;
      }
      notifyChangeListeners(Event.STATUS, accountItem);
    }
    accountStatuses.clear();
  }



  /**
   * Unregisters both the sync observer and the accounts listener, so no further events arrive from
   * the system.
   */
  @Override
  public void close() {
    onDestroy();
    if (onAccountsUpdateListener != null) {
      this.accountManager.removeOnAccountsUpdatedListener(onAccountsUpdateListener);
       onAccountsUpdateListener = null;
    }
  }

  /**
   * Declared to throw so callers can use it as a statement in place of an inline throw.
   */
  private static void throwNotFound(String name) throws AccountNotFoundException {
    throw new AccountNotFoundException(name, "No such account: " + name);
  }
}
