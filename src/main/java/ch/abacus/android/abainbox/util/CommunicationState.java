package ch.abacus.android.abainbox.util;

import android.accounts.Account;
import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * What one conversation with the server needs: the account and its open session.
 */
public class CommunicationState
{
    public Context        context;
    public Account        systemAccount;
    public AbaCliKAccount abaclikAccount;
    public Session        session;
}
