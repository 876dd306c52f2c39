/*
 * Base for preference screens that bind views to preference keys through their view tags.
 * registerPreferenceViews walks the container recursively. Each view tagged with a string key gets
 * a PreferenceBinding plus a view listener that writes user edits to preferenceManager, and
 * untagged groups are descended into. revert, triggered from onRefresh, reloads each binding's
 * choices and current value on the UI thread while the initializing flag stops the view listeners
 * from writing those programmatic changes back. Between onStart and onStop, a change listener
 * reloads a single binding when the manager reports a change to its key. An account id extra swaps
 * in an account-scoped preference manager.
 */
package ch.abacus.android.abaclik2.activity.preference;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.util.android.ListUtils;
import ch.abacus.android.lib.widget.Switch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.koin.java.KoinJavaComponent;

public abstract class BasicPreferenceActivity extends AbaCliKActivity
{
    //#################################################################################################
    // constants

    // TAGS & KEYS
    private static final String TAG = BasicPreferenceActivity.class.getName();
    /**
     * Carries a long account id; -1 stands for no account, and getAccountId turns it into null.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";

    //#################################################################################################
    // fields

    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    /**
     * Created in onCreate, registered in onStart and removed in onStop, so external changes are
     * only reflected while the activity is started.
     */
    private PreferenceManager.ChangeListener changeListener;

    /**
     * Treats two items as equal when they are the same instance or have equal values, returning 0;
     * every other case gives -1. It is therefore only meaningful as an equality test, not as a
     * sort order.
     */
    private static class SimpleListItemComparator implements Comparator<SimpleListItem>, Serializable
    {
        private static final long serialVersionUID = -394485014454829988L;

        public static final SimpleListItemComparator INSTANCE = new SimpleListItemComparator();

        @Override
        public int compare(final SimpleListItem o1, final SimpleListItem o2)
        {
            if (o1 == o2)
            {
                return 0;
            }
            if ((o1 == null) || (o2 == null))
            {
                return -1;
            }
            return (!o1.getValue().equals(o2.getValue())) ? -1 : 0;
        }
    }

    /**
     * The label is what the user sees, because toString returns it and ArrayAdapter displays
     * toString. The value is the string stored in the preference. equals is not overridden, so two
     * items with the same value are still different objects.
     */
    public static class SimpleListItem
    {
        private final String label;
        private final String value;

        public SimpleListItem(final String label, final String value)
        {
            super();
            this.label = label;
            this.value = value;
        }

        public String getLabel()
        {
            return label;
        }

        public String getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    /**
     * True only while revert reloads all bindings. Listeners read it through isInitializing to
     * skip writing back the values being loaded.
     */
    private volatile boolean initializing = false;
    /**
     * One binding per key. If two views carry the same tag, the later one replaces the earlier
     * here, so only the later view is reloaded, though both still write on edit.
     */
    private final Map<String, PreferenceBinding> preferenceBindings = new HashMap<>();

    //#################################################################################################
    // getters & setters

    public Long getAccountId()
    {
        final long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        return (accountId == -1L) ? null : accountId;
    }

    //#################################################################################################
    // AbaCliKActivity implementation

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        focusContentView();

        registerPreferenceViews((ViewGroup) findViewById(R.id.preferences_view_container));

        Long accountId = getAccountId();
        if (accountId != null)
        {
            // The bindings created just above read this field each time they run, not when they
            // are created, so they use the account-scoped manager even though they were registered
            // before the swap.
            preferenceManager = preferenceManager.getAccount(accountManager, accountId);
        }


        changeListener = new PreferenceManager.ChangeListener()
        {
            // This reload runs without the initializing flag, so a view listener may write the
            // loaded value back and trigger another notification. While one reload is in progress,
            // a nested notification finds the lock taken and is dropped instead of recursing.
            private final AtomicBoolean changeLock = new AtomicBoolean(false);

            @Override
            public void onPreferenceChanged(final String key)
            {
                if (!changeLock.getAndSet(true))
                {
                    try
                    {
                        // Keys that have no bound view on this screen are ignored.
                        PreferenceBinding binding = preferenceBindings.get(key);
                        if (binding != null)
                        {
                            binding.loadPreference();
                        }
                    }
                    finally
                    {
                        changeLock.set(false);
                    }
                }
            }
        };
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        preferenceManager.addChangeListener(changeListener);
    }

