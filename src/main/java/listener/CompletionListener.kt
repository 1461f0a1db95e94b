/*
 * A fun interface, so Kotlin callers can pass a lambda.
 */
package listener

/**
 * Told once when remote config values are available.
 */
fun interface CompletionListener {
    fun onComplete()
}
