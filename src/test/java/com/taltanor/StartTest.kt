/*
 * Checks where the splash screen leads: with the network on it opens PLAct, and with it off it
 * opens NAAct. On NAAct, retry only shows the check-connection toast and stays open while offline;
 * once the network is back, the same click restarts SPAct and finishes.
 */
package com.taltanor

import android.os.Looper
import android.view.View
import com.taltanor.ui.activity.NAAct
import com.taltanor.ui.activity.PLAct
import com.taltanor.ui.activity.SPAct
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    private fun splashLeadsTo(): String {
        val splash = Robolectric.buildActivity(SPAct::class.java).setup().get()
        assertNull(splash.nextScreen())
        // Advances the main looper by exactly SPLASH_MILLIS of virtual time so the delayed
        // hand-off runs; the null check above shows nothing starts before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPAct.SPLASH_MILLIS))
        assertTrue(splash.isFinishing)
        return splash.nextScreen()!!.component!!.className
    }

    @Test
    fun splashOpensTheListWhenOnline() = assertEquals(PLAct::class.java.name, splashLeadsTo())

    @Test
    fun offlineSplashShowsTheNoteWhoseRetryWaitsForTheNetwork() {
        setOnline(RuntimeEnvironment.getApplication(), false)
        assertEquals(NAAct::class.java.name, splashLeadsTo())
        val note = Robolectric.buildActivity(NAAct::class.java).setup().get()
        val retry = note.findViewById<View>(R.id.retry_button)!!
        retry.performClick()
        assertEquals(note.getString(R.string.check_connection), toast())
        assertNull(note.nextScreen())
        assertFalse(note.isFinishing)
        // Connectivity is switched on again before the second click, so only that click may leave
        // the screen.
        setOnline(note, true)
        retry.performClick()
        assertEquals(SPAct::class.java.name, note.nextScreen()!!.component!!.className)
        assertTrue(note.isFinishing)
    }
}
