/*
 * Holds an ad value as an immutable record of type number, precision number, currency and raw
 * value, with equality and hashing over all four fields. Only the raw value is exposed, and the
 * controller divides it by 1,000,000 to get revenue.
 */
package ads.admob

class AdValueInfo(
    private val typeNum: Int,
    private val precisionNum: Int,
    private val currency: String,
    private val value: Long
) {
    fun getValue(): Long {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdValueInfo) return false

        val info = other
        return this.typeNum == info.typeNum &&
                this.precisionNum == info.precisionNum &&
                this.currency == info.currency &&
                this.value == info.value
    }

    /**
     * Folds the fields in the same order equals compares them, using multiplier 31, so equal
     * objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = typeNum.hashCode()
        result = 31 * result + precisionNum.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdValue(type_num=$typeNum, precision_num=$precisionNum, currency=$currency, value=$value)"
    }
}
