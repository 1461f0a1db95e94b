// Stand-in for the expression evaluator's variable provider (no served package has it).
package he;

public interface m_2 {
}
