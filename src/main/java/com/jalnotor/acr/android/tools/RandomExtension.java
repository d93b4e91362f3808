/*
 * Draws ids, bounded numbers and list picks from one shared SecureRandom.
 */
package com.jalnotor.acr.android.tools;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * Random ids, numbers and picks.
 */
public abstract class RandomExtension {

    private static final String CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new SecureRandom();

    public static String generateRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the length characters is drawn uniformly from the 62 letters and digits;
            // zero gives an empty string.
            builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * A number from min (included) to max (excluded).
     */
    public static int nextInt(int min, int max) {
        // max must exceed min: nextInt(3, 7) draws 0..3 from a bound of 4 and gives 3..6, while
        // equal bounds throw.
        return min + RANDOM.nextInt(max - min);
    }

    public static <T> T getRandomElementOfList(List<T> list) {
        // An empty list throws, since nextInt rejects a bound of zero.
        return list.get(RANDOM.nextInt(list.size()));
    }
}
