package ch.abacus.android.abainbox.activities.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import ch.abacus.android.abaclik2.databinding.AddressTokenBinding;

import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipient field of the editors: each chosen address becomes a token. Typed text that is
 * not chosen from the suggestions becomes the first address it matches, or nothing.
 */
public class AddressCompletionTextView extends TokenCompleteTextView<AddressItem>
{
    private final List<AddressItem> m_Addresses;

    public AddressCompletionTextView(Context context, AttributeSet attrs, List<AddressItem> addresses)
    {
        super(context, attrs);
        m_Addresses = addresses == null ? new ArrayList<>() : addresses;
    }

    @Override
    protected View getViewForObject(AddressItem address)
    {
        AddressTokenBinding binding = AddressTokenBinding.inflate(LayoutInflater.from(getContext()));
        binding.addressTokenName.setText(address.toString());
        return binding.getRoot();
    }

    @Override
    protected AddressItem defaultObject(String completionText)
    {
        if (completionText == null || completionText.trim().isEmpty())
        {
            return null;
        }
        for (AddressItem address : m_Addresses)
        {
            if (address.matches(completionText))
            {
                return address;
            }
        }
        return null;
    }
}
