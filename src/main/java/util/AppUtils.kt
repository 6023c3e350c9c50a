package util

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar
import java.security.MessageDigest
import java.util.UUID

/** The request keys sent as n_key and h_key, and the app's error message bar. */
object AppUtils {
    /** A fresh random nonce for one request. */
    @JvmStatic
    fun nKey(): String = UUID.randomUUID().toString().replace("-", "")

    /** SHA-256 of value, in lower-case hex. */
    @JvmStatic
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun showMessage(view: View, message: String) {
        val snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackBar.view.setBackgroundColor(Color.parseColor("#AC0000"))
        snackBar.show()
    }
}
