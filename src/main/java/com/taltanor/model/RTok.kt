/*
 * Holds a response with error code, message, result flag, token and refresh token.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class RTok(
    val errorCode: Int,
    val message: String,
    val resultFlag: Int,
    val token: String,
    val refreshToken: String
)
