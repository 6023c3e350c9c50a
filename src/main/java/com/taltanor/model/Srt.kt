/*
 * Pairs a non-null userEmail and userMobileNo as an immutable value with generated equality.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Srt(
    val userEmail: String,
    val userMobileNo: String
)
