/*
 * Holds just a location string as a data value.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class RewnL(
    val location: String
)
