/*
 * Declares the lookups a serializers module answers: contextual serializers by class and type
 * arguments, nullable polymorphic decoders by base class and serialized name, and non-null
 * polymorphic encoders by base class and value, plus installModule into a builder.
 */
package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

sealed class SerializersModule {
    abstract fun <T : Any> getContextual(kClass: KClass<T>, typeArgumentsSerializers: List<KSerializer<*>> = emptyList()): KSerializer<T>?

    abstract fun <T : Any> getPolymorphic(baseClass: KClass<in T>, serializedClassName: String): DeserializationStrategy<out T>?

    abstract fun <T : Any> getPolymorphicEncoder(baseClass: KClass<in T>, value: T): SerializationStrategy<T>

    abstract fun installModule(builder: SerializersModuleBuilder)
}
