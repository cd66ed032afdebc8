/*
 * Drives the main screen under Robolectric. Each test stores accounts through Screens.startMain,
 * which starts the intro activity, saves the name/key pairs and builds the main activity that
 * intro launched. Rows are read through Screens.row, which first drains posted work. Airplane
 * behaviour depends on two settings shared across calls: the simulated airplane setting in
 * ShadowSettings and the airplane flag kept by SPManager. After a setting changes, an
 * ACTION_AIRPLANE_MODE_CHANGED broadcast precedes the next row check.
 */
package com.belrovel.airplaneotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovel.airplaneotp.sharedpreferences.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns a row child's text as a plain string; the cast throws ClassCastException if the id
     * names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryAccountWithItsCode() {
        MainActivity main = Screens.startMain("alice", Screens.KEY_A, "bob", Screens.KEY_B).get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.user_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llMainRegisterLayer).getVisibility());
        // Two name/key pairs were passed in, so the list must hold exactly two rows.
        assertEquals(2, ((ListView) main.findViewById(R.id.user_list)).getCount());
        Screens.assertListed(main, 0, "alice");
        Screens.assertListed(main, 1, "bob");
        assertEquals(View.VISIBLE, Screens.row(main, 0).findViewById(R.id.countdown_icon).getVisibility());
    }

    @Test
    public void accountWhoseKeyMakesNoCodeIsListedWithoutOne() {
        // The second key is passed as given; the test expects that row to keep its name but show
        // the empty_pin placeholder, while the first row still shows a code.
        MainActivity main = Screens.startMain("alice", Screens.KEY_A, "carol", "1").get();

        Screens.assertListed(main, 0, "alice");
        View row = Screens.row(main, 1);
        assertEquals("carol", text(row, R.id.current_user));
        assertEquals(main.getString(R.string.empty_pin), text(row, R.id.pin_value));
    }

    @Test
    public void withoutAccountsShowsRegisterLayerAndMenus() {
        MainActivity main = Screens.startMain().get();

        assertEquals(View.GONE, main.findViewById(R.id.user_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMainRegisterLayer).getVisibility());
        // Each click or menu selection records one started intent, and Screens.next takes the next
        // recorded one and checks its target class. Every action therefore needs its own next
        // call, or later checks would read an earlier intent.
        main.findViewById(R.id.btnMainRegisterOtp).performClick();
        Screens.next(main, AddOtherAccountActivity.class);
        main.findViewById(R.id.fab).performClick();
        Screens.next(main, AddOtherAccountActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_info);
        Screens.next(main, InfoActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_add_account);
        Screens.next(main, AddOtherAccountActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Screens.next(main, SettingActivity.class);
    }

    @Test
    public void airplaneFlagBlanksCodesUntilAirplaneModeTurnsOn() {
        // Both settings are fixed before startMain so the screen's first rows already reflect
        // them: the flag is on while airplane mode is off.
        ShadowSettings.setAirplaneMode(false);
        SPManager.getInstance(RuntimeEnvironment.getApplication()).setIsAirplaneFlag(true);
        MainActivity main = Screens.startMain("alice", Screens.KEY_A).get();
        TextView banner = main.findViewById(R.id.tvMainAirplaneDesc);

        View row = Screens.row(main, 0);
        assertEquals(main.getString(R.string.empty_pin), text(row, R.id.pin_value));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llLayerPinDisabled).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.llLayerPinEnabled).getVisibility());
        assertEquals(main.getString(R.string.required_airplane_setting), banner.getText().toString());

        ShadowSettings.setAirplaneMode(true);
        // The broadcast follows the setting change, and the row is looked up again through
        // Screens.row, which settles posted work before returning a child.
        main.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        row = Screens.row(main, 0);
        // A shown code is six digits split by one space, for example "287 082".
        assertTrue(text(row, R.id.pin_value).matches("\\d{3} \\d{3}"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llLayerPinEnabled).getVisibility());
        assertEquals(main.getString(R.string.airplane_gernerate_otp), banner.getText().toString());
    }

    @Test
    public void rowAnnouncesCodeDigitByDigitThenName() {
        MainActivity main = Screens.startMain("alice", Screens.KEY_A).get();
        View row = Screens.row(main, 0);
        String pin = text(row, R.id.pin_value);

        AccessibilityEvent event = AccessibilityEvent.obtain();
        row.findViewById(R.id.viewUserRow).dispatchPopulateAccessibilityEvent(event);
        // Every character of the shown pin, its middle space included, gets a trailing space. So
        // "287 082" becomes "2 8 7   0 8 2 ", and appending " alice" leaves two spaces before the
        // name.
        String spoken = pin.replaceAll("(.)", "$1 ") + " alice";
        assertEquals(spoken, event.getText().get(0).toString());

        // With the flag on and airplane mode off, the code is hidden again, so the row must
        // announce the counter_pin text before the name.
        SPManager.getInstance(main).setIsAirplaneFlag(true);
        ShadowSettings.setAirplaneMode(false);
        main.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        event = AccessibilityEvent.obtain();
        Screens.row(main, 0).findViewById(R.id.viewUserRow).dispatchPopulateAccessibilityEvent(event);
        assertEquals(main.getString(R.string.counter_pin) + " alice", event.getText().get(0).toString());
    }
}
