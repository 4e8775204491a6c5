// Stand-in for the Cast SDK (a device, not served): where a seek goes.
package unnamed;

public final class SeekTarget {
    /** In ms. */
    public final long position;

    public SeekTarget(long position) {
        this.position = position;
    }
}
