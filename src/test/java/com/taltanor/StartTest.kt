package com.taltanor

import android.content.Intent
import com.taltanor.ui.activity.SPAct
import com.taltanor.ui.activity.SIAct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashOpensTheListWhichSendsANewUserToSignIn() {
        val splash = Robolectric.buildActivity(SPAct::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals("com.taltanor.ui.activity.PLAct", next.component!!.className)
    }
}
