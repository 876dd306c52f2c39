/*
 * Shows a searchable, grouped list of enumerators chosen by an EnumeratorFilter and ordering
 * passed in the intent, and lets the user pick, create, edit, delete, link or unlink them.
 * onCreate reads the extras, removes create and edit rights when the account type cannot edit
 * every listed enumeration, and wires the adapter's actions. onResume decides whether remote data
 * must be synced, and createRemoteRefreshTask builds the matching sync requests. createLoader
 * queries ItemManager on each search and groups the rows into suggestions, remote and local
 * sections. The link flow runs from the adapter's onLink through createLinkIntent to
 * onLinkEnumerator.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.manager.EnumeratorHelper;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.util.UnionList;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.Visitor;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.koin.java.KoinJavaComponent;

/** A list activity for enumerators.
 */
public class EnumeratorListActivity extends ListActivity<Enumerator>  {
	private static final String TAG = EnumeratorListActivity.class.getName();
	/**
	 * Extra keys are prefixed with the class name so they cannot clash with keys from ListActivity
	 * or other activities in the same bundle.
	 */
	public static final String EXTRA_FILTER = TAG + ":filter";
	public static final String EXTRA_ORDERING = TAG + ":ordering";
	/**
	 * One shared instance used by every activity that received no ordering extra; its default
	 * order is set in the static block below.
	 */
	private static final Ordering DEFAULT_ORDERING = new Ordering();
	/**
	 * Account types that have no entry here get null from get(), and onCreate treats that as
	 * "nothing editable".
	 */
	public static final Map<AbaCliKAccount.Type, EnumSet<Enumerator.Type>> EDITABLE_ENUMERATIONS;

	static {
		ImmutableMap.Builder<AbaCliKAccount.Type, EnumSet<Enumerator.Type>> builder = new ImmutableMap.Builder<>();
		builder.put(
				AbaCliKAccount.Type.STANDALONE,
				EnumSet.of(
						Enumerator.Type.PROJECT,
						Enumerator.Type.WORK_PACKAGE,
						Enumerator.Type.ACTIVITY_TYPE,
						Enumerator.Type.EXPENSE_TYPE,
						Enumerator.Type.CREDIT_CARD,
						Enumerator.Type.FOLDER
				)
		);
		builder.put(
				AbaCliKAccount.Type.ABACUS,
				EnumSet.of(
						Enumerator.Type.FOLDER
				)
		);
		EDITABLE_ENUMERATIONS = builder.build();

		// Runs once, when the class is loaded, so DEFAULT_ORDERING is set up before any instance
		// can use it.
		DEFAULT_ORDERING.setDefaultOrder(Order.ASC_CI);
	}

	private static final int REQUEST_LINK_ENUMERATOR_TO_ACCOUNT = 1;


	/** Creates a new intent with the specified data.
	 */
	private static Intent createIntent(Context context, String title, String hint, int mode,
									  Enumerator activatedEnumerator, EnumeratorFilter filter,
									  Ordering ordering) {
		// Holds every extra and is copied into the intent at the end, so the adapter and filter
		// travel together.
		Bundle extras = new Bundle();

		// clear the "allow add" mode bit
		if(filter.getEnumerations() != null && Ints.asList(filter.getEnumerations()).contains(Enumerator.Type.WORK_PACKAGE.id))
			mode &= ~MODE_CREATE;

		// Work package lists and lists titled with the absence type label never offer creation,
		// whatever mode the caller asked for.
		if(title.equals(context.getString(R.string.absence_type)))
			mode &= ~MODE_CREATE;

		extras.putString(AbaCliKActivity.EXTRA_TITLE, title);
		extras.putString(ListActivity.EXTRA_HINT, hint);
		extras.putInt(ListActivity.EXTRA_MODE, mode);
		extras.putParcelable(EXTRA_FILTER, filter);
		
		// The activated id is only stored when it exists; onCreate then reads the missing key as a
		// null Long.
		if(activatedEnumerator != null && activatedEnumerator.getId() != null)
			extras.putLong(ListActivity.EXTRA_ACTIVATED_ITEM, activatedEnumerator.getId());
		
		if(ordering != null)
			extras.putSerializable(EXTRA_ORDERING, ordering);

		Intent result = new Intent(context, EnumeratorListActivity.class);
		result.putExtras(extras);
		return result;
	}

