/*
 * Acts as the lock gate shown before MainActivity. It loads user config, gives the application
 * context to DependencyInjector, then reads the stored lock type from SPManager. With no lock it
 * posts a delayed message to open MainActivity. With the PIN lock it runs PinActivity for a
 * result, and with the fingerprint lock it shows a BiometricPrompt. PIN and biometric success post
 * the same delayed message, while cancelling or a biometric error finishes the screen instead.
 */
package com.belrovel.airplaneotp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.common.MainThreadExecutor;
import com.belrovel.airplaneotp.sharedpreferences.SPManager;
import com.belrovel.airplaneotp.totp.DependencyInjector;
import com.belrovel.airplaneotp.utils.L;

public class IntroActivity extends AppCompatActivity {

    /**
     * This is the message id for the delayed MainActivity start, and every success path posts it
     * with a 1000 ms delay.
     */
    private final int HANDLER_STARY_MAIN_ACTIVITY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.w("========== [[ onCreate ]]");
        setContentView(R.layout.activity_intro);
        // Both calls run before checkLock, so whatever they set up is ready before the screen
        // moves on. DependencyInjector is handed the application context rather than this
        // activity.
        Common.loadUserConfig(this);
        DependencyInjector.setContext(getApplicationContext());

        checkLock();
    }

    private void checkLock() {
        SPManager spManager = SPManager.getInstance(this);

        // A lock type other than the three Common.LOCK_TYPE_ values matches no branch, so the
        // intro screen stays open and never proceeds.
        int lockType = spManager.getLockType();
        L.d("lockType : " + lockType);

        if (lockType == Common.LOCK_TYPE_NONE) {
            L.d("lockType >>>>> LOCK_TYPE_NONE");
            mEventHandler.sendEmptyMessageDelayed(HANDLER_STARY_MAIN_ACTIVITY, 1000);
        } else if (lockType == Common.LOCK_TYPE_PIN) {
            L.d("lockType >>>>> LOCK_TYPE_PIN");
            checkPin();
        } else if (lockType == Common.LOCK_TYPE_FINGERPRINT_DEVICE) {
            L.d("lockType >>>>> LOCK_TYPE_FINGERPRINT_DEVICE");
            onStartBiometric();
        }
    }

    /**
     * The handler acts only on HANDLER_STARY_MAIN_ACTIVITY and ignores any other message code.
     */
    Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_STARY_MAIN_ACTIVITY) {
                L.w("mEventHandler >> HANDLER_STARY_MAIN_ACTIVITY");
                startMainActivity();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // A delayed start still pending when the intro closes or is recreated would otherwise
        // open MainActivity anyway.
        mEventHandler.removeMessages(HANDLER_STARY_MAIN_ACTIVITY);
        super.onDestroy();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from MainActivity does not
        // return to the lock step.
        finish();
    }





    /***********************************************************************************************
     * @brief 인증서 비밀번호 입력받는 PinActivity 실행
     **********************************************************************************************/
    private void checkPin(){
        L.i("checkPin()");

        // Common.pinType is shared static state. It is set to the certificate type just before
        // PinActivity starts with REQUEST_CODE_CERT_PIN.
        Common.pinType = Common.PIN_TYPE_CERTIFICATE;
        Intent intent = new Intent(this, PinActivity.class);
        startActivityForResult(intent, Common.REQUEST_CODE_CERT_PIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("=========================onActivityResult");
        switch (requestCode) {
            case Common.REQUEST_CODE_CERT_PIN:
                // Only OK and CANCELED are handled here. Any other result code leaves the intro
                // open with nothing scheduled.
                switch (resultCode) {
                    case RESULT_OK:
                        L.d("[onActivityResult] >>> REQUEST_CODE_CERT_PIN => RESULT_OK");
                        mEventHandler.sendEmptyMessageDelayed(HANDLER_STARY_MAIN_ACTIVITY, 1000);
                        break;
                    case RESULT_CANCELED:
                        L.d("[onActivityResult] >>> REQUEST_CODE_CERT_PIN => RESULT_CANCELED");
                        finish();
                        break;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /***********************************************************************************************
     * @brief 기기 생체 인증 시작
     **********************************************************************************************/
    private void onStartBiometric() {
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();

        // Authentication callbacks are delivered through the MainThreadExecutor passed here, and
        // their handler post and finish() run from there.
        BiometricPrompt myBiometricPrompt = new BiometricPrompt(this,
                new MainThreadExecutor(), authenticationCallback);

        // The library requires negative button text when device credentials are not allowed.
        // Pressing that button arrives as onAuthenticationError.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometrics_title))
                .setDescription(getString(R.string.biometrics_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        myBiometricPrompt.authenticate(promptInfo);
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                /**
                 * Indicates cancellation could have happened because the user clicked the negative button in the
                 * promptInfo object and/or because authentication was stopped by the client (see cancelAuthentication()).
                 */
                L.d("onAuthenticationError() >>> errorCode : " + errorCode + ", errString : " + errString);
                // The error text and code are joined with no space, so text X with code N shows as
                // X(N). Any error, including the user's cancel, then closes the intro.
                String err = errString + "(" + errorCode + ")";
                Common.showToastToLong(IntroActivity.this, err);
                finish();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                L.d("onAuthenticationSucceeded()");
                mEventHandler.sendEmptyMessageDelayed(HANDLER_STARY_MAIN_ACTIVITY, 1000);
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected attempt only logs. The prompt stays up for another try, and no start
                // message is posted.
                L.d("onAuthenticationFailed()");
            }
        };
        return authenticationCallback;
    }

}
