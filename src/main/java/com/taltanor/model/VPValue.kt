/*
 * Carries an integer ret, a non-null pvalue, and nullable email and mobile; VUFlag nests it.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class VPValue(
    val ret: Int,
    val pvalue: String,
    val email: String?,
    val mobile: String?
)
