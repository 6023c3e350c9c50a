/*
 * Tests sign-in: SIAct validates the typed id against the backend and opens OTPSignInAct, which
 * checks the OTP and stores the session. signIn fills and submits the form, optionally on an
 * existing screen, and the tests then read the next started screen, toast or snackbar after
 * settling the looper. They cover the empty id, offline, unknown user and failed request paths,
 * the sign-up link and back press, and OTP success, refusal and resend.
 */
package com.taltanor

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import app.util.PrefsManager
import com.taltanor.ui.activity.OTPSignInAct
import com.taltanor.ui.activity.PLAct
import com.taltanor.ui.activity.SIAct
import com.taltanor.ui.activity.SUAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import repository.UserRepository
import java.net.SocketTimeoutException

/** Opens the sign-in screen, types id and presses sign in. */
fun AppTest.signIn(id: String, online: Boolean = true, screen: ActivityController<SIAct>? = null): SIAct {
    // Reading server starts the shared backend on first use.
    server
    // A passed controller is reused so the caller can still drive that screen's lifecycle later.
    val act = (screen ?: Robolectric.buildActivity(SIAct::class.java).setup()).get()
    setOnline(act, online)
    act.type(R.id.email_input, id)
    act.binding!!.submitLayout.performClick()
    return act
}

class SignInTest : AppTest() {
    private val asha = "asha@example.com"

    /**
     * Built from the intent SIAct started, so the OTP screen gets the user's extras.
     */
    private fun otpScreen(): OTPSignInAct =
        Robolectric.buildActivity(OTPSignInAct::class.java, startedBy(signIn(asha))).setup().get()

    private fun OTPSignInAct.verify(otp: String) {
        type(R.id.otp_input, otp)
        click(R.id.otp_verify)
    }

    @Test
    fun knownUserGoesOnToTheOtpScreen() {
        val next = startedBy(signIn(asha))
        assertEquals(OTPSignInAct::class.java.name, next.component!!.className)
        assertEquals(asha, next.getStringExtra("USER_ID"))
        assertEquals(asha, next.getStringExtra("EMAIL"))
        assertEquals("9876543210", next.getStringExtra("MOBILE"))
        assertTrue(next.getStringExtra("PVALUE")!!.isNotEmpty())
    }

    @Test
    fun emptyIdOrNoNetworkSendsNothing() {
        // An id of only spaces counts as empty.
        val empty = signIn("  ")
        assertEquals(empty.getString(R.string.registration_error), snackbarOf(empty))
        val offline = signIn(asha, online = false)
        assertEquals(offline.getString(R.string.check_connection), toast())
        // Lets pending work finish before checking that neither screen moved on and the offline
        // spinner never stayed attached.
        settle { true }
        assertNull(empty.nextScreen())
        assertNull(offline.nextScreen())
        assertNull(offline.loadingView().parent)
    }

    @Test
    fun unknownUserSeesTheServerMessageAndTheSpinnerStops() {
        val act = signIn("nobody@example.com")
        // The spinner is attached to the container while the request is out.
        assertSame(act.binding!!.container, act.loadingView().parent)
        assertEquals("User not found", snackbarOf(act))
        assertNull(act.loadingView().parent)
        assertNull(act.nextScreen())
    }

    @Test
    fun aFailedRequestStopsTheSpinner() {
        // validateUser throws, as a timed-out request would.
        app.loginRepository = UserRepository(serviceWith("validateUser" to { throw SocketTimeoutException() }))
        val act = signIn(asha)
        settle { act.loadingView().parent == null }
        assertNull(act.nextScreen())
    }

    @Test
    fun aReplyIsNotReplayedToTheNextSignInScreen() {
        // The first screen gets its reply and moves on, then is paused and stopped; a new SIAct
        // must not start the OTP screen again from that earlier reply.
        val first = Robolectric.buildActivity(SIAct::class.java).setup()
        startedBy(signIn(asha, screen = first))
        first.pause().stop()
        val next = Robolectric.buildActivity(SIAct::class.java).setup().get()
        settle { true }
        assertNull(next.nextScreen())
    }

    @Test
    fun signUpLinkSwapsTheFormsAndBackClosesTheApp() {
        val act = Robolectric.buildActivity(SIAct::class.java).setup().get()
        // The sign-up link starts SUAct and finishes this screen; back on another screen finishes
        // it without starting anything.
        act.binding!!.navigateLayout.performClick()
        assertEquals(SUAct::class.java.name, act.nextScreen()!!.component!!.className)
        assertTrue(act.isFinishing)
        val other = Robolectric.buildActivity(SIAct::class.java).setup().get()
        other.onBackPressedDispatcher.onBackPressed()
        assertTrue(other.isFinishing)
        assertNull(other.nextScreen())
    }

    @Test
    fun rightOtpStoresTheSessionWithTheLocationAndOpensTheList() {
        val app = RuntimeEnvironment.getApplication()
        // Location permission and a simulated GPS fix give the sign-in coordinates to store.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(GPS_PROVIDER, true)
        locations.simulateLocation(Location(GPS_PROVIDER).apply { latitude = 12.5; longitude = 77.6 })
        val otp = otpScreen()
        otp.verify(server.otpFor(asha))
        assertEquals(PLAct::class.java.name, startedBy(otp).component!!.className)
        assertTrue(otp.isFinishing)
        val prefs = PrefsManager.getInstance(otp).prefs
        assertTrue(prefs.getString("TOKEN", "")!!.isNotEmpty())
        assertTrue(prefs.getString("REFRESH_TOKEN", "")!!.isNotEmpty())
        assertEquals(asha, prefs.getString("USER_ID", null))
        assertEquals("12.5", prefs.getString("USER_LAT", null))
        assertEquals("77.6", prefs.getString("USER_LONG", null))
        assertEquals("1", prefs.getString("Login_status", null))
    }

    @Test
    fun wrongOtpIsRefusedAndAResentOneSignsInWithoutLocation() {
        val otp = otpScreen()
        otp.verify(wrongOtp(server.otpFor(asha)))
        assertEquals("Invalid OTP", toast())
        assertNull(otp.nextScreen())
        // A refused OTP stores no token.
        assertFalse(PrefsManager.getInstance(otp).prefs.contains("TOKEN"))
        // Cleared so toast() waits for the resend toast, not the earlier refusal.
        ShadowToast.reset()
        otp.click(R.id.otp_resend)
        // The resend toast ends with resend_left for 2 left; the toast text is also the failure
        // message.
        assertTrue(toast(), toast().endsWith(otp.getString(R.string.resend_left, 2)))
        otp.verify(server.otpFor(asha))
        assertEquals(PLAct::class.java.name, startedBy(otp).component!!.className)
        // With no location permission granted, USER_LAT is stored as 0.0.
        assertEquals("0.0", PrefsManager.getInstance(otp).prefs.getString("USER_LAT", null))
    }
}
