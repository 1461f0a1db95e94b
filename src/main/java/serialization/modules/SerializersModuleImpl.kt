/*
 * Answers serializer lookups from prebuilt maps and can replay every registration into a builder.
 * A contextual lookup asks the class's SerializerProvider. A polymorphic lookup tries the exact
 * subclass or serial name first and then the base class's default provider. getPolymorphic returns
 * null when neither matches, while getPolymorphicEncoder throws a SerializationException naming
 * the subclass and the base class.
 */
package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy

/**
 * A module over its registrations, kept in five maps keyed by class (the polymorphic ones by base
 * class first).
 */
@Suppress("UNCHECKED_CAST")
internal class SerializersModuleImpl(
    private val class2ContextualFactory: Map<KClass<*>, SerializerProvider>,
    private val polyBase2Serializers: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>,
    private val polyBase2DefaultSerializerProvider: Map<KClass<*>, (Any) -> SerializationStrategy<*>>,
    private val polyBase2NamedSerializers: Map<KClass<*>, Map<String, KSerializer<*>>>,
    private val polyBase2DefaultDeserializerProvider: Map<KClass<*>, (String?) -> DeserializationStrategy<*>>
) : SerializersModule() {

    /**
     * The provider receives the type-argument serializers, so a factory can build a serializer for
     * a generic class. The result is cast unchecked to the requested type.
     */
    override fun <T : Any> getContextual(kClass: KClass<T>, typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<T>? =
        class2ContextualFactory[kClass]?.provide(typeArgumentsSerializers) as KSerializer<T>?

    override fun <T : Any> getPolymorphic(baseClass: KClass<in T>, serializedClassName: String): DeserializationStrategy<out T>? =
        (polyBase2NamedSerializers[baseClass]?.get(serializedClassName)
            ?: polyBase2DefaultDeserializerProvider[baseClass]?.invoke(serializedClassName)) as DeserializationStrategy<out T>?

    override fun <T : Any> getPolymorphicEncoder(baseClass: KClass<in T>, value: T): SerializationStrategy<T> =
        (polyBase2Serializers[baseClass]?.get(value::class)
            ?: polyBase2DefaultSerializerProvider[baseClass]?.invoke(value)) as SerializationStrategy<T>?
            ?: throw SerializationException("Serializer for subclass '${value::class.simpleName}' is not found in the polymorphic scope of '${baseClass.simpleName}'")

    /**
     * Replays the maps in order: contextual entries, then subclasses, then default serializers,
     * then default deserializers.
     */
    override fun installModule(builder: SerializersModuleBuilder) {
        // Constant providers go back as plain serializers, and factory providers as factories, so
        // type-argument handling is kept.
        class2ContextualFactory.forEach { (kClass, provider) ->
            when (provider) {
                is SerializerProvider.ConstantSerializerProvider ->
                    builder.registerSerializer(kClass as KClass<Any>, provider.serializer as KSerializer<Any>)
                is SerializerProvider.FactorySerializerProvider -> builder.registerContextualProvider(kClass, provider.factory)
            }
        }
        // One call per subclass: a base class with three subclasses makes three registrations.
        polyBase2Serializers.forEach { (baseClass, classMap) ->
            classMap.forEach { (subclass, serializer) ->
                builder.registerPolymorphicSubclass(baseClass as KClass<Any>, subclass as KClass<Any>, serializer as KSerializer<Any>)
            }
        }
        // Each default provider is cast to take Any, because the builder call is typed on Any.
        polyBase2DefaultSerializerProvider.forEach { (baseClass, provider) ->
            builder.registerPolymorphicDefaultSerializer(baseClass as KClass<Any>, provider as (Any) -> SerializationStrategy<Any>)
        }
        polyBase2DefaultDeserializerProvider.forEach { (baseClass, provider) ->
            builder.registerPolymorphicDefaultDeserializer(baseClass as KClass<Any>, provider as (String?) -> DeserializationStrategy<Any>)
        }
    }
}
