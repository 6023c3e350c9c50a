/*
 * Holds only a resultFlag and message, the same pair that Sur and VUFlag carry.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Svr(
        val resultFlag: Int,
        val message: String
)
