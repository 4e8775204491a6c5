// Stand-in for a Kotlin-runtime helper served under no package.
package unnamed;

public final class StringConcat {
    private StringConcat() {}

    /** The prefix followed by the value. */
    public static String combine(Object value, String prefix) {
        return prefix + value;
    }
}
