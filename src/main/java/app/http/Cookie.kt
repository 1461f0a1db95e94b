/*
 * Key-value pair that Gson reads under the names key and value. Equality and hashing use both
 * fields, so two cookies match only when key and value agree.
 */
package app.http

import com.google.gson.annotations.SerializedName

class Cookie constructor(
    @SerializedName("key")
    private val key: String? = null,
    @SerializedName("value")
    private val value: String? = null
) {
    fun getKey(): String? = key

    fun getValue(): String? = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Cookie) return false
        if (key != other.key) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash, which fits equals treating two nulls as equal.
        var result = key?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Cookie(key=$key, value=$value)"
    }


}
