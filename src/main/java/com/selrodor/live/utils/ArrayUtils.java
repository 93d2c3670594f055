package com.selrodor.live.utils;

import java.util.Arrays;

public final class ArrayUtils {
    private ArrayUtils() {}

    /**
     * Returns the fallback when the value is null.
     */
    public static <T> T orDefault(T value, T fallback) {
        return value != null ? value : fallback;
    }

    /**
     * The elements of first, then those of second, in order.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        final T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
