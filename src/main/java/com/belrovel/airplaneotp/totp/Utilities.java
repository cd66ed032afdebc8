/*
 * Converts whole seconds to milliseconds for countdown arithmetic.
 */
package com.belrovel.airplaneotp.totp;

public class Utilities {

    private Utilities() {
    }

    public static long secondsToMillis(long timeSeconds) {
        return timeSeconds * 1000;
    }
}
