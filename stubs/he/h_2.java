// Stand-in for the expression evaluator's function provider (no served package has it).
package he;

public interface h_2 {
}
