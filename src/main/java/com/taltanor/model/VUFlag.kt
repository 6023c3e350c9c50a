/*
 * Wraps a VPValue result with resultFlag and message, the same shape Sur uses for Sru.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class VUFlag(
        val result: VPValue,
        val resultFlag: Int,
        val message: String
)
