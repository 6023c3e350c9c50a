/*
 * Immutable triple of userMobileNo, userEmail and pvalue, nested as the result field of Sur.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Sru(
        val userMobileNo: String,
        val userEmail: String,
        val pvalue: String
)
