/*
 * Drives WVAct over HTTP against the backend. Opening it posts the record page with the saved
 * token, and the tests then fire WebView, swipe and activity-result callbacks through Robolectric
 * shadows. They check the progress bar, pull-to-refresh, the file chooser, back navigation and
 * sign-out after a refused page or a dead token. Every test opens the activity first, and most
 * then wait in ready before acting.
 */
package com.taltanor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.handlers.WebChromeClientImpl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import com.taltanor.ui.activity.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WebTest : AppTest() {
    private val page = "http://127.0.0.1:8085/records/SF-1001"
    private lateinit var act: WVAct
    private val web: WebView get() = act.binding!!.webView

    /**
     * The post list is taken before the activity is built, so the request WVAct sends while
     * starting up lands in it; the signed-out branch opens no session first.
     */
    private fun open(signedIn: Boolean = true): List<Pair<String, String>> {
        if (signedIn) openSession() else server.port()
        val posts = recordPosts()
        act = Robolectric.buildActivity(WVAct::class.java, Intent(app, WVAct::class.java).putExtra("URL", page)).setup().get()
        return posts
    }

    /**
     * Tests that drive the chrome client or back handling first wait until WVAct has put
     * WebChromeClientImpl on the WebView.
     */
    private fun ready() = waitFor { shadowOf(web).webChromeClient is WebChromeClientImpl }

    private fun post(url: String, body: String) = (URL(url).openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request; for 4xx and 5xx answers HttpURLConnection throws
        // from inputStream, so the body is read from errorStream.
        responseCode to (if (responseCode < 400) inputStream else errorStream).reader().readText()
    }

    /**
     * Hands the WebView client a made-up HTTP error for the record page; mainFrame says whether it
     * hit the page itself or a sub-resource.
     */
    private fun pageError(status: Int, mainFrame: Boolean) = shadowOf(web).webViewClient.onReceivedHttpError(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(page); override fun isForMainFrame() = mainFrame; override fun isRedirect() = false
        override fun hasGesture() = false; override fun getMethod() = "POST"; override fun getRequestHeaders() = mapOf<String, String>()
    }, WebResourceResponse("text/html", "utf-8", status, "Status", mapOf(), null))

    @Test
    fun recordPageIsPostedWithTheUsersToken() {
        val posts = open()
        waitFor { posts.isNotEmpty() }
        // Exactly one post, to the page URL, carrying the stored token as the form field Key.
        assertEquals(listOf(page to "Key=" + pref("TOKEN")), posts)
        val client = shadowOf(web).webViewClient
        client.onPageFinished(web, page)
        assertEquals(View.GONE, act.binding!!.progressBar.visibility)
        client.onPageStarted(web, page, null)
        assertEquals(View.VISIBLE, act.binding!!.progressBar.visibility)
        // Replaying the captured request against the backend shows that this token really opens
        // that record.
        val (code, html) = post(posts[0].first, posts[0].second)
        assertEquals(200, code)
        assertTrue(html, html.contains("Signed in as Asha Verma") && html.contains("SF-1001"))
    }

    @Test
    fun unknownUserGetsNoPage() {
        setPref("USER_ID", "nobody@example.com")
        val posts = open(false)
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(act.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast())
        assertTrue(posts.isEmpty())
    }

    @Test
    fun pullToRefreshReloadsAndStopsSpinning() {
        open(); ready()
        val swipe = act.binding!!.swipeRefreshLayout
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads it to fire a refresh by hand.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        swipe.isRefreshing = true
        listener.onRefresh()
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertTrue(!swipe.isRefreshing)
    }

    @Test
    fun fileInputGetsThePickedDocument() {
        open(); ready()
        var got: Array<Uri>? = null
        shadowOf(web).webChromeClient.onShowFileChooser(web, { got = it }, null)
        val asked = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.action)
        assertTrue(asked.hasCategory(Intent.CATEGORY_OPENABLE) && asked.type == "*/*")
        val doc = Uri.parse("content://docs/1")
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, Intent().setData(doc))
        assertArrayEquals(arrayOf(doc), got)
        assertNull(act.filePathCallback)
    }

    @Test
    fun cancelledOrImpossiblePickAnswersNull() {
        open(); ready()
        val answers = mutableListOf<Array<Uri>?>()
        val chrome = shadowOf(web).webChromeClient
        chrome.onShowFileChooser(web, { answers += it }, null)
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        chrome.onShowFileChooser(web, { answers += it }, null)
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        // With activity checking on, an intent that no activity resolves cannot start, which is
        // the third way a pick can end.
        shadowOf(app).checkActivities(true)
        chrome.onShowFileChooser(web, { answers += it }, null)
        assertEquals(listOf<Array<Uri>?>(null, null, null), answers)
        assertNull(act.filePathCallback)
    }

    @Test
    fun backOpensTheList() {
        open(); ready()
        act.onBackPressedDispatcher.onBackPressed()
        assertEquals(PLAct::class.java.name, act.next())
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        assertTrue(act.isFinishing)
    }

    @Test
    fun refusedPageLogsOut() {
        open(); ready()
        pageError(404, true)
        // A 404 on the page and a 401 on a sub-resource must both be ignored; only a 401 on the
        // main frame signs the user out.
        pageError(401, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(act.next())
        pageError(401, true)
        waitFor { act.next() != null }
        assertEquals(SIAct::class.java.name, act.next())
        assertEquals(act.getString(R.string.app_logout), ShadowToast.getTextOfLatestToast())
        assertTrue(signedOut())
    }

    @Test
    fun retryWithADeadTokenSaysSessionEnded() {
        open(); ready()
        // Ends the session behind the app's back; the backend's logout also drops the refresh
        // token paired with this access token, so retry cannot renew it.
        runBlocking { app.loginRepository.service.appLogout("n", "h", "Bearer " + pref("TOKEN")) }
        act.retry()
        waitFor { act.next() != null }
        assertEquals(SIAct::class.java.name, act.next())
        assertEquals(act.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(signedOut())
    }
}
