/*
 * Wraps one shared Gson. Only syntax errors are caught, so other Gson exceptions still reach the
 * caller.
 */
package json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException

object JsonUtils {
    private val gson = Gson()

    /**
     * Null, empty or malformed JSON gives null.
     */
    fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: JsonSyntaxException) {
        null
    }

    fun toJsonString(element: JsonElement): String = gson.toJson(element)
}
