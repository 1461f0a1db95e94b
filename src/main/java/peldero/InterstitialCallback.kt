/*
 * Listener interface with two parameterless hooks, onUIReady and onClosed, for implementers to
 * handle.
 */
package peldero

interface InterstitialCallback {
    fun onUIReady()
    fun onClosed()
}
