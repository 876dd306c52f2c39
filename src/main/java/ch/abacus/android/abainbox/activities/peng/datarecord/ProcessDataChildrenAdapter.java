/*
 * Feeds a list view with the child records of a data record. Each row shows the title field's
 * value and, below it, the non-empty values of the chosen column fields on separate lines. Values
 * are formatted by letting the ProcessViewBuilder write them into a throwaway text view and
 * reading its text back. Rows are recycled by rebinding the convert view.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.databinding.ProcessChildValuesRowBinding;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of a data record node, one row each: the title field, and below it the other
 * columns, formatted as the view builder shows them.
 */
public class ProcessDataChildrenAdapter extends BaseAdapter
{
    private final Activity                m_Activity;
    private final AbaCliKAccount          m_Account;
    private final ProcessViewBuilder      m_ViewBuilder;
    private final ProcessDataSchema       m_Schema;
    private final List<ProcessDataValues> m_Values;
    private final String                  m_TitleFieldId;
    private final List<String>            m_ColumnFieldIds;

    public ProcessDataChildrenAdapter(Activity activity, AbaCliKAccount account, ProcessViewBuilder viewBuilder, ProcessDataSchema schema,
                                      List<ProcessDataValues> values, String titleFieldId, List<String> columnFieldIds)
    {
        m_Activity = activity;
        m_Account = account;
        m_ViewBuilder = viewBuilder;
        m_Schema = schema;
        // A null list is treated as empty and gives zero rows.
        m_Values = values == null ? new ArrayList<>() : values;
        m_TitleFieldId = titleFieldId;
        m_ColumnFieldIds = columnFieldIds;
    }

    @Override
    public int getCount()
    {
        return m_Values.size();
    }

    @Override
    public ProcessDataValues getItem(int position)
    {
        return m_Values.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    private String format(ProcessDataValues values, String fieldId)
    {
        ProcessDataFieldInfo info = m_Schema.getField(fieldId);
        ProcessDataElement element = values.getField(fieldId);
        // A field missing from the schema or from the record, or one with a null value, gives
        // null. That leaves the title empty or drops the column from the details.
        if (info == null || element == null || element.Value == null)
        {
            return null;
        }
        // The scratch view starts with the raw value. If writeValueToView leaves the text
        // unchanged for this field type, the raw value is what gets returned.
        TextView scratch = new TextView(m_Activity);
        scratch.setText(element.Value);
        m_ViewBuilder.writeValueToView(info, element.Value, scratch);
        return scratch.getText().toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is rebound rather than inflated again; bind expects a view inflated from
        // this same row layout.
        ProcessChildValuesRowBinding binding = convertView == null
                ? ProcessChildValuesRowBinding.inflate(m_Activity.getLayoutInflater(), parent, false)
                : ProcessChildValuesRowBinding.bind(convertView);
        ProcessDataValues values = getItem(position);
        binding.childValuesRowTitle.setText(format(values, m_TitleFieldId));
        StringBuilder details = new StringBuilder();
        for (String fieldId : m_ColumnFieldIds)
        {
            String text = format(values, fieldId);
            if (text != null && !text.isEmpty())
            {
                // Newlines go only between entries, so columns "a", null and "b" give "a\nb".
                details.append(details.length() > 0 ? "\n" : "").append(text);
            }
        }
        binding.childValuesRowDetails.setText(details);
        // With no non-empty column the details view is hidden, and the row shows only its title.
        binding.childValuesRowDetails.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
        return binding.getRoot();
    }
}
