/*
 * When the WebView starts a download, passes the URL and the WebView's current cookies for that
 * URL to startDownload. The download task can then reuse the page session; the other download
 * details are ignored.
 */
package ch.abacus.android.abainbox.activities.mydata;

import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import androidx.annotation.NonNull;

public class MyDataDownloadListener implements DownloadListener {

  private final MyDataActivity activity;

  public MyDataDownloadListener(@NonNull final MyDataActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(@NonNull final String url, @NonNull final String userAgent, @NonNull final String contentDisposition, @NonNull final String mimeType, final long contentLength) {
    activity.startDownload(CookieManager.getInstance().getCookie(url), url);
  }
}
