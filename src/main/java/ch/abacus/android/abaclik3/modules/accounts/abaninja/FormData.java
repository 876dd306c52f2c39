/*
 * Holds the values of the AbaNinja account form. The @BindInput fields are tied to text components
 * by resource id and read through a converter. The @BindProperty fields carry non-input state such
 * as the system account, auth type and Deepbox account. LookupAccountInfoTaskAbaNinja reads
 * authType to choose its token handling and systemAccount to load stored tokens.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja;

import android.accounts.Account;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

public class FormData
{
  /**
   * Only the account name goes through TrimmedTextConverter; the other three inputs use
   * TextConverter.
   */
  @BindInput(component = R.id.name_text, converter = TrimmedTextConverter.class)
  public String accountName;

  @BindInput(component = R.id.username_text, converter = TextConverter.class)
  public String username;
  @BindInput(component = R.id.email_text, converter = TextConverter.class)
  public String email;
  @BindInput(component = R.id.info_api_url_text, converter = TextConverter.class)
  public String infoAPIUrl;

  @BindProperty
  public String companyUUid;
  @BindProperty
  public Account systemAccount;
  @BindProperty
  public AbaCliKAccount account;
  @BindProperty
  public AbaCliKAccount.Type accountType;
  @BindProperty
  public AbaCliKAccount.AuthType authType;
  @BindProperty
  public DeepboxAccount deepboxAccount;
}
