/*
 * Tests the app lock. It covers the PIN or biometric check before the main screen and before the
 * lock settings, registering and changing the PIN, switching biometrics in the lock settings, and
 * the PIN keypad itself. PIN screens are started for a result, so the helpers build the requested
 * PinActivity from that intent, type digits on it, and hand its result code back to the screen
 * that asked. Biometric prompts are answered through Robolectric's biometric shadow, with the main
 * looper run so callbacks posted to the main thread take effect.
 */
package com.belrovel.airplaneotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.sharedpreferences.SPManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d.
     */
    private static final int[] DIGITS = {R.id.btnPin_0, R.id.btnPin_1, R.id.btnPin_2, R.id.btnPin_3, R.id.btnPin_4,
            R.id.btnPin_5, R.id.btnPin_6, R.id.btnPin_7, R.id.btnPin_8, R.id.btnPin_9};

    private final Application app = RuntimeEnvironment.getApplication();

    private static void type(PinActivity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps the chars '0' to '9' to the indexes 0 to 9.
            pin.findViewById(DIGITS[digit - '0']).performClick();
        }
        Screens.settle();
    }

    /**
     * Reads the four PIN slots as bracketed text, so an empty slot shows as [].
     */
    private static String slots(PinActivity pin) {
        int[] ids = {R.id.tvPinDraw_1, R.id.tvPinDraw_2, R.id.tvPinDraw_3, R.id.tvPinDraw_4};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append('[').append(((TextView) pin.findViewById(id)).getText()).append(']');
        }
        return shown.toString();
    }

    /** The PIN screen that the given one asked for, with the request code it was asked with. */
    private static PinActivity pinScreen(Activity from, int requestCode, int pinType) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The PIN mode travels in the static Common.pinType, which the asking screen sets before
        // the start.
        assertEquals(pinType, Common.pinType);
        // A start for a result also appears in the plain started list, so the same intent is
        // expected there.
        assertEquals(request.intent, shadowOf(from).getNextStartedActivity());
        return Robolectric.buildActivity(PinActivity.class, request.intent).setup().get();
    }

    private static void answer(Activity from, PinActivity pin) {
        // The result is delivered with no data, because only the code matters.
        shadowOf(from).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), null);
    }

    private static int selectedImage(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Stores PIN 1234 and the lock type, so the next guarded screen asks for that check.
     */
    private void lock(int lockType) {
        Common.setPin(app, "1234");
        SPManager.getInstance(app).setLockType(lockType);
    }

    @Test
    public void pinLockAsksPinBeforeMainAndCancelCloses() {
        lock(Common.LOCK_TYPE_PIN);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        PinActivity pin = pinScreen(intro, Common.REQUEST_CODE_CERT_PIN, Common.PIN_TYPE_CERTIFICATE);
        // The right PIN finishes the PIN screen. Once its result is back and a second has passed,
        // the main screen starts.
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        answer(intro, pin);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.next(intro, MainActivity.class);

        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        pin = pinScreen(intro, Common.REQUEST_CODE_CERT_PIN, Common.PIN_TYPE_CERTIFICATE);
        // Back on the PIN screen acts as a cancel: the intro finishes and starts nothing.
        pin.onBackPressed();
        answer(intro, pin);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(intro.isFinishing());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void biometricLockOpensMainOnSuccessAndClosesOnError() {
        lock(Common.LOCK_TYPE_FINGERPRINT_DEVICE);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A successful prompt session opens the main screen after the delay.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Screens.next(intro, MainActivity.class);

        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A biometric error closes the intro and toasts the message with the error code in
        // parentheses.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "Canceled");
        ShadowLooper.idleMainLooper();
        assertEquals("Canceled(5)", ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void settingsStoreAirplaneFlagAndGuardLockSettings() {
        // The flag is stored as true, so the switch starts checked, and one click turns both it
        // and the stored flag off.
        SPManager.getInstance(app).setIsAirplaneFlag(true);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.settle();
        SwitchButton airplane = setting.findViewById(R.id.sbtnSettingAirplaneMode);
        assertTrue(airplane.isChecked());
        airplane.performClick();
        assertFalse(SPManager.getInstance(app).getIsAirplaneFlag());

        // With no lock set, the lock settings open straight away.
        setting.findViewById(R.id.rlSettingLock).performClick();
        Screens.next(setting, SettingLockActivity.class);

        lock(Common.LOCK_TYPE_PIN);
        // With a PIN lock, the settings ask for the PIN first and start nothing else until it is
        // answered.
        setting.findViewById(R.id.rlSettingLock).performClick();
        PinActivity pin = pinScreen(setting, Common.REQUEST_CODE_CERT_PIN, Common.PIN_TYPE_CERTIFICATE);
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
        type(pin, "1234");
        answer(setting, pin);
        Screens.next(setting, SettingLockActivity.class);

        lock(Common.LOCK_TYPE_FINGERPRINT_DEVICE);
        // With the biometric lock, the prompt must succeed before the lock settings open.
        setting.findViewById(R.id.rlSettingLock).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        Screens.next(setting, SettingLockActivity.class);
    }

    @Test
    public void lockSettingsRegisterPinAndBiometrics() {
        SettingLockActivity lock = Robolectric.buildActivity(SettingLockActivity.class).setup().get();
        SPManager sp = SPManager.getInstance(app);
        View optional = lock.findViewById(R.id.llLockOptionalLayer);
        // With no lock, the extra options are hidden and "not used" is the selected row.
        assertEquals(View.GONE, optional.getVisibility());
        assertEquals(R.drawable.ic_setting_selected, selectedImage(lock, R.id.ivLockNotUsed));

        // Choosing PIN asks for a new PIN typed twice. On return the lock type becomes PIN, the
        // options show, and the selection moves.
        lock.findViewById(R.id.rlLockUsedPinLayer).performClick();
        PinActivity pin = pinScreen(lock, Common.REQUEST_CODE_SET_PIN, Common.PIN_TYPE_FIRST_REGISTER);
        type(pin, "2468");
        type(pin, "2468");
        answer(lock, pin);
        assertEquals(Common.LOCK_TYPE_PIN, sp.getLockType());
        assertTrue(Common.equalsPin(app, "2468"));
        assertEquals(View.VISIBLE, optional.getVisibility());
        assertEquals(R.drawable.ic_setting_selected, selectedImage(lock, R.id.ivLockUsedPin));
        assertEquals(R.drawable.ic_setting_none_selected, selectedImage(lock, R.id.ivLockNotUsed));

        SwitchButton biometric = lock.findViewById(R.id.sbtnLockUsedBiomatric);
        // Turning biometrics on shows a prompt. An error toasts, keeps the PIN lock, and unchecks
        // the switch.
        biometric.performClick();
        ShadowLooper.idleMainLooper();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Lockout");
        ShadowLooper.idleMainLooper();
        assertEquals("Lockout(7)", ShadowToast.getTextOfLatestToast());
        assertEquals(Common.LOCK_TYPE_PIN, sp.getLockType());
        assertFalse(biometric.isChecked());

        // Tapping the row around the switch also starts the prompt, and after success both the
        // lock type and the switch follow.
        lock.findViewById(R.id.llLockUsedBiomatricLayer).performClick();
        ShadowLooper.idleMainLooper();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        assertEquals(Common.LOCK_TYPE_FINGERPRINT_DEVICE, sp.getLockType());
        assertTrue(biometric.isChecked());
        // Turning biometrics off falls back to the PIN lock.
        biometric.performClick();
        assertEquals(Common.LOCK_TYPE_PIN, sp.getLockType());

        // Changing the PIN runs the register mode again, and the lock type stays PIN.
        lock.findViewById(R.id.rlLockChangePinLayer).performClick();
        pin = pinScreen(lock, Common.REQUEST_CODE_SET_PIN, Common.PIN_TYPE_FIRST_REGISTER);
        type(pin, "1357");
        type(pin, "1357");
        answer(lock, pin);
        assertTrue(Common.equalsPin(app, "1357"));
        assertEquals(Common.LOCK_TYPE_PIN, sp.getLockType());

        // "Not used" clears the lock and hides the options again.
        lock.findViewById(R.id.rlLockNotUsedLayer).performClick();
        assertEquals(Common.LOCK_TYPE_NONE, sp.getLockType());
        assertEquals(View.GONE, optional.getVisibility());
        assertEquals(R.drawable.ic_setting_selected, selectedImage(lock, R.id.ivLockNotUsed));
    }

    @Test
    public void keypadRegistersThenVerifiesPin() {
        // Register mode is set directly, as an asking screen would set it.
        Common.pinType = Common.PIN_TYPE_FIRST_REGISTER;
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        TextView desc = pin.findViewById(R.id.tvPinDesc);
        String dot = pin.getString(R.string.dot);
        assertEquals(pin.getString(R.string.pin_input_register_text), desc.getText().toString());

        type(pin, "12");
        // Earlier digits show as the dot string and the latest shows itself. After a delete, the
        // remaining digit stays a dot.
        assertEquals("[" + dot + "][2][][]", slots(pin));
        pin.findViewById(R.id.btnPin_del).performClick();
        assertEquals("[" + dot + "][][][]", slots(pin));
        // Clear empties every slot.
        pin.findViewById(R.id.btnPin_clear).performClick();
        assertEquals("[][][][]", slots(pin));

        // Four digits fill the entry and prompt for the PIN once more.
        type(pin, "1234");
        assertEquals(pin.getString(R.string.pin_input_one_more_text), desc.getText().toString());
        // A wrong confirmation toasts, empties the slots and starts registration over with the
        // plain entry text.
        type(pin, "1239");
        assertEquals(pin.getString(R.string.first_pin_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(pin.getString(R.string.pin_input_text), desc.getText().toString());
        assertEquals("[][][][]", slots(pin));
        // 1239 is then entered and confirmed, which finishes the screen with RESULT_OK.
        type(pin, "1239");
        assertFalse(pin.isFinishing());
        type(pin, "1239");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        // Certificate mode checks against the PIN just registered. Here 1234 toasts, clears and
        // stays open, while 1239 finishes the screen with RESULT_OK.
        Common.pinType = Common.PIN_TYPE_CERTIFICATE;
        pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(pin, "1234");
        assertEquals(pin.getString(R.string.pin_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("[][][][]", slots(pin));
        assertFalse(pin.isFinishing());
        type(pin, "1239");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }
}
