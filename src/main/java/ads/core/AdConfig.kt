/*
 * Forwards the load timeout from AdSdk on every read, so wrappers always see its current value.
 */
package ads.core

/** The ad settings wrappers read here: the load timeout is AdSdk's. */
object AdConfig {
    val loadTimeoutSeconds get() = AdSdk.instance.loadTimeoutSeconds
}
