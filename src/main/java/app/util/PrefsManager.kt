package app.util

import android.content.Context
import android.content.SharedPreferences

/** The app's stored session: TOKEN, REFRESH_TOKEN, USER_ID, USER_LAT, USER_LONG and Login_status. */
class PrefsManager private constructor(context: Context) {
    @JvmField val prefs: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = PrefsManager(context.applicationContext)
    }
}
