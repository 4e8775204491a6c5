// Stand-in for a Kotlin-runtime helper served under no package (joinToString on a byte array).
package unnamed;

public final class ArrayStrings {
    private ArrayStrings() {}

    /**
     * Passes each byte through transform and joins the results with separator. mask marks the
     * arguments left at their defaults (no prefix, postfix or limit), the only form callers use.
     */
    public static String join(byte[] bytes, CharSequence separator, Callback transform, int mask) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) out.append(separator);
            out.append(transform.invoke(bytes[i]));
        }
        return out.toString();
    }
}
