/*
 * Tests the one-time-code core without any screen. OtpProvider reads an account's secret from
 * AccountDb and the time from a TotpClock, so the FixedClock subclass lets each test set exact
 * times. The tests cover RFC 6238 SHA-1 vectors, RFC 4648 Base32 decoding, renaming and deleting
 * accounts in AccountDb, and TotpCountdownTask reporting the time left in each 30-second step on
 * the main looper.
 */
package com.belrovel.airplaneotp.totp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TotpTest {

    /** RFC 6238's SHA-1 secret, "12345678901234567890", in Base32. */
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns whatever millis holds, so a test moves time just by assigning the field; it starts
     * at zero.
     */
    private static class FixedClock extends TotpClock {
        long millis;

        @Override
        public long currentTimeMillis() {
            return millis;
        }
    }

    @Test
    public void codesFollowRfc6238Sha1Vectors() throws Exception {
        AccountDb db = new AccountDb(context);
        db.update(context, "rfc", RFC_SECRET, "rfc", AccountDb.OtpType.TOTP, AccountDb.DEFAULT_HOTP_COUNTER);
        FixedClock clock = new FixedClock();
        OtpProvider provider = new OtpProvider(db, clock);

        // Times are in seconds and are multiplied by 1000 below because the clock reports
        // milliseconds. With 30-second steps, 59 s lies in step 1 and 1234567890 s in step
        // 41152263.
        long[] times = {59L, 1111111109L, 1234567890L, 20000000000L};
        // Codes keep leading zeros, so every code stays six characters long.
        String[] codes = {"287082", "081804", "005924", "353130"};
        for (int i = 0; i < times.length; i++) {
            clock.millis = times[i] * 1000;
            assertEquals(codes[i], provider.getNextCode(context, "rfc"));
        }
        // A name with no stored account makes getNextCode throw rather than return a code.
        assertThrows(OtpSourceException.class, () -> provider.getNextCode(context, "nobody"));
    }

    @Test
    public void base32DecodesRfc4648AndRefusesOtherCharacters() throws Exception {
        // Five bytes are 40 bits, which fill exactly eight Base32 characters without padding. The
        // next line shows that lowercase input and trailing '=' padding are also accepted.
        assertArrayEquals("fooba".getBytes(StandardCharsets.US_ASCII), Base32String.decode("MZXW6YTB"));
        assertArrayEquals("foobar".getBytes(StandardCharsets.US_ASCII), Base32String.decode("mzxw6ytboi======"));
        // '0' and '1' are outside the RFC 4648 alphabet, so decoding fails.
        assertThrows(Base32String.DecodingException.class, () -> Base32String.decode("MZXW6YTB01"));
        // An undecodable key, and an empty one, yield no signing oracle instead of throwing.
        assertNull(AccountDb.getSigningOracle("MZXW6YTB01"));
        assertNull(AccountDb.getSigningOracle(""));
    }

    @Test
    public void renameKeepsSecretAndPlace() {
        AccountDb db = new AccountDb(context);
        db.update(context, "alice", "AAAAAAAAAAAAAAAA", "alice", AccountDb.OtpType.TOTP, 0);
        db.update(context, "bob", "BBBBBBBBBBBBBBBB", "bob", AccountDb.OtpType.TOTP, 0);
        // The fourth argument names the entry being replaced, so this renames alice to carol
        // rather than adding a third account.
        db.update(context, "carol", "AAAAAAAAAAAAAAAA", "alice", AccountDb.OtpType.TOTP, 0);

        List<String> names = new ArrayList<>();
        db.getNames(names);
        // The renamed entry keeps alice's first place in the list.
        assertEquals(Arrays.asList("carol", "bob"), names);
        assertEquals("AAAAAAAAAAAAAAAA", db.getSecret(context, "carol"));
        assertFalse(db.nameExists("alice"));
        assertEquals(AccountDb.OtpType.TOTP, db.getType("carol"));

        db.delete("carol");
        assertFalse(db.nameExists("carol"));
        assertTrue(db.nameExists("bob"));
    }

    @Test
    public void countdownReportsRemainingTimeAndEachNewStep() {
        FixedClock clock = new FixedClock();
        // 3 000 010 000 ms is 10 s into step 100000, which began at 3 000 000 s, so 20 000 ms
        // remain.
        clock.millis = 3_000_010_000L;
        // Each idleMainLooper call below runs the looper for 100 ms, matching the last argument.
        TotpCountdownTask task = new TotpCountdownTask(new TotpCounter(30), clock, 100);
        final long[] seen = {0, -1};
        task.setListener(new TotpCountdownTask.Listener() {
            @Override
            public void onTotpCountdown(long millisRemaining) {
                seen[1] = millisRemaining;
            }

            @Override
            public void onTotpCounterValueChanged() {
                seen[0]++;
            }
        });

        // Starting notifies the listener at once: one step change and 20 000 ms left.
        task.startAndNotifyListener();
        assertEquals(1, seen[0]);
        assertEquals(20_000, seen[1]);

        // 25 s into the same step, so 5 000 ms remain and no new step is reported.
        clock.millis += 15_000;
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, seen[0]);
        assertEquals(5_000, seen[1]);

        // Exactly 30 s in, step 100001 begins, so the step count rises to two and a full 30 000 ms
        // remain.
        clock.millis += 5_000;
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, seen[0]);
        assertEquals(30_000, seen[1]);

        // After stop, even a whole step passing brings no further callback.
        task.stop();
        clock.millis += 30_000;
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, seen[0]);
    }
}
