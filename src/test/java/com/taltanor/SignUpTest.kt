/*
 * Tests sign-up: SUAct checks name, email and phone, registers through the backend and opens
 * OTPAct, which verifies the mobile and email OTPs and returns to SIAct. Each test instance gets a
 * new email and mobile so the shared server sees a new user. signUp pauses and stops the
 * previously built screen before building the next, and verify builds OTPAct from the started
 * intent and submits both codes.
 */
package com.taltanor

import android.content.Intent
import com.taltanor.ui.activity.OTPAct
import com.taltanor.ui.activity.OTPSignInAct
import com.taltanor.ui.activity.SIAct
import com.taltanor.ui.activity.SUAct
import java.net.SocketTimeoutException
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import repository.SignUpRepository

class SignUpTest : AppTest() {
    /**
     * nanoTime gives a new email each run, and 7 followed by a random nine-digit number gives a
     * ten-digit mobile.
     */
    private val email = "new${System.nanoTime()}@example.com"
    private val mobile = "7" + Random.nextLong(100_000_000, 999_999_999)

    /**
     * Holds the last built screen so the next signUp can pause and stop it first.
     */
    private var onScreen: ActivityController<SUAct>? = null

    private fun signUp(name: String, email: String, phone: String, online: Boolean = true): SUAct {
        server
        onScreen?.pause()?.stop()
        val act = Robolectric.buildActivity(SUAct::class.java).setup().also { onScreen = it }.get()
        setOnline(act, online)
        act.type(R.id.name_input, name)
        act.type(R.id.email_input, email)
        act.type(R.id.phone_input, phone)
        act.click(R.id.sign_up_submit)
        return act
    }

    private fun verify(intent: Intent, mobileOtp: String, emailOtp: String) =
        Robolectric.buildActivity(OTPAct::class.java, intent).setup().get().apply {
            type(R.id.mobile_otp_input, mobileOtp)
            type(R.id.email_otp_input, emailOtp)
            click(R.id.otp_verify)
        }

    @Test
    fun newUserSignsUpVerifiesAndSignsIn() {
        val toOtp = startedBy(signUp("Nia Rao", email, mobile))
        assertEquals(OTPAct::class.java.name, toOtp.component!!.className)
        assertEquals("Nia Rao", toOtp.getStringExtra("NAME"))
        assertEquals(email, toOtp.getStringExtra("EMAIL"))
        assertEquals(mobile, toOtp.getStringExtra("MOBILE"))
        assertTrue(toOtp.getStringExtra("PVALUE")!!.isNotEmpty())
        // Submits the server's current mobile and email OTPs for this email.
        val otp = verify(toOtp, server.mobileOtpFor(email), server.emailOtpFor(email))
        assertEquals(SIAct::class.java.name, startedBy(otp).component!!.className)
        assertEquals("Registration successful. Sign in with $email", toast())
        // Signing in with the new email then reaches OTPSignInAct with the registered mobile.
        val toSignIn = startedBy(signIn(email))
        assertEquals(OTPSignInAct::class.java.name, toSignIn.component!!.className)
        assertEquals(mobile, toSignIn.getStringExtra("MOBILE"))
    }

    @Test
    fun formChecksRunInOrderAndSendNothing() {
        // Each case gives name, email, phone and the expected snackbar, null meaning "Please Enter
        // Correct Name". All empty shows registration_error; then an empty email, then an empty
        // name; "N1a" with a bad email gets the name message, so the name format is checked before
        // the email format; the phone is checked last.
        val cases = listOf(
            listOf("", "", "") to R.string.registration_error,
            listOf("Nia", "", "98") to R.string.registration_emailError,
            listOf("", "nia@example.com", "") to R.string.registration_nameError,
            listOf("N1a", "bad", "") to null,
            listOf("Nia Rao", "bad", "") to R.string.registration_emailMatching,
            listOf("Nia Rao", "nia@example.com", " ") to R.string.registration_phoneError,
        )
        for ((fields, message) in cases) {
            val act = signUp(fields[0], fields[1], fields[2])
            // fields.toString() labels a failing assertion with its case.
            assertEquals(fields.toString(), message?.let(act::getString) ?: "Please Enter Correct Name", snackbarOf(act))
            assertNull(act.nextScreen())
        }
        val offline = signUp("Nia Rao", "nia@example.com", "9000000000", online = false)
        assertEquals(offline.getString(R.string.check_connection), toast())
        assertNull(offline.nextScreen())
    }

    @Test
    fun serverRefusalsShowItsMessageAndStay() {
        // Asha's email is already registered, so the server refuses it and the spinner is removed.
        val taken = signUp("Asha Verma", "asha@example.com", mobile)
        assertEquals("Email already registered", snackbarOf(taken))
        assertNull(taken.loadingView().parent)
        assertNull(taken.nextScreen())
        // A wrong mobile OTP with the right email OTP is refused.
        val otp = verify(startedBy(signUp("Nia Rao", email, mobile)), wrongOtp(server.mobileOtpFor(email)), server.emailOtpFor(email))
        assertEquals("Invalid OTP", toast())
        assertNull(otp.nextScreen())
    }

    @Test
    fun aFailedRequestStopsTheSpinner() {
        app.signUpRepository = SignUpRepository(serviceWith("signUpRegistration" to { throw SocketTimeoutException() }))
        val failed = signUp("Nia Rao", "nia@example.com", mobile)
        settle { failed.loadingView().parent == null }
        assertNull(failed.nextScreen())
    }

    @Test
    fun backAndTheSignInLinkReturnToSignIn() {
        // Back and the sign-in link each start SIAct and finish the sign-up screen.
        val back = Robolectric.buildActivity(SUAct::class.java).setup().get()
        back.onBackPressedDispatcher.onBackPressed()
        val link = Robolectric.buildActivity(SUAct::class.java).setup().get()
        link.click(R.id.sign_up_navigate)
        for (act in listOf(back, link)) {
            assertEquals(SIAct::class.java.name, act.nextScreen()!!.component!!.className)
            assertTrue(act.isFinishing)
        }
    }
}
