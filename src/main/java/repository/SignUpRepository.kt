/*
 * Sends sign-up registration through MyService and posts the reply body, or null after any thrown
 * failure, to signUpResult.
 */
package repository

import androidx.lifecycle.MutableLiveData
import com.taltanor.model.Srt
import com.taltanor.model.Sur
import com.taltanor.services.MyService

// Sign-up registration
class SignUpRepository(val service: MyService) {
    val signUpResult = MutableLiveData<Sur>()

    suspend fun signUpRegistration(nKey: String, hKey: String, request: Srt) =
        signUpResult.postReply { service.signUpRegistration(nKey, hKey, request) }
}