	/** Creates a new intent with the specified data.
	 * 
	 * @param context a valid Context object.
	 * @param mode the list mode.
	 * @param title a title.
	 * @param activatedEnumerator the activated enumerator.
	 * @param filter an enumerator filter.
	 * 
	 * @return the intent.
	 */
	public static Intent createIntent(Context context, AbaCliKPreferenceManager preferenceManager,
									  int mode, String title, Enumerator activatedEnumerator,
									  EnumeratorFilter filter, Ordering ordering) {
		Integer enumeration = null;
		
		// An intent is only built when the filter names exactly one enumeration; with zero or
		// several, this method returns null and callers must handle that.
		if(filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
			enumeration = filter.getEnumerations()[0];
		}

		if (enumeration != null) {
			// When no title is given, the label of that single enumeration becomes the title;
			// Integer.MAX_VALUE is passed through to Resources.getEnumerationLabel unchanged.
			return createIntent(context,
					title == null
							? Resources.getEnumerationLabel(context, preferenceManager, enumeration, Integer.MAX_VALUE)
							: title,
					null, mode, activatedEnumerator, filter, ordering);
		}

		return null;
	}

	/** Creates a new intent with the specified data.
	 * 
	 * @param context a valid Context object.
	 * @param mode the list mode.
	 * @param title a title.
	 * @param activatedEnumerator the activated enumerator.
	 * @param filter an enumerator filter.
	 * 
	 * @return the intent.
	 */
	public static Intent createIntent(Context context, AbaCliKPreferenceManager preferenceManager,
									  int mode, String title, Enumerator activatedEnumerator,
									  EnumeratorFilter filter) {
		// Same as the full overload, with no ordering extra, so onCreate falls back to
		// DEFAULT_ORDERING.
		return createIntent(context, preferenceManager, mode, title, activatedEnumerator, filter, null);
	}
	
	/** Creates a new intent for linking account-specific enumerators to an
	 * enumerator that belongs to an account for roaming synchronization.
	 */
	static Intent createLinkIntent(Context context,
								   AbaCliKPreferenceManager preferenceManager,
								   Enumerator masterEnumerator, int detailsMode,
								   EnumeratorFilter filter) {
		// The hint names the master enumerator, and the title is the label of its type; the list
		// opens with no activated item and the default ordering.
		String hint = context.getResources().getString(
				R.string.prompt_link_with, masterEnumerator.getLabel());
        return createIntent(context, Resources.getEnumerationLabel(context, preferenceManager, masterEnumerator.getType(), Integer.MAX_VALUE), hint, detailsMode, null, filter, null);
	}

	/**
	 * Reads the id that onItemSelected or returnItem stored. It returns null only when the intent
	 * or its extras are missing; if the extras exist without the key, Bundle.getLong yields 0.
	 */
	public static Long getSelectedId(Intent dataIntent) {
		if(dataIntent == null)
			return null;
		
		Bundle extras = dataIntent.getExtras();
		return extras == null ? null : extras.getLong(ListActivity.RESULT_SELECTED_ITEM);
	}
	
	private EnumeratorListAdapter adapter;
	private EnumeratorFilter filter;
	private Ordering ordering;
	private AbaCliKAccount account;
	/**
	 * These three are looked up through Koin when the activity object is constructed, so they are
	 * usable from the field initializers onward.
	 */
	EnumeratorHelper enumeratorHelper = KoinJavaComponent.get(EnumeratorHelper.class);
	protected PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
	public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

