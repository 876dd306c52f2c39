/*
 * Builds the portal URL that MyDataActivity loads. It takes the account base URL, drops trailing
 * slashes, and appends the employee menu path with an id token hint and the mandant. The task is
 * run through the activity's scheduleAsyncTask and reads every account value through the activity
 * getters, which throw when data is missing.
 */
package ch.abacus.android.abainbox.activities.mydata;

import androidx.annotation.NonNull;

import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.net.URI;

import org.koin.java.KoinJavaComponent;
import org.springframework.web.util.UriUtils;

public class MyDataAuthenticationTask extends BaseTask<MyDataAuthenticationTask.Result> {

  public static class Result {
    public String url;
  }

  public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
  private final MyDataActivity activity;

  public MyDataAuthenticationTask(@NonNull final MyDataActivity activity) {
    super(activity);
    this.activity = activity;
  }

  @NonNull
  @Override
  public MyDataAuthenticationTask.Result execute(@NonNull final TaskCallbacks callbacks) throws Exception {
    final var account = activity.getAccount();
    final var result = new Result();

    result.url = activity.getAccountUrl(account);
    while (result.url.endsWith("/")) {
      result.url = result.url.substring(0, result.url.length() - 1);
    }

    final var idToken = getIdToken(account);
    result.url += String.format(
        "/portal/abaclik/employee_menu?id_token_hint=%s&mandant=%s",
        UriUtils.encodeQueryParam(idToken, "ASCII"),
        activity.getMandant(account));

    return result;
  }

  @NonNull
  private String getIdToken(@NonNull final AbaCliKAccount account) throws Exception {
    // The token is requested for the account URL as stored, with the account's mandant.
    return AbaOAuth.queryIdToken(activity, account, accountManager, URI.create(activity.getAccountUrl(account)), activity.getMandant(account), null);
  }
}
