package ch.abacus.android.abainbox.activities.mydata;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings of the web view of the employee portal: its pages need JavaScript and DOM storage and
 * are laid out for the screen width.
 */
public final class MyDataWebSettings
{
    private MyDataWebSettings()
    {
    }

    public static void applyTo(WebView webView)
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(false);
    }
}
