/*
 * Supplies a contextual serializer from the type-argument serializers, either a fixed serializer
 * or one built by a factory function.
 */
package serialization.modules

import kotlinx.serialization.KSerializer

sealed class SerializerProvider {
    abstract fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>

    class ConstantSerializerProvider(val serializer: KSerializer<*>) : SerializerProvider() {
        // Ignores the argument list, so every parameterization gets this serializer.
        override fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*> = serializer
        // Equal whenever the wrapped serializers are equal; factory providers keep reference
        // equality.
        override fun equals(other: Any?): Boolean = other is ConstantSerializerProvider && other.serializer == serializer
        override fun hashCode(): Int = serializer.hashCode()
    }

    class FactorySerializerProvider(val factory: (List<KSerializer<*>>) -> KSerializer<*>) : SerializerProvider() {
        override fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*> = factory(typeArgumentsSerializers)
    }
}
