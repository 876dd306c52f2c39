package ch.abacus.android.abainbox.services.sync.data;

import java.io.Serializable;

/**
 * An address of the server's address book (a user or a group).
 */
public class AddressItem implements Serializable
{
    public String guid;
    public String name;
    public String fullName;
}
