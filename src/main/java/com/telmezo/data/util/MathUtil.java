/*
 * Small integer helpers: parsing that falls back to zero, and picking a value from an int array by
 * threshold or by distance.
 */
package com.telmezo.data.util;

import java.util.Random;

public class MathUtil {

    /**
     * Returns 0 for null or unparsable input, so an input of "0" cannot be told apart from a
     * failure.
     */
    public static int safeParseInt(String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            //Do nothing
        }
        return i;
    }

    private static final Random _random = new Random();

    /**
     * Returns the first element, in array order, that is at least target, otherwise the last
     * element. With {10,20,30}, a target of 15 gives 20 and a target of 40 gives 30. An empty
     * array throws.
     */
    public static int atLeastOrHigher(int target, int[] set) {
        for (int s : set) {
            if (s >= target) {
                return s;
            }
        }
        return set[set.length - 1];
    }

    public static int closest(int target, int[] set) {
        int min_diff = Integer.MAX_VALUE;
        int nearest = target;

        for (int n : set) {
            int diff = Math.abs(n - target);
            // The strict comparison keeps the first element on ties: target 15 with {10,20} gives
            // 10. An empty set returns target.
            if (diff < min_diff) {
                min_diff = diff;
                nearest = n;
            }
        }

        return nearest;
    }
}
