package serialization.modules

import kotlinx.serialization.KSerializer as b_2

/**
 * Type-argument serializers are ignored by the constant provider and passed to the factory
 * provider.
 */
sealed class SerializerProvider {
    abstract fun provide(typeArgumentsSerializers: List<b_2<*>>): b_2<*>

    class ConstantSerializerProvider(val serializer: b_2<*>) : SerializerProvider() {
        override fun provide(typeArgumentsSerializers: List<b_2<*>>): b_2<*> = serializer
        // Two constant providers are equal when their serializers are equal, and hashCode matches
        // that.
        override fun equals(other: Any?): Boolean = other is ConstantSerializerProvider && other.serializer == serializer
        override fun hashCode(): Int = serializer.hashCode()
    }

    /**
     * Without an equals override, two factory providers are equal only when they are the same
     * instance.
     */
    class FactorySerializerProvider(val factory: (List<b_2<*>>) -> b_2<*>) : SerializerProvider() {
        override fun provide(typeArgumentsSerializers: List<b_2<*>>): b_2<*> = factory(typeArgumentsSerializers)
    }
}
