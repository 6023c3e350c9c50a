/*
 * ViewModelCall turns a plain function into a suspend function of CoroutineScope. Each subclass
 * captures its constructor arguments in that function, so the view model is called only when the
 * block is invoked, not when it is built.
 */
package app.viewmodel

import com.taltanor.model.Lrn
import com.taltanor.model.RewnL
import com.taltanor.model.Srt
import com.taltanor.ui.activity.WVAct
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Blocks for launch: each calls one view-model method. The trailing Continuation that some
// callers pass (as null) is not used.

abstract class ViewModelCall(private val call: () -> Unit) : suspend (CoroutineScope) -> Unit {
    /**
     * call is not a suspend function, so invoke never suspends and the scope is not read; any
     * waiting happens inside the view-model method's own work.
     */
    override suspend fun invoke(scope: CoroutineScope) = call()
}

class RegisterUserCoroutine(registrationViewModel: LoginViewModel, nKey: String, hKey: String, lrn: Lrn) :
    ViewModelCall({ registrationViewModel.registerUser(nKey, hKey, lrn) })

class SignUpRegistrationCoroutine(registrationViewModel: SignUpViewModel, nKey: String, hKey: String, userContact: Srt) :
    ViewModelCall({ registrationViewModel.signUpRegistration(nKey, hKey, userContact) })

class GetLogoutCoroutine(viewModel: LoginViewModel, nKey: String, hKey: String, token: String, completion: Continuation<*>?) :
    ViewModelCall({ viewModel.getLogout(nKey, hKey, token) })

class GetLogoutWebviewCoroutine(viewModel: LoginViewModel, nKey: String, hKey: String, token: String, completion: Continuation<*>?) :
    ViewModelCall({ viewModel.getLogoutWebview(nKey, hKey, token) })

/**
 * The WVAct is passed through to getRandomValue along with the keys and the request.
 */
class GetRandomValueCoroutine(
    viewModel: LoginViewModel, activity: WVAct, nKey: String, hKey: String, request: Lrn, completion: Continuation<*>?
) : ViewModelCall({ viewModel.getRandomValue(activity, nKey, hKey, request) })

class GetRefreshTokenCoroutine(
    viewModel: LoginViewModel, nKey: String, hKey: String, refreshToken: String, authorization: String, request: RewnL,
    completion: Continuation<*>?
) : ViewModelCall({ viewModel.getRefreshToken(nKey, hKey, refreshToken, authorization, request) })
