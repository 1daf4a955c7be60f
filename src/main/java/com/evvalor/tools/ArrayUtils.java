package com.evvalor.tools;

import java.util.Arrays;

public class ArrayUtils {

    /**
     * Returns a copy of the array grown by n empty (null) slots at its end.
     */
    public static <T> T[] expand(T[] array, int n) {
        return Arrays.copyOf(array, array.length + n);
    }
}
