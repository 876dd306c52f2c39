/*
 * Keeps the activity title in step with the page and intercepts every navigation. Paths under
 * /api/ become authenticated downloads, deep links open the message or task editors, mailto and
 * tel links go to external apps, and any other URL loads in the same WebView.
 */
package ch.abacus.android.abainbox.activities.mydata;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abainbox.util.Constants;

import com.google.common.base.Strings;

public class MyDataWebClient extends WebViewClient {

  private final MyDataActivity activity;

  public MyDataWebClient(@NonNull final MyDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doUpdateVisitedHistory(@NonNull final WebView webView, @NonNull final String url, final boolean isReload) {
    activity.setTitle(webView.getTitle());
    super.doUpdateVisitedHistory(webView, url, isReload);
  }

  @Override
  public void onPageFinished(@NonNull final WebView webView, @Nullable final String url) {
    activity.setTitle(webView.getTitle());
    super.onPageFinished(webView, url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(@NonNull final WebView webView, @NonNull final String url) {
    if (Strings.nullToEmpty(Uri.parse(url).getPath()).startsWith("/api/")) {
      activity.startDownload(null, url);
    } else if (Constants.DEEP_LINK_NEW_MESSAGE.matcher(url).matches()) {
      activity.startNewMessage(url);
    } else if (Constants.DEEP_LINK_NEW_TASK.matcher(url).matches()) {
      activity.startNewTask(url);
    } else if (url.startsWith("mailto:")) {
      activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    } else if (url.startsWith("tel:")) {
      activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    } else {
      webView.loadUrl(url);
    }

    // Always returns true, so the WebView never navigates on its own; the last branch loads the
    // URL explicitly.
    return true;
  }
}
