package com.taltanor.ui.activity

import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.App
import app.LocationListener
import app.session.Session
import app.viewmodel.OTPViewModel
import binder.ContentBinding
import com.taltanor.R
import com.taltanor.model.Lrn
import com.taltanor.utilities.TALTANOR
import repository.OtpRepository
import util.AppUtils

/** What the two OTP screens share: their view model, the device location and the resend control. */
abstract class OtpScreen<T : ContentBinding> : App<T>(), LocationListener {
    lateinit var repository: OtpRepository
    lateinit var viewModel: OTPViewModel
    var latitude = 0.0
    var longitude = 0.0

    /** Binds the screen and wires resend for userId; the caller wires its own verify control. */
    fun setUpOtp(userId: String): T {
        val binding = createBinding()
        setupToolbar()
        requestLocation(this)
        repository = (application as TALTANOR).otpRepository
        viewModel = ViewModelProvider(viewModelStore, Session(4, repository), defaultViewModelCreationExtras)[OTPViewModel::class.java]
        repository.resendResult.observe(this) { reply ->
            reply ?: return@observe
            show(reply.message + " " + getString(R.string.resend_left, reply.remainingResendOTPLimit))
        }
        resendControl(binding).setOnClickListener { send { nKey, hKey -> viewModel.resendOTPRequest(nKey, hKey, Lrn(userId)) } }
        return binding
    }

    /** Hands call a fresh n_key and its h_key. */
    fun send(call: (nKey: String, hKey: String) -> Unit) {
        val nKey = AppUtils.nKey()
        call(nKey, AppUtils.hash(nKey + "YOUR_HASH_SALT"))
    }

    abstract fun resendControl(binding: T): android.view.View

    fun show(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    val location: String get() = "$latitude|$longitude"

    override fun onLocationChanged(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    override fun onPause() {
        super.onPause()
        // Replies are kept in the shared repository; clearing them stops a replay on the next screen.
        repository.authResult.value = null
        repository.resendResult.value = null
        repository.verificationResult.value = null
    }
}
