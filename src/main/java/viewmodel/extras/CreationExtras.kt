package viewmodel.extras

/**
 * The extra properties used to create a [ViewModel] in a [ViewModelProvider.Factory].
 *
 * The [Empty] instance can be used to represent a default value when no other `CreationExtras`
 * objects, like [MutableCreationExtras], are available.
 */
public abstract class CreationExtras internal constructor() {

    /**
     * Key for the element of [CreationExtras]
     * @param T the type of the element
     */
    public interface Key<T>

    /**
     * The backing store shared by subclasses. asMap returns this same map, not a copy.
     */
    internal val data: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * An empty [CreationExtras]
     */
    @Suppress("UNCHECKED_CAST")
    public object Empty : CreationExtras() {
        /**
         * Empty never stores entries, so every lookup returns null.
         */
        override fun <T> get(key: Key<T>): T? = null
    }

    /**
     * Get the element associated with the given [key].
     *
     * @param key The key to return the associated element
     * @return The element associated with the given [key].
     */
    public abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Returns the map that backs `this` [CreationExtras].
     */
    internal fun asMap(): Map<Key<*>, Any?> = data
}
