/*
 * Treats a g_2 as a problem only when c() is one of three i_2 values; any other value is not a
 * problem.
 */
package evaluation

import cf.g_2
import cf.i_2

val g_2.isProblem: Boolean get() = isProblemType


private val g_2.isProblemType: Boolean
    get() = when(this.c()){
        i_2.MISSING_VARIABLE,
        i_2.INVALID_VALUE,
        i_2.TYPE_MISMATCH -> true
        else -> false
    }
