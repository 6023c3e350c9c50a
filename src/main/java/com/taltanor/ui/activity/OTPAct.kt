package com.taltanor.ui.activity

import android.content.Intent
import app.binding.OrderPageBindingImpl
import com.taltanor.R
import com.taltanor.model.Suvr

/**
 * Sign-up verification (activity_otpactivity), opened by SUAct with NAME, EMAIL, MOBILE and PVALUE:
 * the OTPs sent to the mobile (m_key) and to the e-mail (e_key) complete the sign-up, and the new
 * user goes on to sign in.
 */
class OTPAct : OtpScreen<OrderPageBindingImpl>() {
    override fun getLayoutId() = R.layout.activity_otpactivity

    override fun resendControl(binding: OrderPageBindingImpl) = binding.resendText

    override fun setUp() {
        val email = intent.getStringExtra("EMAIL").orEmpty()
        val binding = setUpOtp(email)
        binding.verifyButton.setOnClickListener {
            val suvr = Suvr(intent.getStringExtra("NAME"), email, intent.getStringExtra("MOBILE"), location)
            send { nKey, hKey ->
                viewModel.signUpVerification(
                    nKey, hKey, binding.mobileOtpInput.text.toString().trim(), binding.emailOtpInput.text.toString().trim(), suvr
                )
            }
        }
        repository.verificationResult.observe(this) { reply ->
            reply ?: return@observe
            show(reply.message)
            if (reply.resultFlag == 1) {
                startActivity(Intent(this, SIAct::class.java))
                finishAffinity()
            }
        }
    }
}
