/*
 * Stand-in for Kotlin's range helpers (coerceAtMost) under the names VisualizerView calls; hands
 * on to kotlin-stdlib.
 */
package runtime;

import kotlin.ranges.RangesKt;

public final class KotlinSupport {
    private KotlinSupport() {
    }

    /** A ratio capped at 1. */
    public static float limitRatio(float ratio) {
        return RangesKt.coerceAtMost(ratio, 1f);
    }

    public static int atMost(int value, int max) {
        return RangesKt.coerceAtMost(value, max);
    }
}
