/*
 * Drives the account screens under Robolectric. The tests add accounts from a scanned otpauth URI
 * or a typed key, check that bad or duplicate input is refused, and rename and delete a row from
 * the list. Each test starts from the main screen or builds the screen it needs directly, acts
 * through the views, then checks the account store reached through DependencyInjector and the
 * latest toast. Scanner results are fed in by hand, so the scan path runs without a camera.
 */
package com.belrovel.airplaneotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovel.airplaneotp.totp.DependencyInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Collects the stored names in the store's list order, which the main list is compared
     * against.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        DependencyInjector.getAccountDb().getNames(names);
        return names;
    }

    /** Opens the add screen with the main screen's add button. */
    private static AddOtherAccountActivity openAdd(MainActivity main) {
        // The add screen opens from the main screen's floating button.
        main.findViewById(R.id.fab).performClick();
        return Screens.next(main, AddOtherAccountActivity.class).get();
    }

    /** Opens the scanner from the add screen and answers it as the scanner would. */
    private static AddOtherAccountActivity scan(AddOtherAccountActivity add, int resultCode, String text) {
        // Tapping the scan row starts the scanner for a result. The test answers it with the given
        // code and an Intent carrying the text under SCAN_RESULT. When text is null it answers
        // with no data, as a cancelled scan does.
        add.findViewById(R.id.rlAddAccountScanQR).performClick();
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        // Only the intent's action is checked, so any activity answering that scan action would
        // serve.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(add).receiveResult(scanner, resultCode, text == null ? null : new Intent().putExtra("SCAN_RESULT", text));
        return add;
    }

    @Test
    public void scannedQrCodeIsSavedAndListed() throws IOException {
        ActivityController<MainActivity> controller = Screens.startMain();
        AddOtherAccountActivity add = openAdd(controller.get());

        // The path name and the issuer combine into the stored name "Mail(bob)", and the secret is
        // stored as given.
        scan(add, Activity.RESULT_OK, "otpauth://totp/bob?secret=" + Screens.KEY_B + "&issuer=Mail");
        // A good scan finishes the add screen at once.
        assertTrue(add.isFinishing());
        assertEquals(Screens.KEY_B, DependencyInjector.getAccountDb().getSecret(add, "Mail(bob)"));
        // No file in the files directory, where the file log writes, may contain the secret after
        // the save.
        for (File log : add.getFilesDir().listFiles()) {
            assertFalse(log.getName(), new String(Files.readAllBytes(log.toPath())).contains(Screens.KEY_B));
        }

        // Back on the main screen, the new account is the first row.
        Screens.assertListed(Screens.back(controller), 0, "Mail(bob)");
    }

    @Test
    public void badScansEndWithTheirToastAndStoreNothing() {
        // Mail(bob) is preloaded with KEY_A, so the last valid scan below collides with it.
        Screens.startMain("Mail(bob)", Screens.KEY_A);
        // The add screen is built directly, since only its handling of scanner results is under
        // test.
        AddOtherAccountActivity add = Robolectric.buildActivity(AddOtherAccountActivity.class).setup().get();
        // A cancelled scan toasts and leaves the screen open for another try.
        scan(add, Activity.RESULT_CANCELED, null);
        assertEquals(add.getString(R.string.canceled_scan_barcode), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Each string fails a different check: it is not an otpauth URI, it is the HOTP type, its
        // name is empty, its secret is missing, or its secret has a character outside the Base32
        // alphabet.
        String[] invalid = {
                "hello",
                "otpauth://hotp/bob?secret=" + Screens.KEY_B,
                "otpauth://totp/?secret=" + Screens.KEY_B,
                "otpauth://totp/bob?issuer=Mail",
                "otpauth://totp/bob?secret=NOT-BASE32",
        };
        for (String text : invalid) {
            // Each string gets a fresh screen, because every invalid scan finishes the screen it
            // reached.
            add = scan(Robolectric.buildActivity(AddOtherAccountActivity.class).setup().get(), Activity.RESULT_OK, text);
            // The scanned text is the assertion message, so a failure names the input that got
            // through.
            assertEquals(text, add.getString(R.string.invalid_qr_data), ShadowToast.getTextOfLatestToast());
            assertTrue(add.isFinishing());
        }

        // A valid scan under a name already stored is refused. The stored secret stays KEY_A and
        // the store still holds one account.
        add = scan(Robolectric.buildActivity(AddOtherAccountActivity.class).setup().get(), Activity.RESULT_OK,
                "otpauth://totp/bob?secret=" + Screens.KEY_B + "&issuer=Mail");
        assertEquals(add.getString(R.string.enter_key_duplicate_account), ShadowToast.getTextOfLatestToast());
        assertEquals(Screens.KEY_A, DependencyInjector.getAccountDb().getSecret(add, "Mail(bob)"));
        assertEquals(1, names().size());
    }

    @Test
    public void typedKeyIsMappedSavedAndListed() {
        ActivityController<MainActivity> controller = Screens.startMain();
        AddOtherAccountActivity add = openAdd(controller.get());
        // Choosing manual entry closes the add screen and opens the key form in its place.
        add.findViewById(R.id.rlAddAccountManually).performClick();
        assertTrue(add.isFinishing());
        EnterKeyActivity enter = Screens.next(add, EnterKeyActivity.class).get();

        ((EditText) enter.findViewById(R.id.etEnterkeyAccount)).setText("carol");
        ((EditText) enter.findViewById(R.id.etEnterkeySecret)).setText("AB10AB10AB10AB10");
        enter.findViewById(R.id.btnEnterkeyAddAccount).performClick();
        assertTrue(enter.isFinishing());
        assertEquals("ABIOABIOABIOABIO", DependencyInjector.getAccountDb().getSecret(enter, "carol"));

        Screens.assertListed(Screens.back(controller), 0, "carol");
    }

    @Test
    public void typedKeyErrorsAndRefusedNames() {
        // "carol" is preloaded, so the second add click below hits the duplicate-name rule.
        Screens.startMain("carol", Screens.KEY_A);
        EnterKeyActivity enter = Robolectric.buildActivity(EnterKeyActivity.class).setup().get();
        EditText account = enter.findViewById(R.id.etEnterkeyAccount);
        EditText secret = enter.findViewById(R.id.etEnterkeySecret);
        TextView error = enter.findViewById(R.id.tvEnterkeyError);

        // The error line follows the secret text as it changes, with no click. The digit 8 is
        // outside the alphabet, four characters are too short, and KEY_B clears the error.
        secret.setText("ABC8");
        assertEquals(enter.getString(R.string.enter_key_illegal_char), error.getText().toString());
        secret.setText("ABCD");
        assertEquals(enter.getString(R.string.enter_key_too_short), error.getText().toString());
        secret.setText(Screens.KEY_B);
        assertEquals("", error.getText().toString());

        // With the account field still empty, the click toasts and saves nothing.
        enter.findViewById(R.id.btnEnterkeyAddAccount).performClick();
        assertEquals(enter.getString(R.string.enter_key_empty_account), ShadowToast.getTextOfLatestToast());
        account.setText("carol");
        enter.findViewById(R.id.btnEnterkeyAddAccount).performClick();
        assertEquals(enter.getString(R.string.enter_key_duplicate_account), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the form open and leaves carol's stored secret untouched.
        assertFalse(enter.isFinishing());
        assertEquals(Screens.KEY_A, DependencyInjector.getAccountDb().getSecret(enter, "carol"));
    }

    @Test
    public void rowIsRenamedKeepingItsCodeThenDeleted() {
        ActivityController<MainActivity> controller = Screens.startMain("alice", Screens.KEY_A, "bob", Screens.KEY_B);
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.user_list);
        // Tapping the first row, alice, opens that account's manage screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AccountManageActivity manage = Screens.next(main, AccountManageActivity.class).get();
        assertEquals("alice", ((TextView) manage.findViewById(R.id.tvAccountManageAccount)).getText().toString());

        // Change swaps the name label for an edit field.
        manage.findViewById(R.id.btnAccountManageChange).performClick();
        EditText input = manage.findViewById(R.id.etAccountManageAccountInput);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.GONE, manage.findViewById(R.id.tvAccountManageAccount).getVisibility());
        // Saving before anything is typed gives the empty-name toast.
        manage.findViewById(R.id.btnAccountManageSave).performClick();
        assertEquals(manage.getString(R.string.enter_key_empty_account), ShadowToast.getTextOfLatestToast());
        // bob already exists, so this save is refused and the screen stays open.
        input.setText("bob");
        manage.findViewById(R.id.btnAccountManageSave).performClick();
        assertEquals(manage.getString(R.string.enter_key_duplicate_account), ShadowToast.getTextOfLatestToast());
        assertFalse(manage.isFinishing());
        input.setText("alice2");
        // The keyboard's Done action saves like the Save button and finishes the screen.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(manage.isFinishing());

        // The renamed row keeps position 0 and alice's secret, because the store rewrites the row
        // in place.
        main = Screens.assertListed(Screens.back(controller), 0, "alice2");
        assertEquals(Screens.KEY_A, DependencyInjector.getAccountDb().getSecret(main, "alice2"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        manage = Screens.next(main, AccountManageActivity.class).get();
        manage.findViewById(R.id.btnAccountManageDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels, so alice2 is still stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertTrue(names().contains("alice2"));
        manage.findViewById(R.id.btnAccountManageDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The positive button deletes, toasts, and closes the manage screen.
        assertEquals(manage.getString(R.string.delete_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(manage.isFinishing());

        // Only bob is left, now in the first row, and the list holds one row.
        main = Screens.assertListed(Screens.back(controller), 0, "bob");
        assertEquals(1, ((ListView) main.findViewById(R.id.user_list)).getCount());
    }
}
