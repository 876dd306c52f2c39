package ch.abacus.android.abainbox.services.sync.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox configuration of the user: the address book, the user's own address and flags.
 */
public class ConfigurationProperties
{
    public List<AddressItem> recipientAddresses = new ArrayList<>();
    public AddressItem       me;
    public Boolean           handlerEssActive;
}
