/*
 * Holds nullable emailId and mobile alongside non-null token and refreshtoken strings.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Tonse(
        val emailId: String?,
        val mobile: String?,
        val token: String,
        val refreshtoken: String
)
