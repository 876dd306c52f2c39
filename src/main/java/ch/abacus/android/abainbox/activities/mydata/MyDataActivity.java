/*
 * Shows the account's employee portal in a WebView and routes downloads, deep links and page
 * titles back through this activity. onCreate clears cookies, attaches MyDataWebSettings, the
 * download listener, the chrome client and the web client, then runs MyDataAuthenticationTask if
 * the device is online. The resulting URL is loaded in the WebView, or opened in another app from
 * the share action. Downloads run as MyDataDownloadTask, report start and failure as
 * notifications, and pass the saved file to a viewer. MyDataTimeout is told of create, pause and
 * resume so that a long pause closes the screen.
 */
package ch.abacus.android.abainbox.activities.mydata;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.databinding.ActivityMyDataBinding;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.util.android.NetworkUtils;
import ch.abacus.android.abaclik3.base.GodModeDetector;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.modules.inbox.MessageEditorActivity;
import ch.abacus.android.abaclik3.modules.inbox.TaskEditorActivity;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.common.base.Verify;

import org.koin.java.KoinJavaComponent;

public class MyDataActivity extends AbaCliKActivity {

  @Nullable
  private ActivityMyDataBinding binding;
  private final GodModeDetector godModeDetector = KoinJavaComponent.get(GodModeDetector.class);
  private final NetworkUtils networkUtils = KoinJavaComponent.get(NetworkUtils.class);
  /**
   * Injected timeout tracker: its pause time is cleared in onCreate, set in onPause and checked in
   * onResume.
   */
  private final MyDataTimeout timeout = KoinJavaComponent.get(MyDataTimeout.class);

  /**
   * Looks up the account named by the intent extra; Verify throws VerifyException instead of
   * returning null, so the tasks that call this fail loudly when the account is gone.
   */
  @NonNull
  public AbaCliKAccount getAccount() {
    final var account = accountManager.loadBySystemAccountName(getAccountName());
    Verify.verifyNotNull(account);
    return account;
  }

  @NonNull
  public String getAccountName() {
    // The activity must be started with an "AccountName" string extra, or every account getter
    // throws.
    final var accountName = getIntent().getStringExtra("AccountName");
    Verify.verifyNotNull(accountName);
    return accountName;
  }

  @NonNull
  public String getAccountUrl(@NonNull final AbaCliKAccount account) {
    final var url = account.getUrl();
    Verify.verifyNotNull(url);
    return url;
  }

  /**
   * Verify throws if the account has no mandant, so callers always get a usable value for the
   * query string and token requests.
   */
  public int getMandant(@NonNull final AbaCliKAccount account) {
    final var mandant = account.getMandant();
    Verify.verifyNotNull(mandant);
    return mandant;
  }

