package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy as a_2
import kotlinx.serialization.KSerializer as b_2
import kotlinx.serialization.SerializationStrategy as j_2

sealed class SerializersModule {
    /**
     * Type-argument serializers default to an empty list when the caller has none.
     */
    abstract fun <T : Any> getContextual(kClass: KClass<T>, typeArgumentsSerializers: List<b_2<*>> = emptyList()): b_2<T>?

    abstract fun <T : Any> getPolymorphic(baseClass: KClass<in T>, serializedClassName: String): a_2<out T>?

    abstract fun <T : Any> getPolymorphicEncoder(baseClass: KClass<in T>, value: T): j_2<T>

    /**
     * Adds this module's registrations to the given builder.
     */
    abstract fun installModule(builder: SerializersModuleBuilder)
}
