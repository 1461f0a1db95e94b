// Stand-in for the expression evaluator (no served package has it): it keeps its providers and
// the handler it reports each warning to, with the expression that raised it.
package he;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class e_2 {
    public final m_2 variableProvider;
    public final h_2 functionProvider;
    public final Function2<String, a_2, Unit> onWarning;

    public e_2(m_2 variableProvider, h_2 functionProvider, Function2<String, a_2, Unit> onWarning) {
        this.variableProvider = variableProvider;
        this.functionProvider = functionProvider;
        this.onWarning = onWarning;
    }
}
