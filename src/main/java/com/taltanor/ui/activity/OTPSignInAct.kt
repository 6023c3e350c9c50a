/*
 * Handles the OTP step of sign-in. The shared OtpScreen set-up binds the layout, starts location
 * updates and wires resend for the user id, and this screen adds the verify tap and handles its
 * reply. A reply with resultFlag 1 stores the tokens, user id, position and login status, then
 * opens PLAct and finishes this screen and those below it in the task. Any other flag shows the
 * server's message.
 */
package com.taltanor.ui.activity

import android.content.Intent
import app.binding.StatusPageBindingImpl
import app.util.PrefsManager
import com.taltanor.R
import com.taltanor.model.Rewn

/**
 * OTP sign-in (activity_otpsignin), opened by SIAct with USER_ID, PVALUE, EMAIL and MOBILE: the OTP
 * and the device location go to AuthenticateUser, whose tokens open the records list.
 */
class OTPSignInAct : OtpScreen<StatusPageBindingImpl>() {
    override fun getLayoutId() = R.layout.activity_otpsignin

    override fun resendControl(binding: StatusPageBindingImpl) = binding.resendText

    override fun setUp() {
        val userId = intent.getStringExtra("USER_ID").orEmpty()
        val binding = setUpOtp(userId)
        binding.infoText.text = getString(R.string.otp_sent_to, intent.getStringExtra("EMAIL"), intent.getStringExtra("MOBILE"))
        binding.verifyButton.setOnClickListener {
            // The OTP is trimmed and sent with the latest position; before any fix arrives,
            // location is "0.0|0.0".
            send { nKey, hKey -> viewModel.authenticateUserRequest(nKey, hKey, binding.otpInput.text.toString().trim(), Rewn(userId, location)) }
        }
        repository.authResult.observe(this) { reply ->
            reply ?: return@observe
            if (reply.resultFlag == 1) {
                val prefs = PrefsManager.getInstance(this)
                prefs.put("TOKEN", reply.result.token)
                prefs.put("REFRESH_TOKEN", reply.result.refreshtoken)
                prefs.put("USER_ID", userId)
                // The position stored is the one held when the reply arrives, as text, so a
                // latitude of 12.5 is stored as "12.5".
                prefs.put("USER_LAT", latitude.toString())
                prefs.put("USER_LONG", longitude.toString())
                prefs.put("Login_status", "1")
                startActivity(Intent(this, PLAct::class.java))
                finishAffinity()
            } else {
                show(reply.message)
            }
        }
    }
}