    protected void registerPreferenceViews(final ViewGroup parent)
    {
        for (int i = 0; i != parent.getChildCount(); ++i)
        {
            final View child = parent.getChildAt(i);
            final Object tag = child.getTag();
            String key = null;
            PreferenceBinding binding = null;
            // A string tag is the preference key. The order of the checks matters:
            // AutoCompleteTextView extends EditText, so it must be tested first or it would get a
            // plain text binding.
            if (tag instanceof CharSequence)
            {
                key = tag.toString();
                if (child instanceof Switch)
                {
                    binding = initBooleanPreferenceView((Switch) child, key);
                }
                else if (child instanceof CompoundButton)
                {
                    binding = initBooleanPreferenceView((CompoundButton) child, key);
                }
                else if (child instanceof AutoCompleteTextView)
                {
                    binding = initSelectorPreferenceView((AutoCompleteTextView) child, key);
                }
                else if (child instanceof EditText)
                {
                    binding = initStringPreferenceView((EditText) child, key);
                }
                else if (child instanceof AbsSpinner)
                {
                    binding = initSpinner(key, (AbsSpinner) child);
                }
                else
                {
                    AbaLog.Companion.e(TAG, "Unsupported preference view of type " + child.getClass());
                }
            }
            else if (tag == null)
            {
                if (child instanceof ViewGroup)
                {
                    registerPreferenceViews((ViewGroup) child);
                }
            }
            else
            {
                // A tag that is not a string is only logged; that view and any children it has are
                // skipped.
                AbaLog.Companion.e(TAG, "Unsupported tag value: " + tag + " on " + child.getClass());
            }

            if (key != null)
            {
                if (binding != null)
                {
                    preferenceBindings.put(key, binding);
                }
                else
                {
                    // Reached when a view with a key had an unsupported type, so that view is
                    // logged twice and stays unbound.
                    AbaLog.Companion.e(TAG, "Unimplemented preference key '" + key + "' on " + child.getClass());
                }
            }
        }
    }

    public boolean isInitializing()
    {
        return initializing;
    }

    @Override
    protected void onRefresh()
    {
        super.onRefresh();
        revert();
    }

    protected void revert()
    {
        // Posted to the UI thread because the bindings modify views. A call that arrives while a
        // reload is already running is dropped.
        runOnUiThread(() -> {
            if (!initializing)
            {
                try
                {
                    initializing = true;
                    for(PreferenceBinding binding : preferenceBindings.values())
                    {
                        // Choices are loaded before the value, so a spinner's selection can be
                        // matched against the fresh adapter items.
                        binding.loadValues();
                        binding.loadPreference();
                    }
                }
                finally
                {
                    // Reset in finally, so an exception thrown by a binding does not leave the
                    // listeners muted for good.
                    initializing = false;
                }
            }
        });
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        preferenceManager.removeChangeListener(changeListener);
    }

    //#################################################################################################
    // utils

    protected interface PreferenceBinding
    {
        /**
         * Rebuilds the set of selectable items for the view; views without choices do nothing
         * here.
         */
        void loadValues();
        /**
         * Sets the view's enabled state from isMutable and shows the stored value.
         */
        void loadPreference();
    }

    private interface PreferenceType<T>
    {
        /**
         * Converts a selected adapter item into the string that is stored under the key, and
         * deserialize goes back from that string to an item.
         */
        String serialize(T item);
        T deserialize(String itemValue);
    }

    protected PreferenceBinding initSpinner(final String key, final AbsSpinner spinnerView)
    {
        // SimpleListItem keeps Object equality, so the equals check in loadPreference sees a
        // freshly deserialized item as different from the selected one. Matching by value is left
        // to this comparator when the checked item is set.
        return initSelectorPreferenceView(spinnerView, key, SimpleListItemComparator.INSTANCE, new PreferenceType<SimpleListItem>()
        {
            @Override
            public String serialize(final SimpleListItem item)
            {
                return item.getValue();
            }

            @Override
            public SimpleListItem deserialize(final String itemValue)
            {
                // The label is looked up in the manager for the stored value, so the rebuilt item
                // shows the same text as the entry in the list.
                String label = preferenceManager.getSelectableValueLabel(key, itemValue);
                return new SimpleListItem(label, itemValue);
            }
        });
    }

    protected PreferenceBinding initBooleanPreferenceView(final Switch booleanView, final String key)
    {
        booleanView.setOnCheckedChangeListener(new PreferenceOnCheckedChangeListener(key));
        return new PreferenceBinding()
        {
            @Override
            public void loadValues()
            {
                // Nothing to do
            }

            public void loadPreference()
            {
                booleanView.setEnabled(preferenceManager.isMutable(key));
                // This widget type is set through setValue, while the CompoundButton overload uses
                // setChecked.
                booleanView.setValue(preferenceManager.getBoolean(key));
            }
        };
    }

