/*
 * Checks that, with no lock set, the intro screen starts the main screen and finishes itself once
 * the main looper has run one second ahead.
 */
package com.belrovel.airplaneotp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void noLockOpensMainAfterDelay() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Screens.next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
    }
}