	@SuppressWarnings("unused,ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extract intent data.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// A missing filter becomes an empty EnumeratorFilter, so the rest of the class can use
		// filter without null checks.
		this.filter = intent.getParcelableExtra(EXTRA_FILTER);
		
		if(filter == null) {
			filter = new EnumeratorFilter();
		}

		// Criteria are pruned against the database before anything below reads the filter.
		EnumeratorFilter.pruneIneffectiveCriteria(this.daoSession, this.filter);

		this.ordering = (Ordering) intent.getSerializableExtra(EXTRA_ORDERING);

		if(this.ordering == null)
			this.ordering = DEFAULT_ORDERING;
		
		if(filter.getAccount() != null) {
			account = accountManager.loadById(filter.getAccount());
		} else {
			account = null;
		}

		Set<Enumerator.Type> enumerations = filter.getEnumerationsAsSet();

		//if the account does not support adding from the corresponding enumeration
		//activity, disallow adding new or editing existing items
		EnumSet<Enumerator.Type> editableTypes =
				account != null ? EDITABLE_ENUMERATIONS.get(account.getTypeEnum()) : null;

		// Starts with every bit set; only the create and edit bits can be cleared below.
		int mask = 0xffffffff;

		// Example: an ABACUS account maps to {FOLDER}, so a filter for {PROJECT} fails containsAll
		// and loses MODE_CREATE and MODE_EDIT. With no account, editableTypes is null and both
		// bits are cleared. An empty enumeration set passes containsAll for any mapped account
		// type.
		if (editableTypes == null || !editableTypes.containsAll(enumerations)) {
			mask &= ~(MODE_CREATE | MODE_EDIT);
		}

		setInitialMode(getInitialMode() & mask);

		//Abacus accounts only list enumerators that are not predefined
		if(account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
			filter.predefined(false);
		}

		if (filter.getEnumerationsAsSet().contains(Enumerator.Type.FOLDER)) {
			filter.predefined(true);
		}

		adapter = new EnumeratorListAdapter(this, itemManager, enumeratorHelper);
		adapter.setAccount(account);
		adapter.setActionListener(new EnumeratorListAdapter.ActionListener() {
			@Override
			public void onClick(View view, int position, Enumerator enumerator) {
				itemClicked(view, enumerator);
			}

			@Override
			public void onEdit(View view, int position, Enumerator enumerator) {
				onEditItem(view, enumerator);
			}

			@Override
			public void onLink(int position, Enumerator enumerator) {
				// Linking only happens for enumerators that have no account yet, and only while
				// the list is limited to an account; otherwise the click does nothing.
				if(enumerator.getAccountId() == null && filter.getAccount() != null) {
					//link with account-specific enumerator
					
					//set up filter
					EnumeratorFilter linkFilter = new EnumeratorFilter();
					// The target list shows the account's own enumerators of the same type and
					// parent that are neither deleted nor predefined, and that share the unit code
					// when the source has one.
					linkFilter.inAccount(filter.getAccount());
					linkFilter.withParent(filter.getParent());
					linkFilter.inEnumeration(enumerator.getType());
					linkFilter.deleted(false);
					linkFilter.predefined(false);
					
					if(enumerator.getValueUnitCode() != null)
						linkFilter.withUnitCode(enumerator.getValueUnitCode());
					
					Intent intent = createLinkIntent(
							EnumeratorListActivity.this, preferenceManager, enumerator, DEFAULT_SELECTION_MODE_READ_ONLY, linkFilter);
					
					// The source enumerator's id goes into the callback bundle so onLinkEnumerator
					// knows which enumerator to link once the picker returns.
					Bundle callbackData = new Bundle();
					callbackData.putLong("enumeratorId", enumerator.getId());

					startActivityForResultWithUserData(intent,
							REQUEST_LINK_ENUMERATOR_TO_ACCOUNT, null, callbackData);
				}
			}

			@Override
			public void onUnlink(int position, Enumerator enumerator) {
				// Only the clicked row is redrawn after unlinking; the list is not reloaded.
				itemManager.unlinkEnumerator(enumerator, account);
				adapter.notifyItemChanged(position);
			}

			@Override
			public void onDelete(int position, Enumerator data) {
				onDeleteItem(data);
			}
		});

		// The adapter must be attached before the activated id is applied and before group
		// visibility is set below.
		setListContent(adapter, null);
		
		// getSerializable gives a Long or null; null leaves nothing activated.
		adapter.setActivatedEnumeratorId((Long) extras.getSerializable(ListActivity.EXTRA_ACTIVATED_ITEM));

		// For accounts with a syncable type, the local group starts collapsed.
		if(account != null && accountManager.hasSyncableType(account)) {
			adapter.setDefaultGroupVisibility(EnumeratorListAdapter.createLocalGroupKey(this), false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// The activated item is applied again and scrolled to on every start, then the restriction
		// header is rebuilt.
		setActivatedElement(adapter.getActivatedEnumeratorId(), true);
		updateUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A remote check is only possible when the filter names exactly one enumeration type and
		// an account is set.
		Integer enumeration = null;

		if(filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
			enumeration = filter.getEnumerations()[0];
		}

		Enumerator parent = daoSession.getEnumeratorDao().load(filter.getParent());
		Enumerator.Type enumType = enumeration != null ? Enumerator.Type.forId(enumeration) : null;

		boolean refresh = false;

		if (account != null && enumType != null) {
			AbaCliKAccountManager.SyncSettings settings = accountManager.getSyncSettings(account);
			// Oldest time still counted as fresh, clamped at 0. Example: now = 10,000,000 ms and
			// downloadInterval = 3,600,000 ms give 6,400,000.
			long maxPastTime = Math.max(0, System.currentTimeMillis() - settings.downloadInterval);

			Uri viewOid = AbaCliKAccountManager.getViewOid(account, enumType, parent);
			AbaCliKAccountManager.SyncState stats = accountManager.getSyncState(account, viewOid, AbaCliKAccountManager.FLAG_MANUAL);

			boolean hasRestrictions = false;
			long restrictingEnumeratorIds[] = filter.getRestrictingEnumerators();
			boolean haveRestrictions = restrictingEnumeratorIds != null && restrictingEnumeratorIds.length > 0;

			if (haveRestrictions && account != null) {
				// Each restricting enumerator is first resolved to the account's linked
				// enumerator. The loop stops at the first one whose restrictions are older than
				// maxPastTime.
				for(long id: restrictingEnumeratorIds) {
					Enumerator restrictingEnumerator = daoSession.getEnumeratorDao().load(id);

					restrictingEnumerator =
							itemManager.resolveLinks(restrictingEnumerator, account);

					hasRestrictions = !accountManager.areRestrictionsUpToDate(restrictingEnumerator, maxPastTime);

					if(hasRestrictions)
						break;
				}
			}

			// Stale restrictions always cause a refresh. Otherwise the sync state decides:
			// automatic sync refreshes, manual sync only shows a refresh hint, and data that is up
			// to date or has sync disabled does nothing.
			if (hasRestrictions) {
				refresh = true;
			} else {
				if (stats.syncEnabled && !stats.upToDate) {
					if (stats.syncAutomatically()) {
						refresh = true;
					} else {
						showInstruction(R.drawable.ic_instruction_refresh, R.string.instruction_refresh);
					}
				}
			}
		}

		if (refresh) {
			AbaLog.Companion.d(TAG, "refreshing remote data...");
			refreshRemoteData(false, false);
		}
	}

	private void updateUI() {
		long[] restrictions = filter.getRestrictingEnumerators();
		// The restriction row is only shown for account lists; createLoader also drops the
		// restrictions when there is no account.
		boolean hasRestrictions = restrictions != null && restrictions.length > 0 && account != null;

		// Existing views are removed first, so repeated calls from onStart and the remove button
		// do not stack several filter rows.
		int collapsibleCount = collapsibleLayout.getChildCount();

		if (collapsibleCount > 0) {
			collapsibleLayout.removeAllViews();
		}

		if (hasRestrictions) {
			ViewGroup filterItem = (ViewGroup) getLayoutInflater().inflate(
					R.layout.list_filter_item, collapsibleLayout, false);

			TextView filterItemText = filterItem.findViewById(R.id.text);
			IconButton button = filterItem.findViewById(R.id.remove_button);
			StringBuilder restrictionsList = new StringBuilder();
			// several restrictions are listed as bullet points
			String separator = restrictions.length > 1 ? "\n\u2022 " : "";

			// One restriction gives ": Label". With several, the prefix is ":" followed by the
			// bullet separator, so the first label gets a bullet just like the ones that implode
			// puts between labels.
			restrictionsList.append(":");
			restrictionsList.append(separator.length() > 0 ? "" : " ");
			restrictionsList.append(separator);

			StringUtils.implode(
					restrictionsList,
					Longs.asList(restrictions),
					separator,
					new StringUtils.Appender<Long>() {
						@Override
						public void append(StringBuilder builder, Long restriction) {
							// The label is loaded from the database for each restricting id when
							// the text is built.
							Enumerator restrictingEnumerator =
									daoSession.getEnumeratorDao().load(restriction);

							builder.append(restrictingEnumerator.getLabel());
						}
					});

			filterItemText.setText(getString(R.string.filter_item_restriction, restrictionsList));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the restriction clears it from the filter, rebuilds this row, which
					// now disappears, and reloads the list.
					filter.clearRestrictingEnumerators();
					updateUI();
					refresh();
				}
			});

			collapsibleLayout.addView(filterItem);
		}

