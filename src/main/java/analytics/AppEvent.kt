/*
 * Holds one analytics event (an id, a timestamp, a category, a name, a debug flag and a parameter
 * map) that can be serialized. The secondary constructor fills in defaults and turns an Android
 * Bundle into the parameter map. While doing so it keeps only booleans, numbers, strings and
 * arrays whose first element is one of those. toEventMap gives the flat form that toString prints,
 * and equals and hashCode compare all six fields.
 */
package analytics

import android.os.Bundle
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.AppUtils
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.UUID

/**
 * @param eid Unique identifier for this specific event instance
 * @param ts Event creation time in milliseconds (Unix timestamp)
 * @param cat Category of the event
 * @param event Descriptive name of the event
 * @param isDbg Indicates whether the event originated from debug mode
 * @param param Additional data associated with the event
 */
class AppEvent(
    private val eid: String,
    private val ts: Long,
    private val cat: Int,
    private val event: String,
    private val isDbg: Boolean,
    private var param: Map<String, Any?>
) : Serializable {
    /**
     * Defaults give a random UUID, the current time, the app's debug flag and an empty bundle; the
     * primary constructor receives an empty map first, and param is then replaced with the
     * converted bundle, which is why param is a var.
     */
    constructor(
        eid : String = UUID.randomUUID().toString(),
        ts: Long = System.currentTimeMillis(),
        appEventCategory: Int,
        eventName: String,
        isDbg: Boolean = AppUtils.isAppDebug(),
        params: Bundle = bundleOf()
    ) : this(eid, ts, appEventCategory, eventName, isDbg, emptyMap()) {
        this.param = bundleToMap(params)
    }

    private fun bundleToMap(bundle: Bundle): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for (key in bundle.keySet()) {
            // A null value becomes a plain Any(), which isUnsupportedValue rejects, so keys with
            // null values are left out of the map.
            val value = bundle[key] ?: Any()
            if (isUnsupportedValue(value)) continue
            map[key] = value
        }
        return map
    }

    /**
     * Only the first array element is checked: arrayOf(1, "x") is kept, an empty array is dropped,
     * and primitive arrays such as IntArray or lists are not Array<*> and fall to the else branch,
     * so they are dropped.
     */
    private fun isUnsupportedValue(value: Any?): Boolean {
        return when (value) {
            is Boolean, is Number, is String -> false
            is Array<*> -> value.isEmpty() || value[0] !is Boolean && value[0] !is Number && value[0] !is String
            else -> true
        }
    }

    val eventName: String get() {
        return event
    }

    /**
     * These keys, including "dbg" for isDbg and "data" for the parameters, are the shape consumers
     * of this map receive.
     */
    fun toEventMap(): Map<String, Any?> {
        return mapOf(
            "eid" to eid,
            "ts" to ts,
            "cat" to cat,
            "event" to event,
            "dbg" to isDbg,
            "data" to param,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppEvent) return false
        if (eid != other.eid) return false
        if (ts != other.ts) return false
        if (cat != other.cat) return false
        if (event != other.event) return false
        if (isDbg != other.isDbg) return false
        if (param != other.param) return false
        return true
    }

    /**
     * Uses the same six fields as equals, so equal events always hash alike.
     */
    override fun hashCode(): Int {
        var result = eid.hashCode()
        result = 31 * result + ts.hashCode()
        result = 31 * result + cat.hashCode()
        result = 31 * result + event.hashCode()
        result = 31 * result + (if (isDbg) 1 else 0)
        result = 31 * result + param.hashCode()
        return result
    }

    override fun toString(): String = toEventMap().toString()
}
