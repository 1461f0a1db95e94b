// Stand-in for a shrunk helper class: d() makes a read-only list of its arguments, like listOf.
package zf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class p_2 {
    @SafeVarargs
    public static <T> List<T> d(T... elements) {
        return Collections.unmodifiableList(Arrays.asList(elements));
    }
}
