package app.util

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.RetryListener
import com.taltanor.ui.activity.WVAct

/**
 * Shows the progress bar while a page loads; when the server refuses the page's key (401) the
 * session is over, and retryListener ends it.
 */
class WebViewClientImpl(
    val activity: WVAct,
    private val progressBar: ProgressBar,
    private val retryListener: RetryListener,
    val pvalue: String
) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        progressBar.visibility = View.GONE
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (request.isForMainFrame && errorResponse.statusCode == 401) retryListener.retry()
    }
}
