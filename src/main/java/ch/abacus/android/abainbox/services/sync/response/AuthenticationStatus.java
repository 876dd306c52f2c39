/*
 * Enumerates the outcomes of an authentication attempt as a Status, each pairing a severity Type
 * with a string resource. getTranslatedMessage resolves that resource through a Context, and a
 * status converts to and from an int through getId and fromId.
 */
package ch.abacus.android.abainbox.services.sync.response;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.message.Status;

public enum AuthenticationStatus implements Status
{
    Unknown(Type.ERROR, R.string.auth_status_unknown),
    InvalidResponse(Type.ERROR, R.string.auth_status_response_invalid),
    /**
     * String resources come from two different R classes, so each constant must reference the
     * class that defines its key.
     */
    InvalidNinjaResponse( Type.ERROR, ch.abacus.abaclik3.R.string.auth_status_response_invalid_ninja ),
    Aborted(Type.ERROR, ch.abacus.abaclik3.R.string.error_operation_canceled),

    Success(Type.NO_ERROR, R.string.auth_status_success),
    InvalidAmId(Type.AUTHENTICATION_ERROR, R.string.auth_status_amid_invalid),
    InvalidCredentials(Type.AUTHENTICATION_ERROR, R.string.auth_status_credentials_invalid),
    MissingCredentials(Type.AUTHENTICATION_ERROR, R.string.auth_status_credentials_missing),
    UserDisabled(Type.AUTHENTICATION_ERROR, R.string.auth_status_user_disabled),
    UserExpired(Type.AUTHENTICATION_ERROR, R.string.auth_status_user_expired),
    Blocked(Type.AUTHENTICATION_ERROR, R.string.auth_status_blocked),
    UserHasNoMandant(Type.AUTHENTICATION_ERROR, R.string.auth_status_user_has_no_mandant),
    AccountEmployeeMandantMismatch(Type.AUTHENTICATION_ERROR, R.string.auth_status_mandant_mismatch),
    UserHasNoEmployee(Type.AUTHENTICATION_ERROR, R.string.auth_status_user_has_no_employee)
    ;

    private final Type type;
    private final int  resId;

    AuthenticationStatus(Type type, int resId)
    {
        this.type = type;
        this.resId = resId;
    }

    public Type getType()
    {
        return type;
    }

    /**
     * The id is the ordinal, so inserting or reordering constants changes ids and makes stored or
     * transmitted ids map to other statuses.
     */
    public int getId()
    {
        return ordinal();
    }

    public int getMessage()
    {
        return resId;
    }

    public String getTranslatedMessage( Context context )
    {
        return context.getString( getMessage() );
    }

    public static AuthenticationStatus fromId(int id)
    {
        // Indexes values() directly; any id outside 0 to 13 throws ArrayIndexOutOfBoundsException
        // instead of falling back to Unknown.
        return AuthenticationStatus.values()[id];
    }

    public Throwable getCause()
    {
        // No status wraps an underlying exception, so the cause is null for every constant.
        return null;
    }
}