  /**
   * Runs the authentication task in the CREATED lifecycle scope. With externally true the signed
   * portal URL opens in another app; otherwise it loads in the embedded WebView.
   */
  private void load(final boolean externally) {
    final var task = new MyDataAuthenticationTask(this);

    scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, new AbstractExecutionListener<MyDataAuthenticationTask.Result>() {

      @Override
      public void onExecutionFailed(@NonNull final Throwable exception) {
        // Errors are tied to this activity through fromActivity, so dismissActivityMessages can
        // clear them later.
        notificationManager
            .newMessage()
            .fromActivity(MyDataActivity.this)
            .forThrowable(exception)
            .withLevel(LogMessage.Level.ERROR)
            .withTitle(R.string.error_unexpected)
            .show();
      }

      @Override
      public void onExecutionFinished(@NonNull final MyDataAuthenticationTask.Result result) {
        if (externally) {
          final var intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.url));

          // NO_HISTORY keeps the external viewer out of the back stack once the user leaves it.
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

          startActivity(intent);
        }

        else {
          binding.webView.loadUrl(result.url);
        }
      }
    }, null);
  }

  public void notifyDownloadFailed(@NonNull final Throwable cause) {
    notificationManager
        .newMessage()
        .withLevel(LogMessage.Level.ERROR)
        .forThrowable(cause)
        .withTitle(ch.abacus.android.abaclik2.R.string.notification_title_download_failed)
        .show();
  }

  public void notifyDownloadStarted() {
    notificationManager
        .newMessage()
        .withLevel(LogMessage.Level.INFO)
        .withTitle(ch.abacus.android.abaclik2.R.string.notification_title_download_started)
        .withMessage(ch.abacus.android.abaclik2.R.string.notification_text_download_document_started).show();
  }

  public void notifyDownloadSucceeded() {
    // Dismissing this activity's messages removes the "download started" notice shown by
    // notifyDownloadStarted.
    notificationManager.dismissActivityMessages(this);
  }

  @Override
  public void onBackPressed() {
    // Back first walks the WebView history and clears the messages of the page being left. Only
    // when no history remains does the activity itself close.
    if (binding.webView.canGoBack()) {
      notificationManager.dismissActivityMessages(this);
      binding.webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected ViewBinding getLayoutBinding() {
    return ActivityMyDataBinding.inflate(getLayoutInflater());
  }

  @Override
  protected void onCreate(@Nullable final Bundle bundle) {
    super.onCreate(bundle);

    // Cast to the type that getLayoutBinding inflates.
    binding = (ActivityMyDataBinding) getBaseBinding();

    // Drops every WebView cookie, so the page session is built only from the id token URL that the
    // authentication task creates.
    CookieManager.getInstance().removeAllCookie();

    // The share action appears only while godModeDetector is active. It reruns authentication and
    // opens the fresh URL externally.
    if (godModeDetector.isActive()) {
      getOptionsActionMap().
          appendAction(ch.abacus.android.abaclik2.R.drawable.ic_action_share_dark, ch.abacus.android.abaclik2.R.string.action_share, () -> load(true));

      notifyOptionsActionMapChanged();
    }

    // Clears any earlier pause time, so the first onResume after creation cannot finish the
    // activity.
    timeout.onActivityCreated();

    MyDataWebSettings.applyTo(binding.webView);

    // Listeners are attached before the first load, so the first page's title, downloads and links
    // are already handled.
    binding.webView.setDownloadListener(new MyDataDownloadListener(this));
    binding.webView.setWebChromeClient(new MyDataChromeClient(this));
    binding.webView.setWebViewClient(new MyDataWebClient(this));

    if (networkUtils.isConnected()) {
      load(false);
    } else {
      // When offline, only an error is shown; the WebView stays empty and there is no retry.
      AbaNotification.showNotificationError(this, R.string.app_no_internet_connection);
    }
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
    // The Up button behaves like Back while the WebView has history; otherwise the base class
    // handles it.
    if ((item.getItemId() == android.R.id.home) && binding.webView.canGoBack()) {
      notificationManager.dismissActivityMessages(this);
      binding.webView.goBack();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // The pause time is recorded before the base pause runs.
    timeout.onActivityPaused();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // May finish the activity when the pause lasted more than five minutes.
    timeout.onActivityResumed(this);
  }

  @Override
  public void setTitle(@Nullable final CharSequence title) {
    if ((title != null) && (title.length() > 0) && !title.toString().startsWith("http://") && !title.toString().startsWith("https://")) {
      super.setTitle(title);
    } else {
      super.setTitle(ch.abacus.android.abaclik2.R.string.activity_my_data);
    }
  }

  /**
   * The cookie is null for /api/ links from the web client and holds the WebView cookies when the
   * download listener calls. The "started" notice shows right after scheduling; success dismisses
   * it and opens the viewer.
   */
  public void startDownload(@Nullable final String cookie, @NonNull final String url) {
    final var parameters = new MyDataDownloadTask.Parameters();
    parameters.cookie = cookie;
    parameters.url = url;
    final var task = new MyDataDownloadTask(this, parameters);

    scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, new AbstractExecutionListener<MyDataDownloadTask.Result>() {

      @Override
      public void onExecutionFailed(@NonNull final Throwable exception) {
        notifyDownloadFailed(exception);
      }

      @Override
      public void onExecutionFinished(@NonNull final MyDataDownloadTask.Result result) {
        notifyDownloadSucceeded();
        startViewer(result);
      }
    }, null);

    notifyDownloadStarted();
  }

  public void startNewMessage(@NonNull final String url) {
    final var intent = new Intent(MyDataActivity.this, MessageEditorActivity.class);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  public void startNewTask(@NonNull final String url) {
    final var intent = new Intent(MyDataActivity.this, TaskEditorActivity.class);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  public void startViewer(@NonNull final MyDataDownloadTask.Result result) {
    // The private download file is exposed through a content URI under the files authority. The
    // read grant lets the receiving app open it.
    final var uri = ExtensibleFileProvider.getUriForFile(this, Constants.CONTENT_AUTHORITY_FILES, result.path);
    final var intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, result.contentType);
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    try {
      startActivity(intent);
    } catch (final ActivityNotFoundException exception) {
      notificationManager
          .newMessage()
          .withLevel(LogMessage.Level.ERROR)
          .withTitle(ch.abacus.android.abaclik2.R.string.notification_title_no_app_found)
          .withMessage(ch.abacus.android.abaclik2.R.string.notification_text_no_app_found)
          .show();
    }
  }
}
