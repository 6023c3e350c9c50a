/*
 * Runs OTP sign-in, OTP resend and sign-up verification through MyService and posts each reply
 * body to its own LiveData for observers. Every call goes through postReply, which catches any
 * exception, prints it and posts null, so observers get null both for a failed request and for a
 * reply without a body.
 */
package repository

import androidx.lifecycle.MutableLiveData
import com.taltanor.model.AuRe
import com.taltanor.model.Lrn
import com.taltanor.model.ReORe
import com.taltanor.model.Rewn
import com.taltanor.model.Suvr
import com.taltanor.model.Svr
import com.taltanor.services.MyService
import retrofit2.Response

/** Posts the reply body of call to this LiveData; a failed call is logged and posts null. */
internal suspend fun <T> MutableLiveData<T>.postReply(call: suspend () -> Response<T>) {
    try {
        // Retrofit's body() is null for an unsuccessful status, so an error reply also posts null.
        postValue(call().body())
    } catch (e: Exception) {
        e.printStackTrace()
        postValue(null)
    }
}

// OTP sign-in, OTP resend and sign-up verification
class OtpRepository(val service: MyService) {
    /**
     * LiveData keeps the last posted value, so an observer added later still receives the previous
     * reply.
     */
    val authResult = MutableLiveData<AuRe>()
    val resendResult = MutableLiveData<ReORe>()
    val verificationResult = MutableLiveData<Svr>()

    suspend fun authenticateUser(nKey: String, hKey: String, key: String, rewn: Rewn?) =
        authResult.postReply { service.authenticateUser(nKey, hKey, key, rewn) }

    suspend fun resendOtpRequest(nKey: String, hKey: String, request: Lrn) =
        resendResult.postReply { service.resendOTP(nKey, hKey, request) }

    suspend fun signUpVerification(nKey: String, hKey: String, mkey: String, ekey: String, suvr: Suvr?) =
        verificationResult.postReply { service.signUpVerification(nKey, hKey, mkey, ekey, suvr) }
}
