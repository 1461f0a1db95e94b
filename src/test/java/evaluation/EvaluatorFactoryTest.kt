/*
 * Checks that EvaluatorFactory passes its function provider, the given variable provider and the
 * warning callback into the evaluator it creates, and which values of i_2 count as problems.
 */
package evaluation

import cf.g_2
import cf.i_2
import he.a_2
import he.h_2
import he.m_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class EvaluatorFactoryTest {
    @Test
    fun evaluatorReportsWarningsToOnWarning() {
        val functions = object : h_2 {}
        val variables = object : m_2 {}
        val warnings = mutableListOf<Throwable>()
        val evaluator = EvaluatorFactory(functions).createEvaluator(variables) { warnings += it }
        assertSame(functions, evaluator.functionProvider)
        assertSame(variables, evaluator.variableProvider)

        // onWarning wraps the message into a Throwable that names the expression's text, then
        // hands it to the callback given to createEvaluator.
        evaluator.onWarning.invoke("deprecated", a_2("@{a + b}"))
        assertEquals("Warning occurred while evaluating '@{a + b}': deprecated", warnings.single().message)
    }

    @Test
    fun onlyMissingVariablesInvalidValuesAndTypeMismatchesAreProblems() {
        // Values are mapped in declaration order: the first is not a problem and the other three
        // are.
        assertEquals(listOf(false, true, true, true), i_2.values().map { g_2(it, "").isProblem })
    }
}
