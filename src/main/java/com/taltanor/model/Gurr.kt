/*
 * Holds a response: error code, message, Rse results, result flag and user contact details.
 */
package com.taltanor.model

import android.support.annotation.Keep

@Keep
data class Gurr(
    val errorCode: Int,
    val message: String,
    val result: ArrayList<Rse>,
    val resultFlag: Int,
    val userEmail: String,
    val userMobileNo: String,
    val userName: String
)
