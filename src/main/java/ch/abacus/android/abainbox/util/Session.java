/*
 * Holds one server session's state in public mutable fields. Only accountInfo starts non-null, so
 * id, accessToken, authenticationStatus and initResult stay null until assigned.
 */
package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;

/**
 * A session on the server, opened by the init request.
 */
public class Session
{
    public String               id;
    public String               accessToken;
    public boolean              sendAccessToken;
    public AccountInfo          accountInfo = new AccountInfo();
    public AuthenticationStatus authenticationStatus;
    public String               initResult;
}
