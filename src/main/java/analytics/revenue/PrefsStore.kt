/*
 * Wraps one private SharedPreferences file, named by eventName and opened lazily on first access,
 * with typed getters and setters.
 */
package analytics.revenue

import android.content.Context
import com.blankj.utilcode.util.Utils

object PrefsStore {
    private val prefs by lazy { Utils.getApp().getSharedPreferences(eventName, Context.MODE_PRIVATE) }

    private const val preferencesName = "lambda_event"

    val eventName get() = preferencesName

    fun getFlag(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)
    fun getIntValue(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)
    fun getString(key: String, default: String = "") = prefs.getString(key, default)

    /**
     * apply writes asynchronously, so the setters return before the value reaches disk, though
     * reads through the same prefs see it at once.
     */
    fun putFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun putIntValue(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}
