// Part of the start: the device's decoders and clock under Robolectric.
package unnamed;

import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public final class Decoders {
    private Decoders() {}

    public static void install() {}

    /** Lets ms pass on the main looper's clock and, for the player's thread, in real time. */
    public static void pass(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
