/*
 * Receives a request's start, then either its result or its failure.
 */
package app.http

interface Callback<T> {

    fun onStart()

    fun onSuccess(t: T)

    fun onError(error: ApiException)

}
