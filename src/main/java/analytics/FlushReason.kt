/*
 * Names why EventDispatcher flushes; the value only appears in its flush log line.
 */
package analytics

internal enum class FlushReason {
  EXPLICIT,
  TIMER,
  SESSION_CHANGE,
  EVENT_THRESHOLD,
  IMMEDIATELY;
}
