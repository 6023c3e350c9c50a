/*
 * Wraps an Sru result together with an integer resultFlag and a message string.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Sur(
        val result: Sru,
        val resultFlag: Int,
        val message: String
)
