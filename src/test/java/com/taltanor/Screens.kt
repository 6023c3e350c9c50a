package com.taltanor

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState.CONNECTED
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Like waitFor, but lets the main looper's clock run too (snackbar animations, delayed posts). */
fun AppTest.settle(condition: () -> Boolean) =
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); condition() }

/** The next screen started (the started-activity queue is app-wide), passing over permission requests. */
fun Activity.nextScreen(): Intent? = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull { it.component != null }

fun AppTest.startedBy(activity: Activity): Intent {
    var next: Intent? = null
    settle { next = activity.nextScreen(); next != null }
    return next!!
}

fun AppTest.snackbarOf(activity: Activity): String {
    var text: TextView? = null
    settle { text = activity.window.decorView.findViewById(com.google.android.material.R.id.snackbar_text); text != null }
    // Let the bar time out: a bar shown while another is up waits, held only weakly, and a GC can drop it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    return text!!.text.toString()
}

fun AppTest.toast(): String {
    settle { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast()
}

fun setOnline(context: Context, online: Boolean) = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id)!!.setText(text)

fun wrongOtp(right: String) = if (right == "000000") "111111" else "000000"
