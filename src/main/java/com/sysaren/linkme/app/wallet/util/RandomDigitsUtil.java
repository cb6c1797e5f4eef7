/*
 * Builds a string of count decimal digits, each drawn on its own from SecureRandom. A count of
 * zero gives an empty string, and a negative count throws when the StringBuilder is created.
 */
package com.sysaren.linkme.app.wallet.util;

import java.security.SecureRandom;

public class RandomDigitsUtil {
    public static String randomDigits(int count) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(count);
        for (int index = 0; index < count; index++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }
}
