/*
 * A base for ad callbacks, generic in the reporting object; AdAdapter passes itself as that
 * object.
 */
package ads.core

/**
 * Receives the close and load status of an ad.
 */
abstract class AdListener<T> {
    /**
     * Both callbacks do nothing by default, so subclasses override only what they need.
     */
    open fun onClose(adapter: T, status: Int) {}

    open fun onLoad(adapter: T, status: Int) {}
}
