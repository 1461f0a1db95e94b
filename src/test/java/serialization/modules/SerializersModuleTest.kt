/*
 * Checks a module built from five maps. Contextual serializers come either from a constant or from
 * a factory that is given the serializers of the type arguments. Polymorphic serializers come by
 * class or by serial name under a base, and when both miss, the base's default encoder or decoder
 * answers. installModule must replay each registration, and the shared empty module gives null on
 * lookups but throws on encoding.
 */
package serialization.modules

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SerializersModuleTest {
    private val base = Any::class
    /**
     * The List factory calls single() on its arguments, so it works only when given exactly one
     * type serializer.
     */
    private val module = SerializersModuleImpl(
        mapOf(
            String::class to SerializerProvider.ConstantSerializerProvider(String.serializer()),
            List::class to SerializerProvider.FactorySerializerProvider { ListSerializer(it.single()) }
        ),
        mapOf(base to mapOf(Int::class to Int.serializer())),
        mapOf(base to { _: Any -> Long.serializer() }),
        mapOf(base to mapOf("kotlin.Int" to Int.serializer())),
        mapOf(base to { _: String? -> Boolean.serializer() })
    )

    @Test
    fun contextualLookupPassesTypeArgumentsToFactoriesOnly() {
        // The constant provider ignores the type arguments and hands back its own instance.
        assertSame(String.serializer(), module.getContextual(String::class, listOf(Int.serializer())))
        // Each call builds a fresh ListSerializer, so the result is compared by descriptor, not
        // identity.
        assertEquals(ListSerializer(Int.serializer()).descriptor, module.getContextual(List::class, listOf(Int.serializer()))!!.descriptor)
        assertNull(module.getContextual(Int::class))
    }

    @Test
    fun polymorphicLookupFallsBackToTheDefaultProviders() {
        assertSame(Int.serializer(), module.getPolymorphic(base, "kotlin.Int"))
        // Any unregistered name falls back to the default decoder, which returns Boolean whatever
        // the name.
        assertSame(Boolean.serializer(), module.getPolymorphic(base, "other"))
        // 1 is an Int, a registered subclass, so its class entry wins over the default encoder's
        // Long.
        assertSame(Int.serializer(), module.getPolymorphicEncoder(base, 1))
        assertSame(Long.serializer(), module.getPolymorphicEncoder(base, "x"))
    }

    @Test
    fun installModuleReplaysEveryRegistration() {
        val calls = mutableListOf<String>()
        module.installModule(object : SerializersModuleBuilder {
            override fun <T : Any> registerContextualProvider(kClass: KClass<T>, provider: (List<KSerializer<*>>) -> KSerializer<*>) {
                // Calling the provider with [Int] shows what was stored: the constant yields
                // String, the factory an ArrayList.
                calls += "contextual ${kClass.simpleName} ${provider(listOf(Int.serializer())).descriptor.serialName}"
            }
            override fun <Base : Any, Sub : Base> registerPolymorphicSubclass(baseClass: KClass<Base>, subclass: KClass<Sub>, serializer: KSerializer<Sub>) {
                calls += "subclass ${subclass.simpleName}"
            }
            override fun <Base : Any> registerPolymorphicDefaultSerializer(baseClass: KClass<Base>, defaultProvider: (Base) -> SerializationStrategy<in Base>) {
                calls += "default encoder"
            }
            override fun <Base : Any> registerPolymorphicDefaultDeserializer(baseClass: KClass<Base>, defaultDeserializer: (String?) -> DeserializationStrategy<out Base>) {
                calls += "default decoder ${defaultDeserializer(null).descriptor.serialName}"
            }
        })
        // Int shows up once as a subclass even though it is also registered by name, so the
        // name-keyed map makes no call of its own.
        assertEquals(listOf("contextual String kotlin.String", "contextual List kotlin.collections.ArrayList",
            "subclass Int", "default encoder", "default decoder kotlin.Boolean"), calls)
    }

    @Test
    fun emptyModuleFindsNothingAndCannotEncode() {
        val empty = EmptyModules.emptyModule
        assertNull(empty.getContextual(String::class))
        assertNull(empty.getPolymorphic(base, "kotlin.Int"))
        // With neither a subclass entry nor a default encoder, encoding must fail with exactly
        // SerializationException.
        assertEquals(SerializationException::class, runCatching { empty.getPolymorphicEncoder(base, 1) }.exceptionOrNull()!!::class)
    }
}
