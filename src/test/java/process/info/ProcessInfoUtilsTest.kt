/*
 * Gives Robolectric's ActivityManager a fixed list of running processes and checks
 * ProcessInfoUtils. getProcessesForUid keeps only entries with this app's uid and marks the one
 * named like the application's process as default. getCurrentProcess matches by pid; without a
 * match, it builds an entry from the current process name with importance 0.
 */
package process.info

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProcessInfoUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun process(name: String, pid: Int, uid: Int) = ActivityManager.RunningAppProcessInfo(name, pid, null).apply {
        this.uid = uid
        // Every entry gets importance 100, which the expected results repeat unchanged.
        importance = 100
    }

    private fun setProcesses(vararg processes: ActivityManager.RunningAppProcessInfo) =
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(processes.toList())

    @Test
    fun processesOfThisUidMarkTheDefaultOne() {
        val uid = context.applicationInfo.uid
        val name = context.applicationInfo.processName
        // The entry with uid + 1 is excluded. Only the entry named exactly like
        // applicationInfo.processName is flagged as default; the ":web" one is built without the
        // flag.
        setProcesses(process(name, 1, uid), process("$name:web", 2, uid), process("other", 3, uid + 1))
        assertEquals(
            listOf(ProcessInfoUtils.createProcessInfo(name, 1, 100, true), ProcessInfoUtils.create("$name:web", 2, 100)),
            ProcessInfoUtils.getProcessesForUid(context)
        )
    }

    @Test
    fun currentProcessIsFoundByPidElseMadeFromItsName() {
        val uid = context.applicationInfo.uid
        setProcesses(process("main", Process.myPid(), uid))
        assertEquals(ProcessInfoUtils.create("main", Process.myPid(), 100), ProcessInfoUtils.getCurrentProcess(context))

        // With no pid match, the list entry "main" is ignored and the result comes from
        // Process.myProcessName() with importance 0.
        setProcesses(process("main", Process.myPid() + 1, uid))
        assertEquals(ProcessInfoUtils.create(Process.myProcessName(), Process.myPid(), 0), ProcessInfoUtils.getCurrentProcess(context))
    }
}
