/*
 * Holds the values of the account setup form: text fields bound to input views, each through its
 * own converter, plus objects that are set by code rather than typed in.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.accounts.Account;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.forms.text.PasswordConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

public class FormData {
    /**
     * The verification code view feeds the amid, which LookupAccountInfoTask uses for the
     * directory lookup and for session creation.
     */
    @BindInput(component = R.id.verification_code_text, converter = AmidConverter.class)
    public String amid;

    @BindInput(component = R.id.username_text, converter = TextConverter.class)
    public String username;

    @BindInput(component = R.id.password_text, converter = PasswordConverter.class)
    public String password;

    /**
     * Trimmed on input, unlike the username and the URL.
     */
    @BindInput(component = R.id.name_text, converter = TrimmedTextConverter.class)
    public String accountName;

    @BindInput(component = R.id.info_user_text, converter = TextConverter.class)
    public String infoUser;

    /**
     * LookupAccountInfoTask parses this with URI.create when it refreshes tokens, so it must hold
     * a valid URI in that case.
     */
    @BindInput(component = R.id.info_api_url_text, converter = TextConverter.class)
    public String infoAPIUrl;

    /**
     * Bound as properties with no input view; authType picks the branch in LookupAccountInfoTask.
     */
    @BindProperty
    public AbaCliKAccount.AuthType authType;

    @BindProperty
    public AbaCliKAccount.Type accountType;

    @BindProperty
    public Account systemAccount;

    @BindProperty
    public DeepboxAccount deepboxAccount;

    @BindProperty
    public AbaCliKAccount account;
}
