package ch.abacus.android.abainbox.activities.editor;

import ch.abacus.android.abainbox.data.Address;

import java.io.Serializable;

/**
 * A recipient as the address field shows it.
 */
public class AddressItem implements Serializable
{
    public final String guid;
    public final String name;
    public final String fullName;

    public AddressItem(String guid, String name, String fullName)
    {
        this.guid = guid;
        this.name = name;
        this.fullName = fullName;
    }

    public static AddressItem from(Address address)
    {
        return new AddressItem(address.getGuid(), address.getName(), address.getFullName());
    }

    /**
     * @return true if the name or the full name starts with the text, in any case
     */
    public boolean matches(String text)
    {
        String prefix = text.trim().toLowerCase();
        return (name != null && name.toLowerCase().startsWith(prefix)) || (fullName != null && fullName.toLowerCase().startsWith(prefix));
    }

    @Override
    public String toString()
    {
        return fullName != null ? fullName : name;
    }
}
