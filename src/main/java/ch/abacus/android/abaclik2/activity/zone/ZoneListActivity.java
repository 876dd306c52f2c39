/*
 * Shows a searchable list of zones, either for one account named by an intent extra or for all
 * accounts grouped by account name. onCreate builds the adapter and routes its row actions to
 * status changes, deletion or the details screen. createLoader queries the local database for each
 * search text and hands the rows to the adapter, and createRemoteRefreshTask builds one geozone
 * enumeration sync request per syncable account. The account id extra decides at once whether rows
 * are grouped, how the query filters and which account a newly added zone gets.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Displays the zones, optionally restricted to a single account.
 */
public class ZoneListActivity extends ListActivity<Zone> {

  private static final String TAG = ZoneListActivity.class.getName();

  /**
   * Both keys start with the class name, so they stay apart from extras meant for other screens;
   * the long id restricts the list, the name is shown as the app bar caption.
   */
  public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
  public static final String EXTRA_ACCOUNT_NAME = TAG + ":accountName";

  @BindView(R.id.app_bar_caption)
  TextView appBarCaption;

  /**
   * Looked up from Koin when the activity object is constructed, before onCreate runs.
   */
  public ZoneManager zoneManager = KoinJavaComponent.get(ZoneManager.class);
  public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

  private ZoneListAdapter adapter;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Grouping by account only makes sense for the unrestricted list: a missing extra yields the
    // default -1, so doGroup is true, while an id such as 7 gives false.
    final boolean doGroup = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1) == -1;
    adapter = new ZoneListAdapter(this, doGroup);
    adapter.setItemActionListener(new ZoneListAdapter.Listener() {
      @Override
      public void onClick(final View itemView, final Zone item) {
        itemClicked(itemView, item);
      }

      @Override
      public void onDeactivate(final Zone item) {
        // After changing the enable state the list is reloaded so the row is bound again with its
        // new state.
        zoneManager.setStatus(item, false);
        ZoneListActivity.this.refresh();
      }

      @Override
      public void onDelete(final Zone item) {
        ZoneListActivity.this.onDeleteItem(item);
      }

      @Override
      public void onEdit(final View itemView, final Zone item) {
        ZoneListActivity.this.onEditItem(itemView, item);
      }

      @Override
      public void onActivate(final Zone item) {
        zoneManager.setStatus(item, true);
        ZoneListActivity.this.refresh();
      }
    });
    // The adapter is created here rather than in a field initializer because the grouping choice
    // depends on the launching intent.
    setListContent(adapter, null);
  }


  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onAddNewItem(final String userQuery) {
    final Intent intent = ZoneDetailsActivity.getCreateIntent(this);
    // The current search text prefills the new zone's name, so a search that finds nothing can
    // become the new zone.
    intent.putExtra(ZoneDetailsActivity.EXTRA_ZONE_NAME, userQuery);
    final long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
    // -1 is the getLongExtra default and means no account was given, so no account id is passed
    // on.
    if (accountId != -1) {
      intent.putExtra(ZoneDetailsActivity.EXTRA_ACCOUNT_ID, accountId);
    }
    startActivity(intent);
  }

  @Override
  protected void onDeleteItem(final Zone item) {
    // Deletion goes through the manager, then the list is reloaded so the row disappears.
    zoneManager.delete(item);
    refresh();
  }

  @Override
  protected void onEditItem(final View view, final Zone item) {
    startActivity(ZoneDetailsActivity.getEditIntent(this, item));
  }

  @Override
  protected boolean onItemSelected(final Zone clicked, final Intent result) {
    // The caller gets the zone's local database id, not its remote id.
    result.putExtra(RESULT_SELECTED_ITEM, clicked.getId());
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, so the caption follows the launching intent; without a name the
    // caption view is removed from layout entirely.
    String accountName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
    if (accountName != null) {
      appBarCaption.setText(accountName);
      appBarCaption.setVisibility(View.VISIBLE);
    } else {
      appBarCaption.setVisibility(View.GONE);
    }
  }

  @Override
  protected AsyncLoader<?> createLoader(final String userQuery) {
    return new AsyncLoader<List<Zone>>() {
      @Override
      public List<Zone> load(final TaskCallbacks taskCallbacks) throws Exception {
        // Three cases: no extra gives null (all zones, grouped); an extra of -1 gives zones
        // without an account; any other id gives that account's zones.
        final Long accountId = getIntent().hasExtra(EXTRA_ACCOUNT_ID) ? getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1) : null;
        final String searchPattern = PatternUtils.spaceSeparatedToSQLLikePattern(userQuery, true, false, false);
        final QueryBuilder<Zone> qb = daoSession.getZoneDao().queryBuilder();

        if (accountId != null) {
          // an account id was passed: restrict the list to that account.
          qb.where(accountId != -1 ? ZoneDao.Properties.AccountId.eq(accountId) : ZoneDao.Properties.AccountId.isNull());
        }

        // Zones flagged as deleted are kept in the table but never listed.
        qb.where(ZoneDao.Properties.Deleted.eq(false));

        // A null pattern means no text filter, so every matching zone is listed.
        if (searchPattern != null) {
          // The search matches either the name or the number, both as SQL LIKE patterns built from
          // the space-separated query.
          qb.whereOr(
              ZoneDao.Properties.Name.like(searchPattern),
              ZoneDao.Properties.Number.like(searchPattern));
        }

        // For the unrestricted list the account table is joined and sorted on first, so zones of
        // one account are contiguous and the adapter's per-account headers each appear once.
        if (accountId == null) {
          // group by account
          qb.orderRaw(
              (qb.join(ZoneDao.Properties.AccountId, AbaCliKAccount.class).getTablePrefix()) +
                  "." + AbaCliKAccountDao.Properties.Name.columnName + " ASC");
        }

        // order by name, remote id and id.
        qb.orderAsc(ZoneDao.Properties.Name, ZoneDao.Properties.RemoteId, ZoneDao.Properties.Id);

        // The query runs synchronously inside the loader's load step.
        return qb.list();
      }

      @Override
      public void onApplyResult(final List<Zone> result) {
        adapter.setDataByRef(result);
        // When the result is empty the option to add an item for the current search text is
        // offered.
        setAddItemForSearchQueryVisibility(result.isEmpty(), userQuery);
      }
    };
  }

  @Override
  protected Task<Boolean> createRemoteRefreshTask(boolean userInitiated) {
    // Accounts whose request cannot be built are logged and skipped, so one bad account does not
    // stop the others from syncing.
    final List<SyncRequest> requests = new ArrayList<>();
    for (AbaCliKAccount account : accountManager.loadAll()) {
      if (accountManager.hasSyncableType(account)) {
        try {
          requests.add(SyncRequest.createEnumerationSyncRequest(accountManager.getSystemAccount(account), Enumerator.Type.GEOZONE.id, null));
        } catch (Exception e) {
          notificationManager.log(LogMessage.Level.ERROR, TAG, "failed to create sync request for account " + account.getName(), e);
        }
      }
    }

    if (!requests.isEmpty()) {
      return new AbacusSyncTask(this, requests);
    } else {
      // With no syncable account, or when every request failed, no task is returned.
      return null;
    }
  }
}
