/*
 * Builds an account's current six-digit code. It reads the account's Base32 secret from the
 * account store and keys HMAC-SHA1 with it. It signs the current 30-second step number and
 * truncates the hash dynamically. The same counter and clock are handed out so a countdown can
 * follow the same steps.
 */
package com.belrovel.airplaneotp.totp;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;

/**
 * Makes the time-based codes of RFC 6238: HMAC-SHA1 over the 30-second step (RFC 4226),
 * truncated to six digits.
 */
public class OtpProvider implements OtpSource {

    private static final long TIME_STEP_SECONDS = 30;
    private static final int PIN_MODULO = 1000000;

    private final AccountDb mAccountDb;
    private final TotpClock mTotpClock;
    private final TotpCounter mTotpCounter = new TotpCounter(TIME_STEP_SECONDS);

    public OtpProvider(AccountDb accountDb, TotpClock totpClock) {
        mAccountDb = accountDb;
        mTotpClock = totpClock;
    }

    @Override
    public String getNextCode(Context context, String accountName) throws OtpSourceException {
        String secret = mAccountDb.getSecret(context, accountName);
        Mac mac = (secret == null) ? null : AccountDb.getSigningOracle(secret);
        if (mac == null) {
            throw new OtpSourceException("No valid secret for " + accountName);
        }
        // Seconds since the epoch divided by 30, so 59 s gives step 1 and 60 s gives step 2.
        long step = mTotpCounter.getValueAtTime(mTotpClock.currentTimeMillis() / 1000);
        // The step is signed as 8 big-endian bytes.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        // The low nibble of the last byte picks an offset from 0 to 15, and the 4 bytes read from
        // there always fit inside the 20-byte SHA1 hash.
        int offset = hash[hash.length - 1] & 0x0F;
        // Clearing the sign bit leaves a 31-bit value, so the remainder below is never negative.
        int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF;
        // %06d keeps leading zeros, so a remainder of 42 becomes "000042".
        return String.format(Locale.US, "%06d", binary % PIN_MODULO);
    }

    @Override
    public TotpCounter getTotpCounter() {
        return mTotpCounter;
    }

    @Override
    public TotpClock getTotpClock() {
        return mTotpClock;
    }
}
