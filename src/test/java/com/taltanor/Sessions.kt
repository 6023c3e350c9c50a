/*
 * Shared test helpers for sessions: reading and writing app preferences, signing a user in
 * directly through MyService, replacing named service calls with canned replies through a dynamic
 * proxy, and recording WebView posts from WVAct. openSession stores the keys the screens read, and
 * signedOut checks most of them are empty.
 */
package com.taltanor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewTreeObserver
import android.webkit.WebView
import app.util.PrefsManager
import com.taltanor.model.*
import com.taltanor.services.MyService
import com.taltanor.ui.activity.WVAct
import com.taltanor.utilities.TALTANOR
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication() as TALTANOR

/**
 * A missing key reads as the empty string, which signedOut counts as cleared.
 */
fun pref(key: String) = PrefsManager.getInstance(app).prefs.getString(key, "")

fun setPref(key: String, value: String) = PrefsManager.getInstance(app).put(key, value)

/** Signs user in as the sign-in screens do and stores the session; returns the token. */
fun AppTest.openSession(user: String = "asha@example.com", located: Boolean = true): String {
    // Reading server starts the shared backend on first use, before any request is sent.
    server.port()
    val service = app.loginRepository.service
    val t = runBlocking {
        // The user is validated first, then authenticated with the server's current OTP for that
        // user.
        service.validateUser("n", "h", Lrn(user))
        service.authenticateUser("n", "h", server.otpFor(user), Rewn(user, "")).body()!!.result
    }
    mapOf("TOKEN" to t.token, "REFRESH_TOKEN" to t.refreshtoken, "USER_ID" to user, "Login_status" to "1").forEach(::setPref)
    if (located) { setPref("USER_LAT", "12.5"); setPref("USER_LONG", "77.6") }
    return t.token
}

/** The app's MyService, but each call named in replies gets that reply instead (a throw is a failed request). */
fun serviceWith(vararg replies: Pair<String, () -> Any>): MyService {
    val real = app.loginRepository.service
    // A call not named in replies goes to the real service with the same arguments; a reply lambda
    // that throws makes the call throw.
    return Proxy.newProxyInstance(MyService::class.java.classLoader, arrayOf(MyService::class.java)) { _, m, args ->
        replies.toMap()[m.name]?.invoke() ?: m.invoke(real, *(args ?: emptyArray()))
    } as MyService
}

fun signedOut() = listOf("TOKEN", "USER_ID", "USER_LAT", "USER_LONG", "Login_status").all { pref(it) == "" }

fun Activity.next(): String? = shadowOf(this).peekNextStartedActivity()?.component?.className


/** (url, body) of each WebView.postUrl of the next WVAct: Robolectric's WebView shadow keeps none, and
 *  swaps in a new provider when the view is attached, so it is wrapped again then. */
fun recordPosts(): MutableList<Pair<String, String>> {
    val posts = mutableListOf<Pair<String, String>>()
    // Replacing WebView's mProvider with a WebViewProvider proxy lets each postUrl be recorded
    // before it is passed on to the real provider.
    val field = WebView::class.java.getDeclaredField("mProvider").apply { isAccessible = true }
    val type = Class.forName("android.webkit.WebViewProvider")
    fun wrap(web: WebView) {
        val inner = field.get(web)
        field.set(web, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            if (m.name == "postUrl") posts += args[0] as String to String(args[1] as ByteArray)
            m.invoke(inner, *(args ?: emptyArray()))
        })
    }
    app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPostCreated(a: Activity, b: Bundle?) {
            // Only a WVAct with a bound webView is wrapped; other screens are left alone.
            val web = (a as? WVAct)?.binding?.webView ?: return
            wrap(web)
            web.viewTreeObserver.addOnWindowAttachListener(object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() = wrap(web)
                override fun onWindowDetached() {}
            })
        }
        override fun onActivityCreated(a: Activity, b: Bundle?) {}; override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}; override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}; override fun onActivityDestroyed(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
    })
    return posts
}
