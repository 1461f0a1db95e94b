/*
 * Turns a defaults XML resource into an ordered map using a pull parser. The last opened tag is
 * remembered so that text can go to either key or value.
 */
package config

import android.app.Application
import org.xmlpull.v1.XmlPullParser

object DefaultsLoader {
    /**
     * Reads `<defaultsMap><entry><key>K</key><value>V</value></entry>…</defaultsMap>` from an XML
     * resource, in entry order.
     */
    fun load(context: Application, resId: Int): MutableMap<String?, String?> {
        val defaults = LinkedHashMap<String?, String?>()
        val parser = context.resources.getXml(resId)
        // Reset on every end tag, so whitespace after </key> or </value> is not taken as text.
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                // Text outside key or value is dropped.
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") {
                        // A missing key or value is stored as null. A repeated key keeps its first
                        // position in the order but takes the last value.
                        defaults[key] = value
                        // Cleared so that one entry's parts never carry into the next entry.
                        key = null
                        value = null
                    }
                    tag = null
                }
            }
        }
        parser.close()
        return defaults
    }
}
