/*
 * Exposes int and float range helpers as static methods on RangesKt. Each one forwards its
 * arguments unchanged to the same-named method of the superclass RangesKt___RangesKt.
 */
package kotlin.ranges;

public final class RangesKt extends RangesKt___RangesKt {
    public static int coerceAtLeast(int i, int i2) {
        return RangesKt___RangesKt.coerceAtLeast(i, i2);
    }

    public static float coerceAtLeast(float f, float f2) {
        return RangesKt___RangesKt.coerceAtLeast(f, f2);
    }

    public static int coerceAtMost(int i, int i2) {
        return RangesKt___RangesKt.coerceAtMost(i, i2);
    }

    public static float coerceAtMost(float f, float f2) {
        return RangesKt___RangesKt.coerceAtMost(f, f2);
    }

    /**
     * Clamps i into [i2, i3]: coerceIn(12, 0, 10) gives 10.
     */
    public static int coerceIn(int i, int i2, int i3) {
        return RangesKt___RangesKt.coerceIn(i, i2, i3);
    }

    /**
     * Counts downward and includes both ends: downTo(3, 0) covers 3, 2, 1, 0.
     */
    public static IntProgression downTo(int i, int i2) {
        return RangesKt___RangesKt.downTo(i, i2);
    }

    public static IntProgression step(IntProgression intProgression, int i) {
        return RangesKt___RangesKt.step(intProgression, i);
    }

    /**
     * Excludes the end value: until(0, 3) covers 0, 1, 2.
     */
    public static IntRange until(int i, int i2) {
        return RangesKt___RangesKt.until(i, i2);
    }
}
