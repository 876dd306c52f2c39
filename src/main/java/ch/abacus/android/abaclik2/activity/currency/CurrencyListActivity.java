/*
 * Runs a currency picker list. createIntent puts the list in select mode with the preselected code
 * and an optional account id. createLoader builds a loader that fetches currencies for a search
 * query on a worker thread. onItemSelected writes the picked code into the result, which
 * getSelection turns back into a Currency. Currencies cross screens as ISO code strings, and the
 * single adapter created in onCreate is reused by every loader, which replaces its data when
 * results arrive.
 */
package ch.abacus.android.abaclik2.activity.currency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivityItemActionListener;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.databinding.CurrencyRowBinding;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Picks a currency: the account's recently used currencies first, then all others; searchable by
 * code and name.
 */
public class CurrencyListActivity extends ListActivity<Currency> {

    private static final String TAG = CurrencyListActivity.class.getName();
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    public static final String RESULT_CURRENCY = TAG + ":currency";
    /**
     * How many recently used currencies are requested from getCurrenciesWithSuggestions.
     */
    private static final int RECENT_CURRENCIES = 5;
    /**
     * Compares ISO codes as strings, so "CHF" comes before "EUR".
     */
    private static final Comparator<Currency> ID_COMPARATOR = (a, b) -> a.getCurrencyCode().compareTo(b.getCurrencyCode());

    private SimpleRecyclerViewAdapter<Currency, Void> adapter;

    public static Intent createIntent(Context context, DaoSession daoSession, AbaCliKPreferenceManager preferenceManager,
                                      Currency selected, AbaCliKAccount account) {
        Intent intent = new Intent(context, CurrencyListActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_SELECT);
        if (selected != null) {
            // Only the code string is stored. A null selection adds no extra at all.
            intent.putExtra(EXTRA_ACTIVATED_ITEM, selected.getCurrencyCode());
        }
        if (account != null) {
            // The account id is stored as a long. When it is absent, createLoader reads the
            // default -1L.
            intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        }
        return intent;
    }

    /**
     * The currency picked, or null.
     */
    public static Currency getSelection(DaoSession daoSession, Intent intent) {
        // A null intent or a missing extra yields null. Currency.getInstance throws
        // IllegalArgumentException for a code it does not know.
        String code = intent != null ? intent.getStringExtra(RESULT_CURRENCY) : null;
        return code != null ? Currency.getInstance(code) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SimpleRecyclerViewAdapter<>(this, ID_COMPARATOR, null, CurrencyViewHolder.class);
        adapter.setViewHolderListener(CurrencyViewHolder.class, new ListActivityItemActionListener<>(this));
        setListContent(adapter, null);
    }

    @Override
    protected AsyncLoader<?> createLoader(final String searchQuery) {
        // -1L marks "no account". load then passes a null account to the item manager.
        final long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        return new AsyncAdapterLoader<Currency>(listView, adapter) {
            @Override
            public List<Currency> load(TaskCallbacks callbacks) {
                // This DAO lookup runs inside load, which executes on a worker thread, so the
                // database is not read on the UI thread.
                AbaCliKAccount account = accountId != -1L ? daoSession.getAbaCliKAccountDao().load(accountId) : null;
                return itemManager.getCurrenciesWithSuggestions(searchQuery, account, RECENT_CURRENCIES, new AtomicInteger());
            }
        };
    }

    @Override
    protected boolean onItemSelected(Currency item, Intent resultData) {
        // The result carries the code, not the Currency object, and getSelection rebuilds the
        // Currency from it.
        resultData.putExtra(RESULT_CURRENCY, item.getCurrencyCode());
        return true;
    }

    @InjectContent(R.layout.currency_row)
    public static class CurrencyViewHolder extends InjectedViewHolder<Currency, ListItemActionListener<Currency>> {
        private final CurrencyRowBinding binding;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            binding = CurrencyRowBinding.bind(itemView);
            // The listener and item are read at click time, so a tap with no listener set does
            // nothing.
            itemView.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClick(v, getItem());
                }
            });
        }

        @Override
        public void bind(Currency currency, int position) {
            binding.codeText.setText(currency.getCurrencyCode());
            // The name follows the device's default locale, so CHF may show as "Swiss Franc" or
            // "Schweizer Franken".
            binding.nameText.setText(currency.getDisplayName(Locale.getDefault()));
        }
    }
}
