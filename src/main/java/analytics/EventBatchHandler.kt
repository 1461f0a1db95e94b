/*
 * Defines how a batch of events is handed to a processor that reports a Boolean result through a
 * Callback.
 */
package analytics

import app.http.Callback

interface EventBatchHandler {
    fun process(events: List<AppEvent>, callback: Callback<Boolean>)
}