		// The create bit from the initial mode is passed together with !hasRestrictions, so
		// creating is only offered while no restriction filter is active.
		setModeBits(
				getInitialMode() & MODE_CREATE, !hasRestrictions);
	}

	/** Sets the activated element.
	 * 
	 * @param elementId the item to activate.
	 * @param scroll if true the list will display the selected item.
	 */
	public void setActivatedElement(final Long elementId, boolean scroll) {
		adapter.setActivatedEnumeratorId(elementId);
        
		if(scroll)
			scrollToFirstMatching(adapter, new Visitor<Enumerator>() {

				@Override
				public boolean visit(Enumerator enumerator) {
					// Objects.equals lets a null elementId match an enumerator without an id
					// instead of throwing.
					return Objects.equals(enumerator.getId(),elementId);
				}
			}, true, isResumedCompat());	        	
	}

	@OnActivityResult(REQUEST_LINK_ENUMERATOR_TO_ACCOUNT)
	public void onLinkEnumerator(int resultCode, Intent data, Bundle callbackData) {
		// The source id was put into the callback bundle by onLink, and the chosen target comes
		// from the picker's result intent.
		Long linkId = callbackData.getLong("enumeratorId");
		Enumerator link = daoSession.getEnumeratorDao().load(linkId);
		
		Long item = getSelectedId(data);
		
		Enumerator linkTarget = daoSession.getEnumeratorDao().load(item);
		
		// If the picker was cancelled or the target cannot be loaded, nothing is linked, but the
		// list is still refreshed.
		if(linkTarget != null) {
			itemManager.linkEnumerator(link, linkTarget);
		}
		
		refresh();
	}

	@Override
	protected Task<Boolean> createRemoteRefreshTask(boolean silent) {
		Integer enumeration = null;

		if(filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
			enumeration = filter.getEnumerations()[0];
		}

		// The parent is loaded from the filter's parent id and becomes part of the enumeration
		// sync request.
		Enumerator parent = daoSession.getEnumeratorDao().load(filter.getParent());

		Task<Boolean> task = null;

		// Returns null when there is no account, the account type is not syncable, the filter does
		// not name exactly one enumeration, or the system account cannot be found. In that last
		// case an error message is shown.
		if (account != null && accountManager.hasSyncableType(account) && enumeration != null) {
			try {
				Account systemAccount = accountManager.getSystemAccount(account);
				List<SyncRequest> requests = new ArrayList<>();

				// The first request syncs the enumeration itself. Each restricting enumerator adds
				// a constraint request for its account-linked counterpart, and null requests are
				// skipped.
				requests.add(
						SyncRequest.createEnumerationSyncRequest(
								systemAccount, enumeration, parent));

				if(filter.getRestrictingEnumerators() != null) {
					for(long id: filter.getRestrictingEnumerators()) {
						Enumerator restrictingEnumerator = daoSession.getEnumeratorDao().load(id);

						restrictingEnumerator =
								itemManager.resolveLinks(restrictingEnumerator, account);

						SyncRequest request =
								SyncRequest.createEnumeratorConstraintSyncRequest(
										systemAccount, restrictingEnumerator, true);

						if(request != null) {
							requests.add(request);
						}
					}
				}

				task = new AbacusSyncTask(this, requests);
			} catch (AccountNotFoundException e) {
				e.printStackTrace();
				newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
			}
		}

		return task;
	}

	@Override
	protected AsyncLoader<?> createLoader(final String searchQuery) {
		return new AsyncLoader<GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey>>() {

			// Shadows the activity's filter; each load works on its own clone, so the search
			// pattern and any cleared restrictions never change the activity's filter.
			private EnumeratorFilter filter;

			@Override
			public GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> load(TaskCallbacks callbacks) throws Exception {
				// A search query that yields no SQL pattern clears any full-text pattern carried
				// over in the clone.
				String sqlPattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);

				AtomicInteger numSuggestionsOut = new AtomicInteger();
				ItemManager.SuggestionType suggestionType = ItemManager.SuggestionType.MOST_RECENTLY_USED;

				filter = EnumeratorListActivity.this.filter.clone();
				// do not apply any further restrictions if no account is selected
				if(account == null) {
					filter.clearRestrictingEnumerators();
				}

				if(sqlPattern != null) {
					filter.withFulltextPattern(Collections.singletonList(sqlPattern));
				} else {
					filter.withFulltextPattern(null);
				}

				// Grouping by type applies only when the filter has exactly one enumeration and
				// that one is in DYNAMICALLY_GROUPED_ENUMERATIONS; otherwise positional headers
				// are built below.
				boolean groupByType =
						filter.getEnumerationsAsSet().size() == 1
								&& EnumeratorListAdapter.EnumeratorGroupKeyAdapter.DYNAMICALLY_GROUPED_ENUMERATIONS
								.containsAll(filter.getEnumerationsAsSet());

				UnionList<Enumerator> result =
						itemManager.getEnumeratorsWithSuggestions(
								filter,
								ordering,
								suggestionType,
								preferenceManager.getInt(R.string.pref_key_search_max_suggestions),
								numSuggestionsOut);

				try {
					// A cancelled load builds nothing; it falls through to close the result and
					// return null.
					if(!callbacks.isCancelled()) {
						GroupedList.GroupKeyAdapter<EnumeratorListAdapter.EnumeratorGroupKey, Enumerator> groupKeyAdapter = null;

						if (groupByType) {
							groupKeyAdapter =
									new EnumeratorListAdapter.EnumeratorGroupKeyAdapter(
											adapter.getContext(), suggestionType, numSuggestionsOut.get());
						} else {
							SparseArrayCompat<EnumeratorListAdapter.EnumeratorGroupKey> indexedKeys =
									new SparseArrayCompat<>();

							// list 0: suggestions, list 1: remote, list 2: local
							if(result.getListSize(0) > 0) {
								// Each header is keyed at the position UnionList reports for the
								// start of its list. Empty lists get no header, and if no list has
								// rows, groupKeyAdapter stays null.
								indexedKeys.append(0,
										new EnumeratorListAdapter.EnumeratorGroupKey(
												"0", getString(Resources.getSuggestionTypeLabel(suggestionType))));
							}

							if(result.getListSize(1) > 0) {
								// ABANINJA accounts label the remote group with a fixed name, and
								// the local group is never headed for them.
								if (account != null && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
									indexedKeys.append(result.getListOffset(1),
											new EnumeratorListAdapter.EnumeratorGroupKey("1", "AbaNinja"));
								} else {
									indexedKeys.append(result.getListOffset(1),
											new EnumeratorListAdapter.EnumeratorGroupKey(
													"1", getString(R.string.enumerator_group_remote)));
								}
							}

							if ((account == null || account.getTypeEnum() != AbaCliKAccount.Type.ABANINJA)
									&& result.getListSize(2) > 0) {
								indexedKeys.append(result.getListOffset(2),
										new EnumeratorListAdapter.EnumeratorGroupKey(
												"2", getString(R.string.enumerator_group_local)));
							}

							if (indexedKeys.size() > 0) {
								groupKeyAdapter = new GroupedList.PositionalGroupKeyAdapter<>(indexedKeys);
							}
						}

						// On this path the result is handed to create and is not closed here.
						return adapter.getData().create(result, groupKeyAdapter);
					}
				} catch (Throwable e) {
					// On any failure the union list is closed before the exception is rethrown.
					if(result != null) {
						result.close();
					}
					throw e;
				}

				if(result != null) {
					result.close();
				}

				return null;
			}

			@Override
			public void onApplyResult(GroupedList<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> result) {
				adapter.set(result, false);

				// The "add item for search query" option appears only when the search returned no
				// rows.
				setAddItemForSearchQueryVisibility(result.size() == 0, searchQuery);
			}
		};
	}

	@Override
	protected void onAddNewItem(String label) {
		Integer enumeration = null;

		if(filter.getEnumerations() != null && filter.getEnumerations().length == 1) {
			enumeration = filter.getEnumerations()[0];
		}

		// New items need exactly one enumeration in the filter; otherwise the call does nothing.
		if (enumeration != null) {
			if(Enumerator.Type.CREDIT_CARD.id == enumeration) {
				// Credit cards are created through the payment medium screen, with a blank label
				// passed as null.
				String cardName = Strings.emptyToNull(label);
				startActivity(PaymentMediumDetailsActivity.makeCreateIntent(this, cardName));
			} else if(StringUtils.isNullOrBlank(label)) {
				// A blank label opens the details screen to enter the new enumerator there,
				// instead of inserting it directly.
				Intent intent = EnumeratorDetailsActivity.getCreateIntent(
						this, account, enumeration, null);

				startActivity(intent);
			} else {
				Enumerator enumerator = new Enumerator();
				enumerator.setType(enumeration);
				enumerator.setLabel(label);
				// Expense types default to the currency unit and activity types to hours; any
				// other type is stored with no unit.
				if (Enumerator.Type.EXPENSE_TYPE.id == enumerator.getType()) {
					enumerator.setValueUnitCode(Unit.Type.CURRENCY.code);
					enumerator.setValueUnitDescriptiveName(getString(R.string.unit_money));
				} else if (Enumerator.Type.ACTIVITY_TYPE.id == enumerator.getType()) {
					enumerator.setValueUnitCode(Unit.Type.H.code);
					enumerator.setValueUnitDescriptiveName(getString(R.string.unit_hr));
				} else {
					enumerator.setValueUnitCode(null);
				}

				daoSession.getEnumeratorDao().insert(enumerator);

				//dismiss activity only when pick mode is active
				if (modeBitsSet(MODE_SELECT)) {
					returnItem(enumerator);
				} else {
					refresh();
				}
			}
		}
	}

	@Override
	protected void onEditItem(View view, Enumerator enumerator) {
		// Credit cards open the payment medium editor by the enumerator's id; every other type
		// opens the enumerator details screen.
		Intent intent =
				Enumerator.Type.CREDIT_CARD.id == enumerator.getType()
					? PaymentMediumDetailsActivity.makeEditIntent(this, enumerator.getId())
					: EnumeratorDetailsActivity.getEditIntent(this, enumerator.getType(), enumerator);

		startActivity(intent);
	}

	@Override
	protected void onDeleteItem(Enumerator data) {
		if(Enumerator.Type.CREDIT_CARD.id == data.getType()) {
			try {
				// A credit card is deleted by soft-deleting the payment medium found for its
				// enumerator id.
				PaymentMedium paymentMedium = paymentMediumManager.findByEnumeratorId(data.getId());

				paymentMediumManager.softDelete(paymentMedium.getId());
			} catch (Exception exception) {
				AbaLog.Companion.e(TAG, "Failed to delete payment medium", exception);
			}
		} else {
			try {
				itemManager.delete(data);
			} catch (Exception exception) {
				AbaLog.Companion.e(TAG, "Failed to delete enumerator", exception);
			}
		}

		refresh();
	}

	@Override
	protected boolean onItemSelected(Enumerator item, Intent result) {
		// Stores the selected id under the key that getSelectedId reads; returning true accepts
		// the selection.
		result.putExtra(ListActivity.RESULT_SELECTED_ITEM, item.getId());
		return true;
	}

	/**
	 * Ends the activity with RESULT_OK and the new item's id, in the same format that
	 * onItemSelected uses.
	 */
	private void returnItem(Enumerator enumerator) {
		Intent data = new Intent();
		data.putExtra(ListActivity.RESULT_SELECTED_ITEM, enumerator.getId());
		setResult(RESULT_OK, data);
		finish();
	}
}
