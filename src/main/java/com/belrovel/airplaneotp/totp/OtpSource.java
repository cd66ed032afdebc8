package com.belrovel.airplaneotp.totp;

import android.content.Context;

/**
 * Makes the one-time codes of the stored accounts.
 */
public interface OtpSource {

    /** Returns the current code of the account stored under accountName. */
    String getNextCode(Context context, String accountName) throws OtpSourceException;

    /**
     * This is the counter the codes are made with, so a countdown built on it changes step with
     * them.
     */
    TotpCounter getTotpCounter();

    TotpClock getTotpClock();
}
