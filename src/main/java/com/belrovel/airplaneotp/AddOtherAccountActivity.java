/*
 * Lets the user add an account either by typing it in, which hands off to EnterKeyActivity, or by
 * scanning a QR code with the ZXing IntentIntegrator. The scan comes back in onActivityResult,
 * which accepts only an otpauth URI that has an authority. parseSecret then checks the type, the
 * user path, the issuer and the secret before saving through MainActivity. An accepted or rejected
 * scan closes this screen, with a toast for invalid data or a duplicate name. A cancelled scan
 * only shows a toast.
 */
package com.belrovel.airplaneotp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovel.airplaneotp.totp.AccountDb;
import com.belrovel.airplaneotp.utils.L;
import com.google.zxing.integration.android.IntentIntegrator;

public class AddOtherAccountActivity extends AppCompatActivity {

	private Context mContext;
	private IntentIntegrator mQRIntegrator = null;

	private RelativeLayout rlAddAccountScanQR, rlAddAccountManually;

	/**
	 * This is the only authority accepted, so a scanned code of any other OTP type is rejected as
	 * invalid.
	 */
	private static final String TOTP = "totp";

	/** URI prefix for TOTP/HOTP mobile phone two-factor authentication */
	private static final String OTP_SCHEME = "otpauth";

	/** URI parameter for the secret value for mobile phone two-factor authentication */
	private static final String SECRET_PARAM = "secret";

	/** URI parameter for the issuer value for mobile phone two-factor authentication */
	private static final String ISSUER_PARAM = "issuer";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		L.w("========================== onCreate()");
		getSupportActionBar().setTitle(getString(R.string.activity_title_addotheraccount));
		setContentView(R.layout.activity_add_other_account);

		mContext = this;

