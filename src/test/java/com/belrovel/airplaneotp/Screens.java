package com.belrovel.airplaneotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovel.airplaneotp.totp.AccountDb;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Moves through the app's screens as Android would start them. */
final class Screens {

    static final String KEY_A = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    static final String KEY_B = "JBSWY3DPEHPK3PXPJBSWY3DP";

    private Screens() {
    }

    /** Starts the app from its launcher activity, stores the given name/key pairs, and opens the main screen. */
    static ActivityController<MainActivity> startMain(String... namesAndKeys) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Arguments come in name/key pairs. An odd count reads past the end and throws.
        for (int i = 0; i < namesAndKeys.length; i += 2) {
            MainActivity.saveSecret(intro, namesAndKeys[i], namesAndKeys[i + 1], null, AccountDb.OtpType.TOTP,
                    AccountDb.DEFAULT_HOTP_COUNTER);
        }
        // Advances the main looper a second so the intro screen's posted work runs and starts the
        // next activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return next(intro, MainActivity.class);
    }

    /** Checks that the main screen lists the account at the position with a six-digit code. */
    static MainActivity assertListed(MainActivity main, int position, String name) {
        View row = row(main, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.current_user)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.pin_value)).getText().toString().matches("\\d{3} \\d{3}"));
        return main;
    }

    /** The main screen's row at the position, once the posted work has shown it. */
    static View row(MainActivity main, int position) {
        // Row views are only as current as the last pass of posted work, hence settle() first.
        ListView list = main.findViewById(R.id.user_list);
        settle();
        // getChildAt indexes only the rows laid out on screen, so this returns null for positions
        // not shown.
        return list.getChildAt(position);
    }

    /** Builds the activity that the given one started last, checking its class. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // This consumes the intent; a second call returns the activity started before it. It is
        // null if nothing was started, and then the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Brings a screen back to the front, as when the screen above it closes. */
    static <T extends Activity> T back(ActivityController<T> controller) {
        // This is the lifecycle order a covered activity goes through when it returns to the
        // front.
        controller.pause().stop().restart().resume();
        settle();
        return controller.get();
    }

    /** Lets work posted from other threads (Common.invokeLater, Common.snoozeExec) reach the main thread. */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Work from background threads can arrive after one idle check. Three idle checks in a
        // row, 50 ms apart, are required, and any pending work resets the count.
        for (int quiet = 0; quiet < 3; ) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (looper.isIdle()) {
                quiet++;
            } else {
                quiet = 0;
                looper.idle();
            }
        }
    }
}
