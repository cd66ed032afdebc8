/*
 * Shows one stored account, received as the "account" and "secret" intent extras, and lets the
 * user rename or delete it. onCreate finds the views, attaches listeners and then fills the name
 * label, since the later steps need the views found first. The change button switches the screen
 * into edit mode. Saving and a confirmed delete are handed to static methods on MainActivity, and
 * each of them closes the screen.
 */
package com.belrovel.airplaneotp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.totp.AccountDb;
import com.belrovel.airplaneotp.utils.L;

public class AccountManageActivity extends AppCompatActivity {

	private Context mContext;

	/**
	 * Never reassigned after onCreate, so delete and save both pass the name the screen opened
	 * with, whatever has been typed into the field.
	 */
	private String mOriginalAccount = null;
	/**
	 * Never shown on screen; it is only passed to saveSecret when the account is renamed.
	 */
	private String mSecret = null;

	private LinearLayout llAccountManageChangeLayer, llAccountManageSaveLayer;
	private TextView tvAccountManageAccount;
	private EditText etAccountManageAccountInput;
	private Button btnAccountManageChange, btnAccountManageDelete, btnAccountManageSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.w("========================== onCreate()");
		getSupportActionBar().setTitle(getString(R.string.activity_title_accountmanage));
		setContentView(R.layout.activity_account_manage);

		mContext = this;
		
		mOriginalAccount = getIntent().getStringExtra("account");
		mSecret = getIntent().getStringExtra("secret");

		onWidget();
		onClickListenerRegister();
		onValueSet();
	}

	private void onWidget() {
		llAccountManageChangeLayer = findViewById(R.id.llAccountManageChangeLayer);
		llAccountManageSaveLayer = findViewById(R.id.llAccountManageSaveLayer);
		// The screen starts in view mode, with the change layer shown and the save layer hidden;
		// the change click swaps both.
		llAccountManageChangeLayer.setVisibility(View.VISIBLE);
		llAccountManageSaveLayer.setVisibility(View.GONE);
		tvAccountManageAccount = findViewById(R.id.tvAccountManageAccount);
		etAccountManageAccountInput = findViewById(R.id.etAccountManageAccountInput);
		btnAccountManageChange = findViewById(R.id.btnAccountManageChange);
		btnAccountManageDelete = findViewById(R.id.btnAccountManageDelete);
		btnAccountManageSave = findViewById(R.id.btnAccountManageSave);
	}

	private void onClickListenerRegister() {
		btnAccountManageChange.setOnClickListener(mOnClickListener);
		btnAccountManageDelete.setOnClickListener(mOnClickListener);
		btnAccountManageSave.setOnClickListener(mOnClickListener);

		etAccountManageAccountInput.setOnEditorActionListener(mEditorActionListener);
	}

	private void onValueSet() {
		tvAccountManageAccount.setText(mOriginalAccount);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnAccountManageChange: {
					L.i("[onClick], btnAccountManageChange");
					// Edit mode hides the change layer and the name label and shows the save layer
					// and the input. It then focuses the field and opens the soft keyboard on it.
					llAccountManageChangeLayer.setVisibility(View.GONE);
					llAccountManageSaveLayer.setVisibility(View.VISIBLE);
					tvAccountManageAccount.setVisibility(View.GONE);
					etAccountManageAccountInput.setVisibility(View.VISIBLE);
					etAccountManageAccountInput.requestFocus();
					Common.showSoftkeyboard(mContext, etAccountManageAccountInput);
				}
				break;
				case R.id.btnAccountManageDelete: {
					L.i("[onClick], btnAccountManageDelete");
					deleteAccount();
				}
				break;
				case R.id.btnAccountManageSave:
				{
					L.i("[onClick], btnAccountManageSave");
					saveAccount();
				}
				break;
			}
		}
	};

	/**
	 * The keyboard's Done action saves just like the save button. Returning true consumes the
	 * action, and any other action falls through to the default handling.
	 */
	TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				saveAccount();
				return true;
			}
			return false;
		}
	};

	private void deleteAccount() {
		L.i("deleteAccount()");
		// Deletion waits for OK in a confirmation dialog; the cancel button has no listener, so it
		// only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.delete_account_desc))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.deleteAccount(AccountManageActivity.this, mOriginalAccount);
				finish();
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	private void saveAccount() {
		L.i("saveAccount()");
		// An empty name is refused first, then a name that already exists; in both cases a toast
		// is shown and the screen stays open.
		String account = etAccountManageAccountInput.getText().toString();
		if (account.isEmpty()) {
			L.e(getString(R.string.enter_key_empty_account));
			Toast.makeText(mContext, getString(R.string.enter_key_empty_account), Toast.LENGTH_SHORT).show();
			return;
		}

		if (MainActivity.isExistAccount(AccountManageActivity.this, account)) {
			L.e(getString(R.string.enter_key_duplicate_account));
			Toast.makeText(mContext, getString(R.string.enter_key_duplicate_account), Toast.LENGTH_SHORT).show();
		} else {
			// A rename saves the unchanged secret under the new name, passing the old name as the
			// fourth argument along with type TOTP and the default counter. Only this path closes
			// the screen.
			MainActivity.saveSecret(AccountManageActivity.this, account, mSecret, mOriginalAccount, AccountDb.OtpType.TOTP, AccountDb.DEFAULT_HOTP_COUNTER);
			finish();
		}
	}
}
