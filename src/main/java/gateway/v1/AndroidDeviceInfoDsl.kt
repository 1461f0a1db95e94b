/*
 * Fills a DynamicDeviceInfo.Android protobuf builder through Kotlin properties for memory,
 * battery, power, orientation, audio and screen readings. Every getter and setter forwards to the
 * builder, so the wrapper holds no state of its own and _build reflects every assignment made so
 * far.
 */
package gateway.v1

/**
 * Instances are created only via _create around an existing builder, and the wrapper shares that
 * builder's state with whoever passed it in.
 */
class AndroidDeviceInfoDsl private constructor(
    private val builder: DynamicDeviceInfoOuterClass.DynamicDeviceInfo.Android.Builder
) {
    companion object {
        @kotlin.jvm.JvmSynthetic
        fun _create(builder: DynamicDeviceInfoOuterClass.DynamicDeviceInfo.Android.Builder): AndroidDeviceInfoDsl = AndroidDeviceInfoDsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    fun _build(): DynamicDeviceInfoOuterClass.DynamicDeviceInfo.Android = builder.build()
    var rooted: kotlin.Boolean
        @kotlin.jvm.JvmName("getRooted")
        get() = builder.getRooted()
        @kotlin.jvm.JvmName("setRooted")
        set(value) {
            builder.setRooted(value)
        }
    /**
     * Both memory figures are Longs passed through unchanged, with no unit conversion and no check
     * that freeMemory stays below totalMemory.
     */
    var totalMemory: kotlin.Long
        @kotlin.jvm.JvmName("getTotalMemory")
        get() = builder.getTotalMemory()
        @kotlin.jvm.JvmName("setTotalMemory")
        set(value) {
            builder.setTotalMemory(value)
        }
    var freeMemory: kotlin.Long
        @kotlin.jvm.JvmName("getFreeMemory")
        get() = builder.getFreeMemory()
        @kotlin.jvm.JvmName("setFreeMemory")
        set(value) {
            builder.setFreeMemory(value)
        }
    /**
     * The value is stored without clamping, so any Double, including a negative value or one above
     * 1, reaches the message.
     */
    var batteryLevel: kotlin.Double
        @kotlin.jvm.JvmName("getBatteryLevel")
        get() = builder.getBatteryLevel()
        @kotlin.jvm.JvmName("setBatteryLevel")
        set(value) {
            builder.setBatteryLevel(value)
        }
    var charging: kotlin.Boolean
        @kotlin.jvm.JvmName("getCharging")
        get() = builder.getCharging()
        @kotlin.jvm.JvmName("setCharging")
        set(value) {
            builder.setCharging(value)
        }
    var lowPowerMode: kotlin.Boolean
        @kotlin.jvm.JvmName("getLowPowerMode")
        get() = builder.getLowPowerMode()
        @kotlin.jvm.JvmName("setLowPowerMode")
        set(value) {
            builder.setLowPowerMode(value)
        }
    /**
     * orientation and ringerMode are raw Ints, so this class maps no constants and accepts any
     * value.
     */
    var orientation: kotlin.Int
        @kotlin.jvm.JvmName("getOrientation")
        get() = builder.getOrientation()
        @kotlin.jvm.JvmName("setOrientation")
        set(value) {
            builder.setOrientation(value)
        }
    var ringerMode: kotlin.Int
        @kotlin.jvm.JvmName("getRingerMode")
        get() = builder.getRingerMode()
        @kotlin.jvm.JvmName("setRingerMode")
        set(value) {
            builder.setRingerMode(value)
        }
    var headphonesConnected: kotlin.Boolean
        @kotlin.jvm.JvmName("getHeadphonesConnected")
        get() = builder.getHeadphonesConnected()
        @kotlin.jvm.JvmName("setHeadphonesConnected")
        set(value) {
            builder.setHeadphonesConnected(value)
        }
    /**
     * As with batteryLevel, no range is enforced on this value.
     */
    var screenBrightness: kotlin.Double
        @kotlin.jvm.JvmName("getScreenBrightness")
        get() = builder.getScreenBrightness()
        @kotlin.jvm.JvmName("setScreenBrightness")
        set(value) {
            builder.setScreenBrightness(value)
        }
}
