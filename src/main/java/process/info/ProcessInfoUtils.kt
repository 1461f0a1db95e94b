/*
 * Builds ProcessDetails records for the app's processes. getProcessesForUid reads running
 * processes from ActivityManager and keeps those sharing the app's uid. It marks as default any
 * entry whose name equals the app's configured process name. getCurrentProcess picks this pid's
 * entry from that list, or else builds a record from the platform's process name. create and
 * createProcessInfo build a single record from the values given.
 */
package process.info

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import report.Report

object ProcessInfoUtils {
    fun create(processName: String, pid: Int, importance: Int): Report.Session.Event.Application.ProcessDetails {
        return createProcessInfo(processName = processName, pid = pid, importance = importance)
    }

    /**
     * Returns the process details for every running process that has this application's uid.
     */
    fun getProcessesForUid(context: Context): List<Report.Session.Event.Application.ProcessDetails> {
        val uid = context.applicationInfo.uid
        val processName = context.applicationInfo.processName
        val activityManager = (context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as? ActivityManager)
        // A missing ActivityManager or a null process list gives an empty list, so the result is
        // then empty.
        val processes: List<ActivityManager.RunningAppProcessInfo?> =
            activityManager?.runningAppProcesses ?: emptyList()

        return processes
            .filterNotNull()
            .filter { it.uid == uid }
            .map {
                Report.Session.Event.Application.ProcessDetails.builder()
                    .setProcessName(it.processName)
                    .setPid(it.pid)
                    .setImportance(it.importance)
                    .setDefaultProcess(it.processName == processName)
                    .build()
            }
    }

    /**
     * Returns the process information for the current running process
     *
     * @return the process information for the current running process
     */
    fun getCurrentProcess(context: Context): Report.Session.Event.Application.ProcessDetails {
        val pid = Process.myPid()
        // The fallback is used when no running entry has this pid, for example when the list is
        // empty. It has importance 0 and is not marked default.
        return getProcessesForUid(context)
            .firstOrNull { it.getPid() == pid }
            ?: createProcessInfo(name, pid, 0, false)
    }

    fun createProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false
    ): Report.Session.Event.Application.ProcessDetails {
        return Report.Session.Event.Application.ProcessDetails.builder()
                .setProcessName(processName)
                .setPid(pid)
                .setImportance(importance)
                .setDefaultProcess(isDefaultProcess)
                .build()
    }

    /**
     * Uses Process.myProcessName on API 33 and up and Application.getProcessName on API 28 to 32.
     * It gives an empty string on older versions or when that call returns null.
     */
    private val name: String
        get() = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                Process.myProcessName()
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                Application.getProcessName() ?: ""
            }
            else -> ""
        }

}
