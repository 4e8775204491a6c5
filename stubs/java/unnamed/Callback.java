// Stand-in for a Kotlin-runtime helper served under no package: a one-argument function.
package unnamed;

public interface Callback {
    Object invoke(Object value);
}
