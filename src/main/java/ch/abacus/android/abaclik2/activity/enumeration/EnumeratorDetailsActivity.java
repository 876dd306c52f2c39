/*
 * Form screen that creates or edits one enumerator of a given enumeration type. The static
 * builders put either the enumerator id (edit) or the account id and an initial name (create) into
 * the intent, together with the enumeration and the title action. onPreBind takes ids from saved
 * state first and then from the intent, loads the account and enumerator, and registers an accept
 * action that validates before saving. The unit spinner is visible only for activity and expense
 * types. On save the form is copied into the enumerator and stored, and links whose target unit
 * code differs from the new one are deleted.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EnumeratorDetailsActivity extends FormActivity<ch.abacus.android.abaclik2.activity.enumeration.FormData> {
    public static Intent getEditIntent(Context context, int enumeration, Enumerator enumerator) {
        // Editing requires an existing enumerator; a null one is rejected at once.
        if (enumerator == null)
            throw new IllegalArgumentException();
        Intent intent = new Intent(context, EnumeratorDetailsActivity.class);
        intent.putExtra(EXTRA_ENUMERATOR_ID, enumerator.getId());
        intent.putExtra(EXTRA_ENUMERATION, enumeration);
        intent.putExtra(EXTRA_ACTION, R.string.action_edit);

        return intent;
    }

    public static Intent getCreateIntent(Context context, AbaCliKAccount account, int enumeration, String initialValue) {
        Intent intent = new Intent(context, EnumeratorDetailsActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        intent.putExtra(EXTRA_ENUMERATION, enumeration);
        intent.putExtra(EXTRA_NAME, initialValue);
        intent.putExtra(EXTRA_ACTION, R.string.action_new);

        return intent;
    }

    private static final String TAG = EnumeratorDetailsActivity.class.getName();
    /**
     * Keys are prefixed with the class name; STATE_ENUMERATOR_ID builds the same string as
     * EXTRA_ENUMERATOR_ID.
     */
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    public static final String EXTRA_ENUMERATOR_ID = TAG + ":enumeratorId";
    public static final String EXTRA_ENUMERATION = TAG + ":enumeration";
    public static final String EXTRA_NAME = TAG + ":name";
    public static final String EXTRA_ACTION = TAG + ":action";
    public static final String STATE_ENUMERATOR_ID = TAG + ":enumeratorId";
    protected Enumerator enumerator;
    protected AbaCliKAccount account;
    private Long accountId;
    private Long enumeratorId;
    private boolean hasUnit;
    private int enumeration;

    public EnumeratorDetailsActivity() {
        super(ch.abacus.android.abaclik2.activity.enumeration.FormData.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ENUMERATOR_ID, enumeratorId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state wins over the intent; each id falls back to its intent extra only when
            // still null.
            accountId = (Long) savedInstanceState.getSerializable(EXTRA_ACCOUNT_ID);
            enumeratorId = (Long) savedInstanceState.getSerializable(STATE_ENUMERATOR_ID);
        }

        if (accountId == null)
            accountId = (Long) getIntent().getSerializableExtra(EXTRA_ACCOUNT_ID);
        if (enumeratorId == null)
            enumeratorId = (Long) getIntent().getSerializableExtra(EXTRA_ENUMERATOR_ID);
        account = daoSession.getAbaCliKAccountDao().load(accountId);
        enumerator = daoSession.getEnumeratorDao().load(enumeratorId);
        final Intent intent = getIntent();
        enumeration = intent.getIntExtra(EXTRA_ENUMERATION, 0);
        // Only activity and expense types carry a unit; this flag drives the spinner visibility
        // and whether createEnumerator keeps a unit.
        hasUnit = Enumerator.Type.ACTIVITY_TYPE.id == enumeration || Enumerator.Type.EXPENSE_TYPE.id == enumeration;
        setTitle(Resources.getEnumerationTitle(this, preferenceManager, enumeration, intent.getIntExtra(EXTRA_ACTION, R.string.action_new)));

        // Builds the enumerator from the current input and validates it. An empty violation list
        // saves and closes the screen; otherwise the messages are shown with the enumerator's
        // account id, or null when there is none.
        getOptionsActionMap().appendAction(Integer.valueOf(R.drawable.ic_action_accept), R.string.action_accept, new Runnable() {
            @Override
            public void run() {
                List<SchemaViolation> violations = new ArrayList<>();
                validate(getEnumerator(), violations);
                if (violations.isEmpty())
                    saveAndFinish();
                else
                    showValidationMessage(EnumeratorDetailsActivity.this, enumerator != null ? enumerator.getAccountId() : null, violations);
            }
        });

        getFormAdapter().setVisibility(hasUnit ? View.VISIBLE : View.GONE, R.id.unit_spinner);
    }

    private Enumerator getEnumerator() {
        // Writes back into the field, so repeated accept taps update the same object rather than
        // creating new ones.
        return (enumerator = createEnumerator(enumerator, getInput(null)));
    }

    protected Enumerator createEnumerator(Enumerator enumerator, ch.abacus.android.abaclik2.activity.enumeration.FormData formData) {
        // A new enumerator is bound to the DAO session before use; an existing one is modified in
        // place.
        if (enumerator == null) {
            enumerator = new Enumerator();
            enumerator.__setDaoSession(daoSession);
        }

        if (account != null)
            enumerator.setAccount(account);
        enumerator.setType(enumeration);
        enumerator.setLabel(formData.name);
        // The unit is cleared when the type has no unit or none is selected, so switching types
        // cannot leave a stale unit behind.
        if (hasUnit && formData.unit != null) {
            enumerator.setValueUnitCode(formData.unit.getType().code);
            enumerator.setValueUnitDescriptiveName(formData.unit.getName());
        } else {
            enumerator.setValueUnitCode(null);
            enumerator.setValueUnitDescriptiveName(null);
        }
        enumerator.setDescription(formData.description);

        return enumerator;
    }

    protected void validate(Enumerator enumerator, List<SchemaViolation> violations) {
        // The only rule is a non-blank label; an empty or whitespace name yields one violation.
        if (StringUtils.isNullOrBlank(enumerator.getLabel())) {
            SchemaViolation violation = new SchemaViolation();
            violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_enumerator_name));
            violations.add(violation);
        }
    }

    @Override
    protected ch.abacus.android.abaclik2.activity.enumeration.FormData loadInitialData() {
        ch.abacus.android.abaclik2.activity.enumeration.FormData formData = new ch.abacus.android.abaclik2.activity.enumeration.FormData();

        // Edit mode fills the form from the stored enumerator. Create mode takes the name from the
        // intent, leaves the description empty and preselects the hour unit.
        if (enumerator != null) {
            formData.name = enumerator.getLabel();
            formData.description = enumerator.getDescription();
            formData.unit = itemManager.getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
        } else {
            formData.name = getIntent().getStringExtra(EXTRA_NAME);
            formData.description = null;
            formData.unit = Resources.STRING_RES_ID_TO_UNIT.get(R.string.unit_hr);
        }

        return formData;
    }

    @Override
    protected ch.abacus.android.abaclik2.activity.enumeration.FormData loadDefaultData() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enumerator_details_activity;
    }

    @Override
    protected void onFormDataSet(ch.abacus.android.abaclik2.activity.enumeration.FormData formData) {
        // A new enumerator is always editable; an existing one defers to the item manager.
        setEditable(enumerator == null || itemManager.isEditable(enumerator));
    }

    @Override
    protected void onSave(ch.abacus.android.abaclik2.activity.enumeration.FormData formData) {
        enumerator = createEnumerator(enumerator, formData);
        // Captures the unit code after the update. Objects.equals also matches nulls: if the unit
        // was cleared to null, every link whose target has a non-null unit code is deleted.
        String otherUnitCode = enumerator.getValueUnitCode();
        itemManager.insertOrUpdate(enumerator);

        for (Link link : itemManager.getLinks(enumerator)) {
            if (!Objects.equals(link.getTarget().getValueUnitCode(), otherUnitCode))
                link.delete();
        }
    }

    @ProvidesAdapter(forComponent = R.id.unit_spinner)
    public BeanListAdapter<Unit> makeUnitAdapter() {
        return new BeanListAdapter<Unit>(this, Unit.class, R.layout.spinner_item) {
            {
                // Expense types list category units and activity types list activity units; other
                // types leave the adapter empty, and the spinner is hidden for them anyway.
                if (Enumerator.Type.EXPENSE_TYPE.id == enumeration)
                    setData(new ArrayList<>(Resources.CATEGORY_UNITS.values()));
                else if (Enumerator.Type.ACTIVITY_TYPE.id == enumeration)
                    setData(new ArrayList<>(Resources.ACTIVITY_TYPE_UNITS.values()));
            }

            @Override
            protected void mapView(View view, Unit unit, int position) {
                // Each spinner row shows only the unit's label.
                TextView labelView = view.findViewById(R.id.label_text);
                labelView.setText(unit.getLabel());
            }
        };
    }
}
