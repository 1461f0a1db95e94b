package analytics

import app.http.Callback

interface EventBatchHandler {
    /**
     * Both the callback and the result it receives may be null.
     */
    fun process(events: List<AppEvent>, callback: Callback<Boolean?>?)
}
