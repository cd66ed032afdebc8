package com.belrovel.airplaneotp.totp;

/**
 * The current time that the time-based codes are made from.
 */
public class TotpClock {

    /**
     * Wall-clock milliseconds since the Unix epoch; codes and countdown both read time here.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
