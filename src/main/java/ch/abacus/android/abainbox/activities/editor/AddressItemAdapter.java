/*
 * The adapter keeps two lists. m_All is fixed at construction; the adapter's own list is replaced
 * by each filter run. Android's Filter runs performFiltering on a worker thread and publishResults
 * on the main thread, so m_All is only read off the main thread. When a suggestion is chosen,
 * convertResultToString writes the address's toString, the full name or else the name, into the
 * text field.
 */
package ch.abacus.android.abainbox.activities.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import ch.abacus.android.abaclik2.databinding.AddressItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions of the address field: the addresses whose name or full name starts with the typed text.
 */
public class AddressItemAdapter extends ArrayAdapter<AddressItem>
{
    private final List<AddressItem> m_All;

    public AddressItemAdapter(Context context, List<AddressItem> addresses)
    {
        // Both lists are copies, so clear and addAll touch neither the caller's list nor m_All.
        super(context, 0, new ArrayList<>(addresses));
        m_All = new ArrayList<>(addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row view is rebound instead of inflated again.
        AddressItemBinding binding = convertView == null
                ? AddressItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : AddressItemBinding.bind(convertView);
        AddressItem item = getItem(position);
        binding.addressItemFullname.setText(item.fullName);
        binding.addressItemName.setText(item.name);
        return binding.getRoot();
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                List<AddressItem> found = new ArrayList<>();
                for (AddressItem item : m_All)
                {
                    // A null constraint keeps every address, and so does an empty one, since every
                    // text starts with "". For example, "an" matches a name "Anna" as well as a
                    // full name "Andreas Meier".
                    if (constraint == null || item.matches(constraint.toString()))
                    {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // The shown list is replaced by the matches in m_All order.
                clear();
                addAll((List<AddressItem>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue)
            {
                return resultValue.toString();
            }
        };
    }
}
