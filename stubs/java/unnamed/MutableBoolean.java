// Stand-in for a Kotlin-runtime helper served under no package: a boolean a lambda can change.
package unnamed;

public final class MutableBoolean {
    public boolean value;
}
