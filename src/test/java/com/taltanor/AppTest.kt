package com.taltanor

import android.app.Activity
import android.os.Looper
import com.taltanor.stub.BackendServer
import java.nio.file.Paths
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Base of the app's tests: the backend replacement on the app's base URL, and a wait for replies. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: BackendServer get() = shared

    /** Runs the main looper until condition holds, while replies come back from the server. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Material queues snackbars in a static manager that outlives each test's looper: start empty. */
    @After
    fun forgetSnackbars() {
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    companion object {
        private val shared by lazy { BackendServer(8085, Paths.get("stubs/server/seed.json")).also { it.start() } }
    }
}
