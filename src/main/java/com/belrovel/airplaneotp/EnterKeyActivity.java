/*
 * Lets the user type an account name and a secret key and saves them as a TOTP account. The key is
 * checked again after every edit, and the error label shows an illegal-character or too-short
 * message, or is cleared. Adding, from the button or the keyboard's Done action, checks that the
 * name is not empty and not a duplicate, then checks the key again. It saves and closes the screen
 * only when all of these pass.
 */
package com.belrovel.airplaneotp;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.totp.AccountDb;
import com.belrovel.airplaneotp.totp.Base32String;
import com.belrovel.airplaneotp.utils.L;

public class EnterKeyActivity extends AppCompatActivity implements TextWatcher {

	private Context mContext;

	private EditText etEnterkeyAccount, etEnterkeySecret;
	private TextView tvEnterkeyError;
	private Button btnEnterkeyCancel, btnEnterkeyAddAccount;

	// Minimum secret key length (80 bits)
	private static final int MIN_KEY_BYTES = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.w("========================== onCreate()");
		getSupportActionBar().setTitle(getString(R.string.activity_title_enterkey));
		setContentView(R.layout.activity_enter_key);

		mContext = this;

		onWidget();
		onClickListenerRegister();
		onValueSet();
	}

	private void onWidget() {
		etEnterkeyAccount = findViewById(R.id.etEnterkeyAccount);
		etEnterkeySecret = findViewById(R.id.etEnterkeySecret);
		tvEnterkeyError = findViewById(R.id.tvEnterkeyError);
		// The error label starts empty and is filled by afterTextChanged as the key is edited.
		setError("");

		btnEnterkeyCancel = findViewById(R.id.btnEnterkeyCancel);
		btnEnterkeyAddAccount = findViewById(R.id.btnEnterkeyAddAccount);
	}

	private void onClickListenerRegister() {
		// The activity itself is the TextWatcher, and only afterTextChanged does any work.
		etEnterkeySecret.addTextChangedListener(this);
		etEnterkeySecret.setOnEditorActionListener(mEditorActionListener);

		btnEnterkeyCancel.setOnClickListener(mOnClickListener);
		btnEnterkeyAddAccount.setOnClickListener(mOnClickListener);
	}

	private void onValueSet() {
		// Focuses the name field and opens the soft keyboard on it when the screen starts.
		etEnterkeyAccount.requestFocus();
		Common.showSoftkeyboard(mContext, etEnterkeyAccount);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnEnterkeyCancel: {
					L.i("[onClick], btnEnterkeyCancel");
					finish();
				}
				break;
				case R.id.btnEnterkeyAddAccount: {
					L.i("[onClick], btnEnterkeyAddAccount");
					onAddAccount();
				}
				break;
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable e) {
		validateKeyAndUpdateStatus(false);
	}

	TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onAddAccount();
				return true;
			}
			return false;
		}
	};

	/**
	 * Both validation and saving read the key through this method, so the stored value is the
	 * mapped text; for example, "AB10" becomes "ABIO".
	 */
	private String getEnteredKey() {
		String secret = etEnterkeySecret.getText().toString();

		// Digits 1 and 0 are not Base32 characters; map them to the look-alike letters I and O
		secret = secret.replace('1', 'I');
		secret = secret.replace('0', 'O');

	    return secret;
	}
	
	private void setError(String msg) {
        tvEnterkeyError.setText(msg);
	}
	
	/**
	 * Returns true only when the mapped key decodes and holds at least MIN_KEY_BYTES bytes. In
	 * Base32 each character carries 5 bits, so 16 characters give 80 bits, or 10 bytes, and pass.
	 * Fifteen characters give 75 bits, only 9 whole bytes, and show the too-short message.
	 */
	private boolean validateKeyAndUpdateStatus(boolean exitOnSuccess) {
		String enteredKey = getEnteredKey();
		byte[] decoded;
		try {
			decoded = Base32String.decode(enteredKey);
		} catch (Base32String.DecodingException e) {
			setError(getString(R.string.enter_key_illegal_char));
			return false;
		}

		if (decoded.length < MIN_KEY_BYTES) {
			 setError(getString(R.string.enter_key_too_short));
			 return false;
		} else {
			setError("");
			return true;
		}
	}

	private void onAddAccount() {
		String account = etEnterkeyAccount.getText().toString();
		if (account.isEmpty()) {
			L.e(getString(R.string.enter_key_empty_account));
			Toast.makeText(mContext, getString(R.string.enter_key_empty_account), Toast.LENGTH_SHORT).show();
			return;
		}

		// The name is checked before the key. The key check also refreshes the error label, so a
		// failing key leaves the screen open with that message.
		if (MainActivity.isExistAccount(EnterKeyActivity.this, account)) {
			L.e(getString(R.string.enter_key_duplicate_account));
			Toast.makeText(mContext, getString(R.string.enter_key_duplicate_account), Toast.LENGTH_SHORT).show();
		} else {
			if (validateKeyAndUpdateStatus(true)) {
				MainActivity.saveSecret(EnterKeyActivity.this, etEnterkeyAccount.getText().toString(), getEnteredKey(), null, AccountDb.OtpType.TOTP, AccountDb.DEFAULT_HOTP_COUNTER);
				finish();
			}
		}
	}
}
