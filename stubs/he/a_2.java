// Stand-in for an evaluated expression (no served package has it): e() is its raw text.
package he;

public class a_2 {
    private final String rawExpression;

    public a_2(String rawExpression) {
        this.rawExpression = rawExpression;
    }

    public String e() {
        return rawExpression;
    }
}
