/*
 * Holds a response with a Tonse result, a result flag and a message.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class AuRe(
    val result: Tonse,
    val resultFlag: Int,
    val message: String

)
