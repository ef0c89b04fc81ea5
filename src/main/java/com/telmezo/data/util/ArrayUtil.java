package com.telmezo.data.util;

public class ArrayUtil {
    /**
     * Whether the array holds an element equal to the value; a null array holds nothing.
     */
    public static <T> boolean contains(T[] array, T value) {
        if (array != null) {
            for (T element : array) {
                if (ObjectUtil.safeEquals(element, value)) {
                    return true;
                }
            }
        }

        return false;
    }
}
