package ch.abacus.android.abaclik2.manager.base.contact;

/**
 * A contact of the device's address book: the provider it comes from, its id there and its name.
 */
public class Contact {
    public String authority;
    public String id;
    public String name;
}
