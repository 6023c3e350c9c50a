/*
 * Builds the app-wide network service once, when the process starts, and shares it among three
 * repositories that screens reach through the application object, such as OtpScreen's
 * otpRepository.
 */
package com.taltanor.utilities

import android.app.Application
import com.taltanor.R
import com.taltanor.services.MyService
import repository.OtpRepository
import repository.SignUpRepository
import repository.UserRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The application: one MyService on the server named by the base_url setting, and its repositories. */
class TALTANOR : Application() {
    /**
     * Set in onCreate, which runs before any activity is created, so screens read them without a
     * check.
     */
    lateinit var loginRepository: UserRepository
    lateinit var signUpRepository: SignUpRepository
    lateinit var otpRepository: OtpRepository

    override fun onCreate() {
        super.onCreate()
        // Retrofit requires a base URL ending in a slash, so base_url must end in one or build
        // throws; Gson converts the JSON bodies to and from the model classes.
        val service = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MyService::class.java)
        loginRepository = UserRepository(service)
        signUpRepository = SignUpRepository(service)
        otpRepository = OtpRepository(service)
    }
}
