/*
 * Passes each page title the WebView receives to the activity's setTitle, which substitutes the
 * default screen title for empty or URL-like titles.
 */
package ch.abacus.android.abainbox.activities.mydata;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class MyDataChromeClient extends WebChromeClient {

  private final Activity activity;

  public MyDataChromeClient(@NonNull final Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceivedTitle(@NonNull final WebView view, @Nullable final String title) {
    activity.setTitle(title);
    super.onReceivedTitle(view, title);
  }
}
