/*
 * Shows the rows of a to-many relation at the activity's current path and lets the user drill into
 * a row. Record, path and caption color come from the hosting ProcessDataRecordActivity through
 * casts, so the fragment works only inside that activity. onViewCreated resolves the schema from
 * the path with selectors removed, uses the first field as the row title and up to two more fields
 * as columns, and hands schema and values to ProcessDataChildrenAdapter. Tapping a row appends its
 * index as a selector and asks the activity to drill down.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Fragment displaying a drill down the process data model.
 * The children fragment is a one-to-many (ToMany) relation so the children will be rows of fields.
 */
public class ProcessDataChildrenFragment extends BaseFragment {

    private ProcessDataChildrenAdapter childrenAdapter;

    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    ProcessViewBuilder viewBuilder = KoinJavaComponent.get(ProcessViewBuilder.class);

    @BindView(ch.abacus.android.abaclik2.R.id.activityProcessDataChildrenListview)
    ListView listView;

    @Override
    public View getMainView() {
        // Stays null until ButterKnife binds it in onViewCreated, and remains null when that
        // method returns before binding.
        return listView;
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any other activity.
     */
    private ProcessDataRecord getDataRecord() {
        return ((ProcessDataRecordActivity) getActivity()).getDataRecord();
    }

    private String getPath() {
        return ((ProcessDataRecordActivity) getActivity()).getCurrentPath();
    }

    private int getCaptionColor() {
        return ((ProcessDataRecordActivity) getActivity()).getCaptionColor();
    }

    private void drillDown(String path) {
        ((ProcessDataRecordActivity) getActivity()).drillDown(path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_process_data_children, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProcessDataRecord dataRecord = getDataRecord();
        // Returning here happens before binding, so the list view stays unbound and gets no
        // adapter.
        if (dataRecord == null) {
            return;
        }
        ButterKnife.bind(this, view);
        // The schema is looked up without selectors, so every selected row of a relation shares
        // one schema.
        final String schemaPath = ProcessDataUtil.removeSelectorsFromPath(getPath());

        ProcessDataSchema schema = dataRecord.getSchema(schemaPath);
        if (schema == null) {
            return;
        }

        List<ProcessDataFieldInfo> fields = schema.Fields;
        if (fields == null || fields.size() == 0) {
            return;
        }

        // The first field is the row title, the next two fields are shown as additional columns
        List<String> columnFieldIds = new ArrayList<>();
        // Example: fields A, B, C, D give title A with columns B and C; a schema with only A gets
        // no extra columns.
        for (int index = 1; index < 3; index++) {
            if (index < schema.Fields.size()) {
                columnFieldIds.add(schema.Fields.get(index).ID);
            }
        }
        // The account name was put into the arguments by the activity when it created this
        // fragment.
        AbaCliKAccount account = accountManager.loadBySystemAccountName(getArguments().getString("AccountName"));
        // Values are taken with the full path, which may still hold selectors for rows chosen at
        // higher levels.
        childrenAdapter = new ProcessDataChildrenAdapter(getActivity(), account, viewBuilder, schema, dataRecord.getValues(getPath()), schema.Fields.get(0).ID, columnFieldIds);
        listView.setAdapter(childrenAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: path X and row 3 give X[3]; because the last element now has a
                // selector, the activity shows that row's values.
                drillDown(getPath() + "[" + position + "]");
            }
        });
    }
}