    protected PreferenceBinding initBooleanPreferenceView(final CompoundButton booleanView, final String key)
    {
        booleanView.setOnCheckedChangeListener(new PreferenceOnCheckedChangeListener(key));
        return new PreferenceBinding()
        {
            @Override
            public void loadValues()
            {
                // Nothing to do
            }

            public void loadPreference()
            {
                booleanView.setEnabled(preferenceManager.isMutable(key));
                booleanView.setChecked(preferenceManager.getBoolean(key));
            }
        };
    }

    protected PreferenceBinding initStringPreferenceView(final EditText textView, final String key)
    {
        textView.addTextChangedListener(new PreferenceTextWatcher(key));
        return new PreferenceBinding()
        {
            @Override
            public void loadValues()
            {
                // Nothing to do
            }

            public void loadPreference()
            {
                textView.setEnabled(preferenceManager.isMutable(key));
                final String value = (textView.getText() != null) ? textView.getText().toString() : null;
                final String prefValue = preferenceManager.getString(key);
                // setText is only called when the texts differ, for example when the preference is
                // "abc" and the field shows "ab". A null preference over non-empty text clears the
                // field. Skipping identical text avoids firing the TextWatcher and resetting the
                // cursor for no change.
                if (((prefValue == null) && (value != null)) || ((prefValue != null) && (!prefValue.equals(value))))
                {
                    textView.setText(prefValue);
                }
            }
        };
    }

