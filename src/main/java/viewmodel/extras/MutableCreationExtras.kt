package viewmodel.extras

/**
 * Mutable implementation of [CreationExtras]
 *
 * @param initialExtras Initial [CreationExtras] to populate [MutableCreationExtras]
 */
public class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {

    init {
        // Entries are copied once at construction. Later changes to initialExtras are not
        // reflected here.
        data.putAll(initialExtras.asMap())
    }

    /**
     * The cast is unchecked. set pairs each value with a Key of the same type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? = data[key] as T?

    /**
     * Associate the given [key] with a value.
     *
     * @param key The key with which to associate the element
     * @param t   The element to associate
     */
    public operator fun <T> set(key: Key<T>, t: T) {
        data[key] = t
    }
}
