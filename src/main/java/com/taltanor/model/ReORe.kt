/*
 * Holds an OTP response: remaining resend limit, flag, message, error code, s_key and otp.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class ReORe(
    val remainingResendOTPLimit: Int,
    val resultFlag: Int,
    val message: String,
    val errorCode: Int,
    val s_key: String,
    val otp: String
)
