package com.jalnotor.acr.android.tools;

/**
 * String helpers.
 */
public abstract class Strings {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Adds an "s" when the count is not one: "3 issue" gives "3 issues".
     */
    public static String pluralize(String text, int count) {
        return count == 1 ? text : text + "s";
    }

    /**
     * How many leading characters two strings share: "Saga ep1" and "Saga ep2" give 7, so
     * neighbouring issues of one series rate close.
     */
    public static int getSimilarityLevel(String first, String second) {
        int length = Math.min(first.length(), second.length());
        int level = 0;
        while (level < length && first.charAt(level) == second.charAt(level)) {
            level++;
        }
        return level;
    }
}
