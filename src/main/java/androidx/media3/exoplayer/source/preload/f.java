/*
 * Holds a ReleasableExecutorSupplier as a Runnable, and run calls one of the supplier's two static
 * methods, chosen by kind.
 */
package androidx.media3.exoplayer.source.preload;

public final class f implements Runnable {
    public final int e;
    public final PreCacheHelper.ReleasableExecutorSupplier f;

    public f(PreCacheHelper.ReleasableExecutorSupplier supplier, int kind) {
        this.e = kind;
        this.f = supplier;
    }

    @Override
    public final void run() {
        int kind = this.e;
        PreCacheHelper.ReleasableExecutorSupplier supplier = this.f;
        // Kind 0 calls b and every other kind calls a, each with the stored supplier.
        switch (kind) {
            case 0:
                PreCacheHelper.ReleasableExecutorSupplier.b(supplier);
                return;
            default:
                PreCacheHelper.ReleasableExecutorSupplier.a(supplier);
                return;
        }
    }
}
