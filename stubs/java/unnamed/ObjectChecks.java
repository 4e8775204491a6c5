// Stand-in for a Kotlin-runtime helper served under no package.
package unnamed;

import java.util.Objects;

public final class ObjectChecks {
    private ObjectChecks() {}

    /** Null-safe equals. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