    protected <T> PreferenceBinding initSelectorPreferenceView(final AbsSpinner spinner, final String key, final Comparator<T> comparator, final PreferenceType<T> preferenceType)
    {
        spinner.setOnItemSelectedListener(new OnPreferenceItemSelectedListener<T>(key, preferenceType));

        return new PreferenceBinding()
        {

            @Override
            public void loadValues()
            {
                final ArrayAdapter<SimpleListItem> adapter;
                final List<SimpleListItem> values = getSimpleListItems(key);
                // overrideLayout lets subclasses choose the row layout per key. When there are no
                // selectable values, getSimpleListItems returns null and an empty list is used.
                adapter = new ArrayAdapter<>(BasicPreferenceActivity.this, overrideLayout(key, R.layout.spinner_row), R.id.label_text, (values != null) ? values : Collections.<SimpleListItem>emptyList());
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);
            }

            @Override
            public void loadPreference()
            {
                spinner.setEnabled(preferenceManager.isMutable(key));

                final Object spinnerValue = spinner.getSelectedItem();
                final T prefValue = preferenceType.deserialize(preferenceManager.getString(key));
                if (((prefValue == null) && (spinnerValue != null)) || ((prefValue != null) && (!prefValue.equals(spinnerValue))))
                {
                    // Reached when the stored value is null or differs from the current selection
                    // by equals, and selects the matching item through the comparator.
                    ListUtils.setCheckedItem(spinner, prefValue, null, comparator);
                }
            }
        };
    }

    protected PreferenceBinding initSelectorPreferenceView(final AutoCompleteTextView autoCompleteTextView, final String key)
    {
        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            final Adapter adapter = parent.getAdapter();
            if ((adapter != null) && (!isInitializing()))
            {
                final SimpleListItem item = (SimpleListItem) adapter.getItem(position);
                // A picked suggestion stores the item's value, not the label shown to the user.
                preferenceManager.putString(key, item.getValue());
            }
        });

        autoCompleteTextView.setOnTouchListener((v, event) -> {
            final int length = autoCompleteTextView.length();
            // On an empty field a touch opens the suggestion list and consumes the event. Once
            // there is text, the view's normal touch handling runs.
            if (length == 0)
            {
                autoCompleteTextView.showDropDown();
                return true;
            }
            return false;
        });


        autoCompleteTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
            {
                autoCompleteTextView.showDropDown();
            }
            else if (!isInitializing())
            {
                // Losing focus stores whatever text is in the field, so input that matches no
                // suggestion is saved too.
                preferenceManager.putString(key, autoCompleteTextView.getText().toString());
            }
        });


        return new PreferenceBinding()
        {
            @Override
            public void loadValues()
            {
                final List<SimpleListItem> values = getSimpleListItems(key);

                // This adapter's filter never narrows the list, so the dropdown always offers
                // every item, whatever has been typed.
                final SimpleListItemArrayAdapter adapter = new SimpleListItemArrayAdapter((values != null) ? values : Collections.<SimpleListItem>emptyList());

                autoCompleteTextView.setAdapter(adapter);
            }

            @Override
            public void loadPreference()
            {
                autoCompleteTextView.setEnabled(preferenceManager.isMutable(key));

                final Editable editable = autoCompleteTextView.getText();
                final String prefValue = preferenceManager.getString(key);

                // A null preference never equals the text, so it always reaches setText(null) and
                // clears the field.
                if (!editable.toString().equals(prefValue))
                {
                    autoCompleteTextView.setText(prefValue);
                }
            }
        };
    }

    //#################################################################################################
    // utils

    protected List<SimpleListItem> getSimpleListItems(final String key)
    {
        // The raw map is keyed by stored value and maps to the display label; the loop swaps them
        // into SimpleListItem's label-then-value constructor.
        final Map<String, String> rawValues = preferenceManager.getRawSelectableValues(key);
        if (rawValues != null)
        {
            final List<SimpleListItem> values = new ArrayList<>(rawValues.size());
            for (Map.Entry<String, String> rawValue : rawValues.entrySet())
            {
                values.add(new SimpleListItem(rawValue.getValue(), rawValue.getKey()));
            }
            return values;
        }
        // Null means the key has no selectable values; callers replace it with an empty list.
        return null;
    }

    /**
     * Hook for subclasses to give specific keys a different spinner row layout; by default the
     * given layout is used unchanged.
     */
    protected int overrideLayout(final String key, final int defaultLayout)
    {
        return defaultLayout;
    }

    //#################################################################################################
    // inner classes

    private class OnPreferenceItemSelectedListener<T> implements AdapterView.OnItemSelectedListener
    {
        private final String key;
        private final PreferenceType<T> preferenceType;

        public OnPreferenceItemSelectedListener(final String key, final PreferenceType<T> preferenceType)
        {
            this.key = key;
            this.preferenceType = preferenceType;
        }

        @Override
        public void onItemSelected(final android.widget.AdapterView<?> parent, final View view, final int position, final long id)
        {
            // Selections made programmatically during revert are not written back.
            if (!isInitializing())
            {
                //noinspection unchecked
                final T item = (T) parent.getAdapter().getItem(position);
                preferenceManager.putString(key, preferenceType.serialize(item));
            }
        }

        @Override
        public void onNothingSelected(final android.widget.AdapterView<?> parent)
        {
            // Clears the stored preference; this path does not check the initializing flag.
            preferenceManager.remove(key);
        }
    }

    private class PreferenceTextWatcher implements TextWatcher
    {
        private final String key;

        public PreferenceTextWatcher(final String key)
        {
            this.key = key;
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
            // Nothing to do
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {
            // Nothing to do
        }

        @Override
        public void afterTextChanged(final Editable s)
        {
            if (!isInitializing())
            {
                // Copies the entire edited text into a String before storing it.
                preferenceManager.putString(key, s.subSequence(0, s.length()).toString());
            }
        }
    }

    /**
     * Declared as the Switch listener type, yet it receives a CompoundButton, and is installed on
     * both Switch and CompoundButton views.
     */
    private class PreferenceOnCheckedChangeListener implements Switch.OnCheckedChangeListener
    {
        private final String key;

        public PreferenceOnCheckedChangeListener(final String key)
        {
            this.key = key;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
        {
            if (!isInitializing())
            {
                preferenceManager.putBoolean(key, isChecked);
            }
        }
    }

    /**
     * Adapter whose filter ignores the typed constraint: performFiltering always returns the full
     * item list, and publishResults just refreshes the view.
     */
    private class SimpleListItemArrayAdapter extends ArrayAdapter<SimpleListItem>
    {
        private final List<SimpleListItem> items;

        public SimpleListItemArrayAdapter(final List<SimpleListItem> values)
        {
            super(BasicPreferenceActivity.this, R.layout.spinner_item, R.id.label_text, values);
            // The filter returns this same list, so no result ever contains fewer items than the
            // adapter was created with.
            this.items = values;
        }

        @Override
        public Filter getFilter()
        {
            return new Filter()
            {

                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults results)
                {
                    SimpleListItemArrayAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(final CharSequence constraint)
                {
                    final FilterResults values = new FilterResults();
                    values.values = items;
                    values.count = items.size();
                    return values;
                }
            };
        }
    }
}
