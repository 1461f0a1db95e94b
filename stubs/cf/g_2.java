// Stand-in for a parsing/evaluation exception (no served package has it): c() is its reason.
package cf;

public class g_2 extends RuntimeException {
    private final i_2 reason;

    public g_2(i_2 reason, String message) {
        super(message);
        this.reason = reason;
    }

    public i_2 c() {
        return reason;
    }
}
