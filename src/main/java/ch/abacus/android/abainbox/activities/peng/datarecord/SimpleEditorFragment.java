/*
 * Shows one process data record as a flat list of editable fields and writes the user's input back
 * into it. onViewCreated takes the record from the fragment arguments, asks ProcessViewBuilder for
 * an input row for each visible field, keeps the returned editors by field id and in creation
 * order, and then fills them through display. readAndValidate later walks the same fields in that
 * order, reads and checks each one, and replaces the record's Values only when every field passes.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

/**
 * Simple editor without table header
 *
 */
public class SimpleEditorFragment extends BaseProcessActivityFragment {

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // binding
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @BindView(R.id.fragment_process_simple_editor_fields)
    ViewGroup m_LayoutFields;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // fields
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The View Builder
     */
    ProcessViewBuilder m_ViewBuilder = KoinJavaComponent.get(ProcessViewBuilder.class);

    /**
     * Map of input views
     */
    private final Map<String, View> m_InputViews = new HashMap<>();
    /**
     * The HashMap has no order, so this list keeps the on-screen order of the editors, and
     * readAndValidate uses it so that the topmost invalid field is the one reported. Both
     * collections are always filled and cleared together.
     */
    private final List<String> m_InputViewInCreationOrder = new ArrayList<>();

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // life cycle
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_process_simple_editor,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set fields
        ProcessDataRecord data = (ProcessDataRecord) getArguments().getSerializable("ProcessDataRecord");
        if (data != null) {
            // The fragment's view can be recreated on the same instance, so editors from an
            // earlier view are dropped before the rows are rebuilt in the new layout.
            m_InputViews.clear();
            m_InputViewInCreationOrder.clear();
            for (ProcessDataFieldInfo field : data.Schema.Fields) {
                // Hidden fields get no editor, so readAndValidate neither reads nor checks them
                // and leaves them out of the new Values.
                if (field.Visible) {
                    View inputView = m_ViewBuilder.newProcessInputView(getAccount(), getActivity(), m_LayoutFields, R.color.primary_process, field);
                    // A null view means the builder could not handle the field's type, so the
                    // field is not registered and is skipped later.
                    if (inputView != null) {
                        m_InputViews.put(field.ID, inputView);
                        m_InputViewInCreationOrder.add(field.ID);
                    }
                }
            }
            display(data);
        }
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent pdzContent, PdzReader pdzReader, Bundle savedInstanceState) {
        // empty on purpose
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // class
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Read and validate the data from the fields
     */
    public boolean readAndValidate(ProcessDataRecord data) {

        // loop over views
        ProcessDataValues values = new ProcessDataValues();
        values.ID = data.Schema.ID;
        // Each field is read before it is checked, and the read element goes into a fresh values
        // object.
        for (String fieldId : m_InputViewInCreationOrder) {
            // get field info
            ProcessDataFieldInfo info = data.Schema.getField(fieldId);
            if (info != null) {
                // get view and read data
                View view = m_InputViews.get(fieldId);
                values.getFields().add(m_ViewBuilder.readView(info, view));
                // check field
                if (!m_ViewBuilder.validateView(info, view)) {
                    // The error names the field by its display name, and focus moves to the
                    // failing editor.
                    WidgetUtil.showError(getActivity(),
                            String.format(getString(R.string.validation_error_missing_field), info.DisplayName));
                    view.requestFocus();
                    return false;
                }
            }
        }
        // The record's Values are replaced only here, after every field has passed, so a failed
        // validation leaves them untouched.
        data.Values = values;

        return true;
    }

    /**
     * Display the data
     */
    public void display(ProcessDataRecord data) {
        if (data != null) {
            // loop over input views and display the corresponding data value
            for (Map.Entry<String, View> entry : m_InputViews.entrySet()) {
                // Fields absent from the values or the schema are skipped, and their editors keep
                // whatever they already show.
                ProcessDataElement dataElement = data.Values.getField(entry.getKey());
                ProcessDataFieldInfo fieldInfo = data.Schema.getField(entry.getKey());
                if (dataElement != null && fieldInfo != null) {
                    m_ViewBuilder.writeValueToView(fieldInfo, dataElement.Value, entry.getValue());
                }
            }
        }
    }
}
