/*
 * Builds e_2 instances that share one function provider and turn each warning, together with the
 * text from e.e(), into a Throwable passed to onWarning.
 */
package evaluation

import he.e_2
import he.h_2
import he.m_2

class EvaluatorFactory(private val functionProvider: h_2) {

    fun createEvaluator(variableProvider: m_2, onWarning: (Throwable) -> Unit): e_2 {
        return e_2(variableProvider, functionProvider) { warning, e ->

            onWarning.invoke(Throwable("Warning occurred while evaluating '${e.e()}': $warning"))
        }
    }
}
