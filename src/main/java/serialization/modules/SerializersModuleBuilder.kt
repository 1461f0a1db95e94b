package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy as a_2
import kotlinx.serialization.KSerializer as b_2
import kotlinx.serialization.SerializationStrategy as j_2

interface SerializersModuleBuilder {
    fun <T : Any> registerContextualProvider(kClass: KClass<T>, provider: (List<b_2<*>>) -> b_2<*>)

    fun <Base : Any, Sub : Base> registerPolymorphicSubclass(baseClass: KClass<Base>, subclass: KClass<Sub>, serializer: b_2<Sub>)

    /**
     * Chosen from the value being encoded.
     */
    fun <Base : Any> registerDefaultPolymorphic(baseClass: KClass<Base>, defaultProvider: (Base) -> j_2<in Base>)

    /**
     * Chosen from the serialized class name, which may be null.
     */
    fun <Base : Any> registerPolymorphicDefault(baseClass: KClass<Base>, defaultDeserializer: (String?) -> a_2<out Base>)

    /**
     * The resulting provider ignores type-argument serializers and always returns this serializer.
     */
    fun <T : Any> registerSerializer(kClass: KClass<T>, serializer: b_2<T>) {
        registerContextualProvider(kClass) { _ -> serializer }
    }
}
