/*
 * Shows the fields of one record at the activity's current path as display views, plus a
 * drill-down entry for each child schema and a view for each system-process additional the schema
 * lists. Like the children fragment, it reads record, path and caption color from the hosting
 * ProcessDataRecordActivity. onViewCreated looks up the schema with selectors removed and the
 * values with the full path, and fills each visible field from the first values entry. Each
 * drill-down extends the current path by the child schema's ID.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class ProcessDataValuesFragment extends BaseFragment {

    private static final String TAG = ProcessDataValuesFragment.class.getSimpleName();

    ProcessViewBuilder viewBuilder = KoinJavaComponent.get(ProcessViewBuilder.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_process_data_values_layout_fields)
    ViewGroup layoutFields;

    private ProcessDataRecord getDataRecord() {
        return ((ProcessDataRecordActivity) getActivity()).getDataRecord();
    }

    private String getPath() {
        return ((ProcessDataRecordActivity) getActivity()).getCurrentPath();
    }

    private int getCaptionColor() {
        return ((ProcessDataRecordActivity) getActivity()).getCaptionColor();
    }

    /**
     * Example: current path P and child ID C give P.C; the activity then chooses the list or
     * values view from C's relation.
     */
    private void drillDown(String childId) {
        ((ProcessDataRecordActivity) getActivity()).drillDown(getPath() + "." + childId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_process_data_values, container, false);
    }

    @Override
    public View getMainView() {
        return layoutFields;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens before the record check, so getMainView returns the layout even when
        // nothing is filled.
        ButterKnife.bind(this, view);

        final ProcessDataRecord dataRecord = getDataRecord();
        if (dataRecord == null) {
            return;
        }

        String schemaPath = ProcessDataUtil.removeSelectorsFromPath(getPath());

        ProcessDataValues values = null;
        ProcessDataSchema schema = dataRecord.getSchema(schemaPath);
        // The full path, including selectors, picks the selected row's values; only the first
        // entry of the list is displayed.
        List<ProcessDataValues> listOfValues = dataRecord.getValues(getPath());

        if (listOfValues.size() > 0) {
            values = listOfValues.get(0);
        }

        // A missing schema leaves the bound layout empty.
        if (schema == null) {
            return;
        }

        for (ProcessDataFieldInfo field : schema.Fields) {
            if (field.Visible) {
                ProcessDataRecordActivity activity = (ProcessDataRecordActivity) getActivity();
                // Display views use the activity's account and caption color and are added to
                // layoutFields by the builder.
                View fieldView = viewBuilder.newProcessDisplayView(activity.getAccount(), activity,
                        layoutFields, getCaptionColor(), field);
                // A null view means the builder did not render the field, so no value is written.
                if (fieldView != null) {
                    setInputValue(fieldView, field, values);
                }
            }
        }
        // The count guard keeps the loop from touching ChildSchemas when there are no children.
        if (schema.getChildSchemaCount() > 0) {
            for (final ProcessDataSchema childSchema : schema.ChildSchemas) {
                addDrillDown(childSchema);
            }
        }
        // The account is reloaded from the name in the fragment arguments for the system-process
        // views.
        AbaCliKAccount account = accountManager.loadBySystemAccountName(getArguments().getString("AccountName"));
        for (String systemProcessId : schema.getSystemProcessAdditionals()) {
            viewBuilder.newSystemProcessView(account, getActivity(), systemProcessId, layoutFields);
        }
    }

    /**
     * Does nothing when the record has no values or the field has no stored element, leaving the
     * view as the builder created it.
     */
    public void setInputValue(View view, ProcessDataFieldInfo field, ProcessDataValues values) {
        if (values == null) {
            return;
        }
        ProcessDataElement value = values.getField(field.ID);
        if (value == null) {
            return;
        }
        viewBuilder.writeValueToView(field, value.Value, view);
    }

    private void addDrillDown(final ProcessDataSchema schema) {
        // The schema parameter is final so the click listener can capture it and drill into that
        // child's ID.
        viewBuilder.newDrillDown(getActivity(), layoutFields, schema).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drillDown(schema.ID);
            }
        });
    }
}
