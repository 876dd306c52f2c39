/*
 * Builds an editable form from a JSON process UI description and turns the edited inputs back into
 * form data. initializeView parses the mobile UI with Gson, shows or hides the title and text,
 * indexes the record's values by ID, creates an input view for each visible field the view builder
 * can render, and then writes the stored values into those views. getFormData later reads each
 * created view back through the same builder, so m_Schema, m_InputViews and the creation-order
 * list must stay in step between the two calls. validate accepts any input.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormDataElement;
import ch.abacus.android.abainbox.util.StringUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.koin.java.KoinJavaComponent;

/**
 * Fragment displaying an "EditDataRecord" process view. It contains a list of editable elements.
 */
public class EditDataRecordFragment extends BaseProcessActivityFragment {

    /**
     * One builder instance creates, fills and reads back the input views, so both directions of
     * the mapping go through the same object.
     */
    ProcessViewBuilder m_ViewBuilder = KoinJavaComponent.get(ProcessViewBuilder.class);

    // Both are filled together; the list keeps the order in which the input views were created
    private final Map<String, View> m_InputViews = new HashMap<>();
    private final List<String> m_InputViewInCreationOrder = new ArrayList<>();

    /**
     * Record values keyed by element ID, used only to prefill views; if an ID occurs twice, the
     * later value wins.
     */
    private final Map<String, ProcessDataElement> m_Values = new HashMap<>();
    /**
     * Holds only visible fields; a visible field whose view could not be built still has an entry
     * here but no view.
     */
    private final Map<String, ProcessDataFieldInfo> m_Schema = new HashMap<>();

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_edit_datarecord_fields)
    ViewGroup m_LayoutFields;
    @BindView(ch.abacus.android.abaclik2.R.id.fragment_edit_datarecord_textview_title)
    TextView m_TextViewTitle;
    @BindView(ch.abacus.android.abaclik2.R.id.fragment_edit_datarecord_textview_text)
    TextView m_TextViewText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_datarecord, container, false);
    }

    @Override
    protected void initializeView(View fragmentView, Gson gson, PdzContent content, PdzReader pdzReader, Bundle savedInstanceState) {
        // The mobile UI JSON read from the PDZ content supplies Title, Text and the DataRecord
        // with its Values and Fields.
        EditDataRecord ui = gson.fromJson(pdzReader.readMobileUI(content), EditDataRecord.class);

        // A blank title is hidden with GONE so it takes no space in the layout; the same applies
        // to the text below.
        if (StringUtil.isBlank(ui.Title)) {
            m_TextViewTitle.setVisibility(View.GONE);
        } else {
            m_TextViewTitle.setText(ui.Title);
        }

        if (StringUtil.isBlank(ui.Text)) {
            m_TextViewText.setVisibility(View.GONE);
        } else {
            m_TextViewText.setText(ui.Text);
        }

        // Values are indexed before views are created so that the prefill loop can look each
        // field's value up by ID.
        for (ProcessDataElement value : ui.DataRecord.Values) {
            m_Values.put(value.ID, value);
        }

        for (ProcessDataFieldInfo field : ui.DataRecord.Fields) {
            // Invisible fields get neither a schema entry nor a view, so they are also left out of
            // getFormData.
            if (field.Visible) {
                m_Schema.put(field.ID, field);
                View view = m_ViewBuilder.newProcessInputView(getAccount(), getActivity(), m_LayoutFields, R.color.primary_process, field);
                // The builder may return null for a field it cannot render; such a field gets no
                // view and is not read back.
                if (view != null) {
                    m_InputViews.put(field.ID, view);
                    m_InputViewInCreationOrder.add(field.ID);
                }
            }
        }
        // HashMap iteration order is unspecified, but prefilling does not depend on order; a field
        // with no stored value keeps whatever the builder put in the view.
        for (Map.Entry<String, View> entry : m_InputViews.entrySet()) {
            ProcessDataElement value = m_Values.get(entry.getKey());
            ProcessDataFieldInfo field = m_Schema.get(entry.getKey());
            if (value != null && field != null) {
                m_ViewBuilder.writeValueToView(field, value.Value, entry.getValue());
            }
        }
    }

    @Override
    public ProcessFormData getFormData() {
        ProcessFormData processFormData = new ProcessFormData();
        // Fields are visited in the order their views were created, not in the HashMap's order.
        for (String id : m_InputViewInCreationOrder) {
            ProcessDataFieldInfo field = m_Schema.get(id);
            if (field != null) {
                View view = m_InputViews.get(id);
                ProcessDataElement value = m_ViewBuilder.readView(field, view);
                ProcessFormDataElement formDataElement = new ProcessFormDataElement();
                // Each entry is keyed by the ID of the value read back from the view and carries
                // exactly one value.
                processFormData.form1.put(value.ID, formDataElement);
                formDataElement.processEngineValues.add(value.Value);
                // isList comes from the schema field, while dataType comes from the value the
                // builder read.
                formDataElement.isList = field.IsList;
                formDataElement.dataType = value.Type;
            }
        }
        return processFormData;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
