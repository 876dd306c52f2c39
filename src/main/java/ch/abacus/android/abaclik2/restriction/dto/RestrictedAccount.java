package ch.abacus.android.abaclik2.restriction.dto;

/**
 * An account to be created on the device, as the managed configuration gives it.
 */
public class RestrictedAccount
{
    public String amid;
    public String name;
    public String remoteId;
    public RestrictedAccountType type;
    public String userName;
    public String userPassword;
}
