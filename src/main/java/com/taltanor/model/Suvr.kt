/*
 * Carries three nullable user strings plus a location that must be non-null.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Suvr(
        val userName: String?,
        val userEmail: String?,
        val userMobileNo: String?,
        val location: String
)
