/*
 * Backs a Kotlin property with a SharedPreferences entry under a fixed key. Long, String, Int,
 * Boolean and Float values use the matching typed getters and putters. Any other type is
 * Java-serialized, its bytes are turned into an ISO-8859-1 string, and that string is URL-encoded
 * and stored. setApplication fills shared companion state that each delegate reads once, when it
 * is constructed.
 */
package network

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T>(private val key: String, private val defaultValue: T) :
        ReadWriteProperty<Any?, T> {

    companion object {
        private var application: Application? = null
        private var preferencesName = "default"

        fun setApplication(context: Application, fileName: String) {
            application = context
            preferencesName = fileName
        }
    }

    /**
     * Resolved once per delegate, so setApplication must run before any delegate is created, or prefs
     * stays null.
     */
    private var prefs: SharedPreferences? = application?.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)


    /**
     * The default serves both as the fallback and as the selector of the stored type, so a null
     * default throws here.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = read(key, defaultValue!!)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(key, value)

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun <A> read(name: String, o: A): A {
        val res: Any = when (o) {
            is Long -> prefs?.getLong(name, o)
            is String -> prefs?.getString(name, o)
            is Int -> prefs?.getInt(name, o)
            is Boolean -> prefs?.getBoolean(name, o)
            is Float -> prefs?.getFloat(name, o)
            else -> {
                // The default is serialized as the getString fallback, so even a missing key
                // passes through deserialize and yields an object rebuilt from the default.
                prefs?.getString(name, serialize(o))?.let {
                    deserialize(it)
                }
            }
        } ?: ""
        return res as A
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A> deserialize(str: String): A {

        val decoded = URLDecoder.decode(str, "UTF-8");
        // ISO-8859-1 maps each char below 256 to exactly one byte, which reverses the byte-to-char
        // step in serialize.
        val bytes = decoded.toByteArray(Charset.forName("ISO-8859-1"))
        val byteArrayInputStream = ByteArrayInputStream(bytes)
        val o = ObjectInputStream(byteArrayInputStream)
        val res = o.readObject()
        o.close()
        byteArrayInputStream.close()

        return res as A
    }

    private fun <A> write(name: String, value: A) {
        val edit = prefs?.edit()
        // Chooses the typed put by the value's runtime class. commit writes synchronously, and
        // nothing is stored while prefs is null.
        when (value) {
            is Long -> edit?.putLong(name, value)
            is String -> edit?.putString(name, value)
            is Int -> edit?.putInt(name, value)
            is Boolean -> edit?.putBoolean(name, value)
            is Float -> edit?.putFloat(name, value)
            else -> edit?.putString(name, serialize(value))
        }?.commit()
    }

    private fun <A> serialize(obj: A): String {

        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)

        objectOutputStream.writeObject(obj)
        // ISO-8859-1 yields one char per byte, so any serialized bytes survive as a string.
        // URL-encoding then restricts that string to plain ASCII.
        val res = byteArrayOutputStream.toString("ISO-8859-1")
        val encoded = URLEncoder.encode(res, "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()

        return encoded
    }
}
