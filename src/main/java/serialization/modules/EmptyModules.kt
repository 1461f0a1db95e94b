/*
 * Holds one shared SerializersModuleImpl whose five constructor maps are all empty.
 */
package serialization.modules

object EmptyModules {
    val emptyModule: SerializersModule = SerializersModuleImpl(
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap()
    )
}
