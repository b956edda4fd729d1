/*
 * Wraps the app's private "ADA" SharedPreferences file in one save method and one typed getter per
 * type. saveValue chooses the put call from the value's runtime type. Each getter reads the same
 * file and falls back to a caller-supplied default.
 */
package gable.sto.adaarchitecture.utils

import android.content.Context

class SharedPreferencesUtil(val context: Context) {

    fun saveValue(key: String, value: Any?) {
        val pref = context.getSharedPreferences("ADA", Context.MODE_PRIVATE) ?: return
        // A null value is stored as a null string, which removes the key. It is written
        // asynchronously with apply.
        if (value == null) {
            pref.edit().putString(key, null).apply()
            return
        }
        pref.edit()
        // The listed types are written synchronously with commit. A value of any other type, such
        // as Double, is not stored.
        when (value) {
            is String ->
                pref.edit().putString(key, value).commit()
            is Int ->
                pref.edit().putInt(key, value).commit()
            is Boolean ->
                pref.edit().putBoolean(key, value).commit()
            is Long ->
                pref.edit().putLong(key, value).commit()
            is Float ->
                pref.edit().putFloat(key, value).commit()
        }
    }

    fun getString(key: String, defaultValue: String?): String? {
        val pref = context.getSharedPreferences("ADA", Context.MODE_PRIVATE) ?: return defaultValue
        return pref.getString(key, defaultValue)
    }

    /**
     * The default is unwrapped with !!, so it must be non-null. Reading a key that was stored as
     * another type throws ClassCastException.
     */
    fun getInt(key: String, defaultValue: Int?): Int? {
        val pref = context.getSharedPreferences("ADA", Context.MODE_PRIVATE) ?: return defaultValue
        return pref.getInt(key, defaultValue!!)
    }

    fun getBoolean(key: String, defaultValue: Boolean?): Boolean? {
        val pref = context.getSharedPreferences("ADA", Context.MODE_PRIVATE) ?: return defaultValue
        return pref.getBoolean(key, defaultValue!!)
    }

    fun getLong(key: String, defaultValue: Long?): Long? {
        val pref = context.getSharedPreferences("ADA", Context.MODE_PRIVATE) ?: return defaultValue
        return pref.getLong(key, defaultValue!!)
    }

    fun getFloat(key: String, defaultValue: Float?): Float? {
        val pref = context.getSharedPreferences("ADA", Context.MODE_PRIVATE) ?: return defaultValue
        return pref.getFloat(key, defaultValue!!)
    }

}
