package app.viewmodel

import com.taltanor.model.Lrn
import com.taltanor.model.RewnL
import com.taltanor.model.Srt
import com.taltanor.ui.activity.WVAct
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Blocks for launch: each calls one view-model method. The trailing Continuation that some
// callers pass (as null) is not used.

class RegisterUserCoroutine(
    private val registrationViewModel: LoginViewModel,
    private val _nKey: String,
    private val _hKey: String,
    private val lrn: Lrn
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = registrationViewModel.registerUser(_nKey, _hKey, lrn)
}

class SignUpRegistrationCoroutine(
    private val registrationViewModel: SignUpViewModel,
    private val _nKey: String,
    private val _hKey: String,
    private val userContact: Srt
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        registrationViewModel.signUpRegistration(_nKey, _hKey, userContact)
}

class GetLogoutCoroutine(
    private val viewModel: LoginViewModel,
    private val nKey: String,
    private val hKey: String,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.getLogout(nKey, hKey, token)
}

class GetLogoutWebviewCoroutine(
    private val viewModel: LoginViewModel,
    private val nKey: String,
    private val hKey: String,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.getLogoutWebview(nKey, hKey, token)
}

class GetRandomValueCoroutine(
    private val viewModel: LoginViewModel,
    private val activity: WVAct,
    private val nKey: String,
    private val hKey: String,
    private val request: Lrn,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.getRandomValue(activity, nKey, hKey, request)
}

class GetRefreshTokenCoroutine(
    private val viewModel: LoginViewModel,
    private val nKey: String,
    private val hKey: String,
    private val refreshToken: String,
    private val authorization: String,
    private val request: RewnL,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        viewModel.getRefreshToken(nKey, hKey, refreshToken, authorization, request)
}