		onWidget();
		onClickListenerRegister();
	}

	private void onWidget() {
		rlAddAccountScanQR = findViewById(R.id.rlAddAccountScanQR);
		rlAddAccountManually = findViewById(R.id.rlAddAccountManually);
	}

	private void onClickListenerRegister() {
		rlAddAccountScanQR.setOnClickListener(mOnClickListener);
		rlAddAccountManually.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rlAddAccountManually: {
					L.i("[onClick], rlAddAccountManually");
					onStartManually();
					
				}
				break;
				case R.id.rlAddAccountScanQR: {
					L.i("[onClick], rlAddAccountScanQR");
					onStartScanQR();
				}
				break;
			}
		}
	};

	private void onStartManually() {
		L.i("onStartManually()");
		Intent intent = new Intent(mContext, EnterKeyActivity.class);
		startActivity(intent);
		// Finishing removes this chooser from the back stack, so leaving the key entry screen does
		// not return here.
		finish();
	}

	private void onStartScanQR() {
		L.i("onStartScanQR()");
		// Configures and launches the scanner, with the beep and the saved barcode image turned
		// off and rotation allowed. Its result arrives in onActivityResult under
		// IntentIntegrator.REQUEST_CODE.
		mQRIntegrator = new IntentIntegrator(this);
        mQRIntegrator.setPrompt(getString(R.string.activity_title_qr));
        mQRIntegrator.setCameraId(0);
        mQRIntegrator.setBeepEnabled(false);
        mQRIntegrator.setBarcodeImageEnabled(false);
        mQRIntegrator.setOrientationLocked(false);
        mQRIntegrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		L.d("onActivityResult() >>> requestCode : " + requestCode + ", resultCode : " + resultCode);
		if(requestCode == IntentIntegrator.REQUEST_CODE) {

			if (resultCode == RESULT_CANCELED) {
				L.e(getString(R.string.canceled_scan_barcode));
				Toast.makeText(mContext, getString(R.string.canceled_scan_barcode), Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_OK) {
				String contents = null;
				Uri uri = null;

				if (intent != null) {
					// The scanned text comes from the "SCAN_RESULT" extra. A null intent or a
					// missing extra leaves uri null, which falls to the invalid branch.
					contents = intent.getStringExtra("SCAN_RESULT");
				}
				
				if (contents != null) {
					uri = Uri.parse(contents);
				}

				if (uri != null && OTP_SCHEME.equals(uri.getScheme()) && uri.getAuthority() != null) {
					parseSecret(uri);
				} else {
					L.d("Invalid QR Data");
					if (uri == null) {
						L.e("uri is null");
					}
					super.onActivityResult(requestCode, resultCode, intent);
					invalidQRMsgAndFinish();
				}
			}
		}
	}

	private void parseSecret(Uri uri) {
		L.i("parseSecret()");

		// The scheme is checked again in lower case. Each rejection below shows the invalid-QR
		// toast, closes the screen and returns without saving.
		String scheme = uri.getScheme().toLowerCase();
		String path = uri.getPath();
		String authority = uri.getAuthority();

		if (!OTP_SCHEME.equals(scheme)) {
			L.e("Invalid or missing scheme in uri");
			invalidQRMsgAndFinish();
			return;
		}

		AccountDb.OtpType type;

		if (TOTP.equals(authority)) {
			type = AccountDb.OtpType.TOTP;
		} else {
			L.e("Invalid or missing authority in uri");
			invalidQRMsgAndFinish();
			return;
		}

		// The default HOTP counter is passed even for TOTP, the same value the manual entry and
		// rename screens pass.
		Integer counter = AccountDb.DEFAULT_HOTP_COUNTER;

		String user = validateAndGetUserInPath(path);
		if (user == null) {
			L.e("Missing user id in uri");
			invalidQRMsgAndFinish();
			return;
		}

		// Optional "issuer" parameter is combined with the user id into the account name
		String issuer = uri.getQueryParameter(ISSUER_PARAM);
		// For example, issuer "Example" and user "alice" give "Example(alice)", while a missing or
		// empty issuer leaves just "alice".
		String account = (issuer != null && issuer.length() != 0) ? issuer + "(" + user + ")" : user;

		String secret = uri.getQueryParameter(SECRET_PARAM);
		if (secret == null || secret.length() == 0) {
			L.e("Secret key not found in URI");
			invalidQRMsgAndFinish();
			return;
		} else if (AccountDb.getSigningOracle(secret) == null) {
			L.e("Invalid secret key");
			invalidQRMsgAndFinish();
			return;
		}
		L.e("user : " + account + ", issuer : " + issuer);
		// A duplicate name only shows a toast, and the screen closes below in either case.
		if (MainActivity.isExistAccount(AddOtherAccountActivity.this, account)) {
			L.e(getString(R.string.enter_key_duplicate_account));
			Toast.makeText(mContext, getString(R.string.enter_key_duplicate_account), Toast.LENGTH_SHORT).show();
		} else {
			// The fourth argument is null here, where the rename screen passes the previous name.
			MainActivity.saveSecret(AddOtherAccountActivity.this, account, secret, null, type, counter);
		}

		finish();
	}

	/**
	 * Validates the URI path, which should contain only a user ID.
	 *
	 * @return the user ID if the path is valid, {@code null} if invalid or missing
	 */
	private String validateAndGetUserInPath(String path) {
		L.i("------------------------- validateAndGetUserInPath()");
		// For example, "/alice " gives "alice". A null path, a path without a leading slash, or
		// "/" followed only by whitespace gives null.
		if ((path == null) || (!path.startsWith("/"))) {
			return null;
		}

		String user = path.substring(1).trim();
		if (user.length() == 0) {
			return null;
		}

		return user;
	}

	/**
	 * The shared exit for every rejected scan: show a toast, then close the screen.
	 */
	private void invalidQRMsgAndFinish() {
		Toast.makeText(mContext, getString(R.string.invalid_qr_data), Toast.LENGTH_SHORT).show();
		finish();
	}

	private String[] parseQRData(String data) {
		String account = null;
		String secret = null;
		String issuer = null;

		String[] arr = null;

		arr = data.split(":");

		if (arr.length < 3) {
			return null;
		}

		arr = arr[2].split("\\?");	// ? for regex

		if (arr.length < 2) {
			return null;
		}

		account = arr[0];

		arr = arr[1].split("&");

		if (arr.length < 2) {
			return null;
		}

		secret = arr[0].split("=")[1];
		issuer = arr[1].split("=")[1];

		L.e("account : " + account + ", issuer : " + issuer);

		arr = new String[] {account, secret, issuer};

		return arr;
	}

}
