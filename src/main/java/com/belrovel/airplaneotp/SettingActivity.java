/*
 * Shows the settings screen, which has an airplane-mode switch saved through SPManager and a lock
 * row that controls access to SettingLockActivity. Tapping the lock row reads the stored lock
 * type. Depending on it, the code opens SettingLockActivity directly, asks for the PIN through
 * PinActivity with a request code, or shows a BiometricPrompt. The PIN path continues in
 * onActivityResult and the biometric path in the authentication callback, and both end in
 * onStartLockActivity.
 */
package com.belrovel.airplaneotp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.common.MainThreadExecutor;
import com.belrovel.airplaneotp.sharedpreferences.SPManager;
import com.belrovel.airplaneotp.utils.L;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingActivity extends AppCompatActivity {

    // Generic Object
    private Context mContext;

    // Custom Widget
    private RelativeLayout rlSettingLock;
    private SwitchButton sbtnSettingAirplaneMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.w("========================== onCreate()");

        getSupportActionBar().setTitle(getString(R.string.activity_title_setting));

        setContentView(R.layout.activity_setting);

        // mContext is set before the listeners are registered, since they use it for SPManager and
        // for building intents.
        mContext = this;

        onWidget();
        onClickListenerRegister();
        onValueSet();

    }

    private void onWidget() {
        rlSettingLock = findViewById(R.id.rlSettingLock);
        sbtnSettingAirplaneMode = findViewById(R.id.sbtnSettingAirplaneMode);
        sbtnSettingAirplaneMode.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private void onClickListenerRegister() {
        rlSettingLock.setOnClickListener(mOnClickListener);
    }

    private void onValueSet() {
        // The flag is read now but applied to the switch later through Common.invokeLater.
        final boolean isAirplaneMode = SPManager.getInstance(this).getIsAirplaneFlag();
        Common.invokeLater(this, new Runnable() {
            @Override
            public void run() {
                sbtnSettingAirplaneMode.setChecked(isAirplaneMode);
            }
        });
    }

    /** Start SettingLockActivity **/
    private void onStartLockActivity() {
        Intent intent = new Intent(mContext, SettingLockActivity.class);
        startActivity(intent);
    }

    /** Start PinActivity **/
    private void checkPin() {
        L.i("checkPin()");
        // PIN_TYPE_CERTIFICATE selects the "confirm current PIN" flow in PinActivity; it must be
        // set before the activity starts, because PinActivity reads it in onCreate.
        Common.pinType = Common.PIN_TYPE_CERTIFICATE;
        Intent intent = new Intent(mContext, PinActivity.class);
        startActivityForResult(intent, Common.REQUEST_CODE_CERT_PIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("=========================onActivityResult");
        // Only the PIN confirmation request is handled here. A cancel leaves the user on this
        // screen.
        switch (requestCode) {
            case Common.REQUEST_CODE_CERT_PIN: {
                switch (resultCode) {
                    case RESULT_OK: {
                        L.d("[onActivityResult] >>> REQUEST_CODE_CERT_PIN => RESULT_OK");
                        onStartLockActivity();
                    } break;
                    case RESULT_CANCELED: {
                        L.d("[onActivityResult] >>> REQUEST_CODE_CERT_PIN => RESULT_CANCELED");
                    } break;
                }
            } break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            } break;
        }
    }

    /** Biometric Step **/
    private void onStartBiometric() {
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, new MainThreadExecutor(), authenticationCallback);
        biometricPrompt.authenticate(
                new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometrics_title))
                .setDescription(getString(R.string.biometrics_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build());
    }


    // Event User Action
    /** 잠금해제 방식 선택 **/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rlSettingLock) {
                L.i("[onClick], rlSettingLock");

                // LOCK_TYPE_NONE opens the lock settings without any check. A value that matches
                // none of the branches does nothing.
                int lockType = SPManager.getInstance(mContext).getLockType();
                L.d("lockType : " + lockType);



                if(lockType == Common.LOCK_TYPE_NONE) {
                    L.d("lockType >>>>> LOCK_TYPE_NONE");

                    onStartLockActivity();

                } else if(lockType == Common.LOCK_TYPE_PIN) {
                    L.d("lockType >>>>> LOCK_TYPE_PIN");

                    checkPin();

                } else if(lockType == Common.LOCK_TYPE_FINGERPRINT_DEVICE) {
                    L.d("lockType >>>>> LOCK_TYPE_FINGERPRINT_DEVICE");

                    onStartBiometric();
                }

            }
        }
    };

    /** 비행기 모드 플래그 설정 **/
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.getId() == R.id.sbtnSettingAirplaneMode) {
                L.d("sbtnSettingAirplaneMode >>> isChecked : " + isChecked);
                // Each toggle is saved at once, so the stored flag follows the switch.
                if(isChecked) {
                        SPManager.getInstance(SettingActivity.this).setIsAirplaneFlag(true);
                } else {
                        SPManager.getInstance(SettingActivity.this).setIsAirplaneFlag(false);
                }
            }
        }
    };



    /********** Biometrics Operator **********/
    // Make Call Back
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {

        return new BiometricPrompt.AuthenticationCallback () {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                L.d("onAuthenticationError() >>> errorCode : " + errorCode + ", errString : " + errString);
                // Adds the error code to the text in parentheses; for example, text "abc" with
                // code 7 gives "abc(7)".
                String message = errString + "(" + errorCode + ")";
                Common.showToastToLong(mContext, message);

            }


            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                L.d("onAuthenticationSucceeded()");

                // VALID FINGER PRINT CASE
                onStartLockActivity();



            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected attempt is only logged and does not open the lock settings.
                L.d("onAuthenticationFailed()");

            }




        };
    }
}
