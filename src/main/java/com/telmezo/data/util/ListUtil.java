package com.telmezo.data.util;

import java.util.Iterator;
import java.util.List;

public class ListUtil {
    /**
     * Trim the list so that its size is lower than or equal to max
     *
     * @param list The list to trim
     * @param minSize Min allowed number of elements to keep
     * @param maxSize Max allowed number of elements to keep
     * @param <T> The generic type of the list elements
     */
    public static <T> void trimList(List<T> list, int minSize, int maxSize) {
        // Once size exceeds maxSize, elements are removed from the head until only minSize remain.
        // For example, size 12 with min 5 and max 10 removes the first 7.
        if(minSize < 0 || minSize > maxSize) {
            throw new IllegalArgumentException("Should be 0 <= minSize <= maxSize");
        }

        int size = list.size();
        if(size > maxSize) {
            Iterator<T> it = list.iterator();
            // This is always positive here, because size > maxSize >= minSize.
            int count = Math.max(0, size - minSize);

            while(it.hasNext() && count > 0) {
                it.next();
                it.remove();
                count--;
            }
        }
    }
}
