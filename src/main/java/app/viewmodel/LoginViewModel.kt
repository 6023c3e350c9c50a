/*
 * Hands each login-related request to UserRepository inside a coroutine on viewModelScope, so
 * pending work is cancelled once the ViewModel is cleared. Every method returns at once without a
 * result, so outcomes must be observed through the repository rather than through these calls. The
 * nKey and hKey pair passes unchanged into each repository call, and renew reuses fetchUserRecords
 * after adding the scheme prefix.
 */
package app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltanor.model.Lrn
import com.taltanor.model.Rewn
import com.taltanor.model.RewnL
import com.taltanor.ui.activity.WVAct
import kotlinx.coroutines.launch
import repository.UserRepository

class LoginViewModel(val repository: UserRepository) : ViewModel() {
    /**
     * Despite its name, this method calls the repository's validateUser with the request exactly
     * as given.
     */
    fun registerUser(
        nKey: String,
        hKey: String,
        request: Lrn
    ) {
        viewModelScope.launch { repository.validateUser(nKey, hKey, request) }
    }

    fun fetchUserRecords(
        context: Context,
        nKey: String,
        hKey: String,
        authorization: String,
        rewn: Rewn?
    ) {
        viewModelScope.launch {
            repository.fetchUserRecords(
                context,
                nKey,
                hKey,
                authorization,
                rewn
            )
        }
    }

    // The refreshed token comes without the scheme that fetchUserRecords sends.
    fun renew(context: Context, nKey: String, hKey: String, token: String, rewn: Rewn?) =
        fetchUserRecords(context, nKey, hKey, "Bearer $token", rewn)

    fun getRandomValue(
        activity: WVAct,
        nKey: String,
        hKey: String,
        request: Lrn
    ) {
        viewModelScope.launch {
            repository.fetchRandomValue(
                activity, nKey, hKey,
                request
            )
        }
    }

    /**
     * The key and the authorization are forwarded as separate arguments, and no scheme is added
     * here, unlike in renew.
     */
    fun getRefreshToken(
        nKey: String,
        hKey: String,
        key: String,
        authorization: String,
        request: RewnL
    ) {
        viewModelScope.launch {
            repository.refreshToken(
                nKey, hKey, key, authorization,
                request
            )
        }
    }

    fun getLogout(
        nKey: String,
        hKey: String,
        authorization: String
    ) {
        viewModelScope.launch { repository.logout(nKey, hKey, authorization) }
    }

    /**
     * Differs from getLogout only in calling logoutSecondary instead of logout.
     */
    fun getLogoutWebview(
        nKey: String,
        hKey: String,
        authorization: String
    ) {
        viewModelScope.launch { repository.logoutSecondary(nKey, hKey, authorization) }
    }
}
