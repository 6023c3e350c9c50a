package app.session

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.LoginViewModel
import app.viewmodel.OTPViewModel
import app.viewmodel.SignUpViewModel
import repository.OtpRepository
import repository.SignUpRepository
import repository.UserRepository

/**
 * Type 2 takes a Context and tells whether the device is online. Types 3, 4 and 5 take a
 * repository and create the view model over it: LoginViewModel, OTPViewModel and SignUpViewModel.
 */
class Session(private val type: Int, private val source: Any) : ViewModelProvider.Factory {
    @Suppress("DEPRECATION")
    val isOnline: Boolean
        get() = ((source as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    val isNetworkAvailable: Boolean get() = isOnline

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (type) {
        3 -> LoginViewModel(source as UserRepository)
        4 -> OTPViewModel(source as OtpRepository)
        else -> SignUpViewModel(source as SignUpRepository)
    } as T
}
