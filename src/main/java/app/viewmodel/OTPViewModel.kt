/*
 * Forwards the OTP actions (authentication, resend and sign-up verification) to OtpRepository,
 * each launched on viewModelScope so that it is cancelled along with the ViewModel, and none of
 * them returns a result.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltanor.model.Lrn
import com.taltanor.model.Rewn
import com.taltanor.model.Suvr
import kotlinx.coroutines.launch
import repository.OtpRepository

class OTPViewModel(private val repository: OtpRepository) : ViewModel() {
    fun authenticateUserRequest(
        nKey: String,
        hKey: String,
        key: String,
        rewn: Rewn?
    ) {
        viewModelScope.launch { repository.authenticateUser(nKey, hKey, key, rewn) }
    }

    fun resendOTPRequest(
        nKey: String,
        hKey: String,
        request: Lrn
    ) {
        viewModelScope.launch { repository.resendOtpRequest(nKey, hKey, request) }
    }

    /**
     * No null check is made here, so a null suvr reaches signUpVerification unchanged.
     */
    fun signUpVerification(
        nKey: String,
        hKey: String,
        mkey: String,
        ekey: String,
        suvr: Suvr?
    ) {
        viewModelScope.launch { repository.signUpVerification(nKey, hKey, mkey, ekey, suvr) }
    }
}
