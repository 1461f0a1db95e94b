// Stand-in for the reasons of a parsing/evaluation exception (no served package has them).
package cf;

public enum i_2 {
    MISSING_VALUE,
    MISSING_VARIABLE,
    INVALID_VALUE,
    TYPE_MISMATCH
}
