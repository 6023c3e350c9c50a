/*
 * Holds nine non-null string fields; @Keep retains the class through shrinking, and Serializable
 * allows Java serialization of its instances.
 */
package com.taltanor.model

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Rse(
val appt_name: String,
val dateofbirth: String,
val father_name: String,
val file_status: String,
val finalsubmiton: String,
val form_status: String,
val formname: String,
val kNumber: String,
val sfileno: String,
) : Serializable
