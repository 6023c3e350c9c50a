/*
 * Launches the sign-up registration request through SignUpRepository on viewModelScope and returns
 * at once without a result; the work is cancelled when the ViewModel is cleared.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltanor.model.Srt
import kotlinx.coroutines.launch
import repository.SignUpRepository

class SignUpViewModel(val repository: SignUpRepository) : ViewModel() {
    fun signUpRegistration(
        nKey: String,
        hKey: String,
        request: Srt
    ) {
        viewModelScope.launch { repository.signUpRegistration(nKey, hKey, request) }
    }
}
