/*
 * Shows one scan page enlarged, switching between the page image in a PhotoView and its cached
 * recognised-text HTML in a WebView. The page guid arrives as an intent extra added by
 * createIntent. onCreate hands it to the view model before initializeView, which needs the model
 * to render the image. The WebView is configured again on every switch to text mode: JavaScript is
 * on, file and content access are off, and requests are served from bundled assets through
 * WebViewAssetLoader.
 */
package ch.abacus.docscan.ux.zoom

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.webkit.WebViewAssetLoader

import ch.abacus.docscan.R
import ch.abacus.docscan.model.structure.ScanPage

import com.github.chrisbanes.photoview.PhotoView

class ZoomActivity: AppCompatActivity() {
    private lateinit var pageGuid: String
    var scanPage: ScanPage? = null
    private lateinit var zoomActivityViewModel: ZoomActivityViewModel
    lateinit var webView: WebView

    private lateinit var imageView: PhotoView
    private lateinit var buttonOcr: Button
    private lateinit var buttonImage: Button

    private lateinit var fgHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity was started without the SCAN_PAGE_GUID extra.
        pageGuid = intent.getStringExtra(SCAN_PAGE_GUID)!!

        setContentView(R.layout.activity_zoom)

        fgHandler = Handler(mainLooper)

        zoomActivityViewModel = ViewModelProviders.of(this).get(ZoomActivityViewModel::class.java)
        // Setting the guid also makes the view model fetch that page's LiveData.
        zoomActivityViewModel.scanPageGuid = pageGuid

        initializeView()
    }




    private fun initWebView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on only for debuggable builds.
            if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }

        webView.settings.javaScriptEnabled = true
        with(webView.settings) {
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            allowFileAccess = false
            allowContentAccess = false
        }

        webView.webChromeClient = WebChromeClient()
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this))
            .build()
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Returns null for anything outside the /assets/ path, which leaves the WebView to
                // load that request itself.
                return assetLoader.shouldInterceptRequest(request.url)
            }

            // This String overload covers API levels that predate WebResourceRequest and delegates
            // the same way.
            @Suppress("DEPRECATION")
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                return assetLoader.shouldInterceptRequest(Uri.parse(url))
            }
        }

        // Null when no HTML was stored for this page, and the WebView is then given no new
        // content.
        val ocrHtml = OcrHtmlStore.ocrHtmlForScanPage(this.pageGuid, this)

        if (null != ocrHtml) {
            // The base URL places the page under the loader's /assets/files/ path, so the HTML's
            // relative ocr.css link is fetched from the app's assets/files/ folder.
            webView.loadDataWithBaseURL("https://${WebViewAssetLoader.DEFAULT_DOMAIN}/assets/files/", ocrHtml, "text/html", "UTF-8", null)
        }
    }

    private fun switchView(zoomOcrText: Boolean) {
        // The button of the active mode is disabled and fully opaque, while the other stays
        // clickable at half opacity.
        if (zoomOcrText) {
            initWebView()

            buttonOcr.isClickable = false
            buttonOcr.alpha = 1f

            buttonImage.isClickable = true
            buttonImage.alpha = 0.5f

            webView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
        } else {
            buttonImage.isClickable = false
            buttonImage.alpha = 1f

            buttonOcr.isClickable = true
            buttonOcr.alpha = 0.5f

            webView.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
        }

    }

    private fun initializeView() {

        buttonImage = findViewById(R.id.buttonImage)
        buttonImage.setOnClickListener {
            switchView(false)
        }

        buttonOcr = findViewById(R.id.buttonOcr)
        buttonOcr.setOnClickListener {
            switchView(true)
        }

        webView = findViewById(R.id.webview)
        imageView = findViewById(R.id.imageView)
        // Renders the image once at start, so switching back to image mode only toggles
        // visibility.
        zoomActivityViewModel.bitmap(this.pageGuid, imageView)

        // Starts in image mode, so the WebView is not set up until the text button is pressed.
        switchView(false)
    }

    companion object {
        const val SCAN_PAGE_GUID = "SCAN_PAGE_GUID"

        const val TAG = "ZoomActivity"

        fun createIntent(context: Context, scanPageGuid: String): Intent {
            val intent = Intent(context, ZoomActivity::class.java)
            intent.putExtra(SCAN_PAGE_GUID, scanPageGuid)
            return intent
        }
    }
}
