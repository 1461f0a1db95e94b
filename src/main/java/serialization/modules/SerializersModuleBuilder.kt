/*
 * Declares the registrations a module builder accepts: contextual providers keyed by class,
 * polymorphic subclasses under a base, and default serializer and deserializer functions per base.
 */
package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

interface SerializersModuleBuilder {
    fun <T : Any> registerContextualProvider(kClass: KClass<T>, provider: (List<KSerializer<*>>) -> KSerializer<*>)

    fun <Base : Any, Sub : Base> registerPolymorphicSubclass(baseClass: KClass<Base>, subclass: KClass<Sub>, serializer: KSerializer<Sub>)

    fun <Base : Any> registerPolymorphicDefaultSerializer(baseClass: KClass<Base>, defaultProvider: (Base) -> SerializationStrategy<in Base>)

    fun <Base : Any> registerPolymorphicDefaultDeserializer(baseClass: KClass<Base>, defaultDeserializer: (String?) -> DeserializationStrategy<out Base>)

    /**
     * Wraps the fixed serializer in a provider that ignores type arguments, so every
     * parameterization of the class gets it.
     */
    fun <T : Any> registerSerializer(kClass: KClass<T>, serializer: KSerializer<T>) {
        registerContextualProvider(kClass) { _ -> serializer }
    }
}
