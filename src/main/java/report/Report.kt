/*
 * Nests the report model in Report, Session, Event and Application, so the details are reached as
 * Report.Session.Event.Application.ProcessDetails. ProcessDetails keeps its fields private behind
 * Java-style getters, and Java callers get a Builder through the static builder().
 */
package report

/**
 * The report's model, down to the details of one process of the app.
 */
class Report {
    class Session {
        class Event {
            class Application {
                /**
                 * As a data class, equals, hashCode and toString use all four fields even though
                 * they are private.
                 */
                data class ProcessDetails(
                    private val processName: String,
                    private val pid: Int,
                    private val importance: Int,
                    private val defaultProcess: Boolean
                ) {
                    fun getProcessName(): String = processName
                    fun getPid(): Int = pid
                    fun getImportance(): Int = importance
                    fun isDefaultProcess(): Boolean = defaultProcess

                    class Builder {
                        /**
                         * Any field not set before build keeps these defaults: an empty name, pid
                         * 0, importance 0 and not the default process.
                         */
                        private var processName = ""
                        private var pid = 0
                        private var importance = 0
                        private var defaultProcess = false

                        fun setProcessName(processName: String) = apply { this.processName = processName }
                        fun setPid(pid: Int) = apply { this.pid = pid }
                        fun setImportance(importance: Int) = apply { this.importance = importance }
                        fun setDefaultProcess(defaultProcess: Boolean) = apply { this.defaultProcess = defaultProcess }

                        fun build() = ProcessDetails(processName, pid, importance, defaultProcess)
                    }

                    companion object {
                        @JvmStatic
                        fun builder() = Builder()
                    }
                }
            }
        }
    }
}
