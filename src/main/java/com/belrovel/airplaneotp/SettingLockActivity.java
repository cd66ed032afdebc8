/*
 * Lets the user pick the app's lock setting: none, PIN, or PIN plus biometrics, kept as a lock
 * type through SPManager. Most handlers write the stored type and then call refreshView, which
 * reads it back and redraws the selection icons, the optional-settings block and the biometric
 * switch, so the stored value drives what is shown. Setting or changing a PIN goes through
 * PinActivity and comes back in onActivityResult. Turning on biometrics goes through a
 * BiometricPrompt whose callbacks store the final type. mIsUsedPin records whether a PIN lock is
 * in place and decides what turning the switch off stores.
 */
package com.belrovel.airplaneotp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.common.MainThreadExecutor;
import com.belrovel.airplaneotp.sharedpreferences.SPManager;
import com.belrovel.airplaneotp.utils.L;
import com.kyleduo.switchbutton.SwitchButton;

// Lock types: 10000 = not used, 10001 = PIN, 10002 = PIN with biometrics
public class SettingLockActivity extends AppCompatActivity {

    private Context mContext;

    private LinearLayout llLockOptionalLayer;

    private RelativeLayout rlLockNotUsedLayer;
    private RelativeLayout rlLockUsedPinLayer;
    private RelativeLayout llLockUsedBiomatricLayer;
    private RelativeLayout rlLockChangePinLayer;

    private ImageView ivLockNotUsed;
    private ImageView ivLockUsedPin;

    private SwitchButton sbtnLockUsedBiomatric;

    /**
     * Reset in onCreate, then set by onValueSet from the stored type, cleared by the "not used"
     * choice and set by a successful PIN result.
     */
    private boolean mIsUsedPin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        L.w("========================== onCreate()");

        getSupportActionBar().setTitle(getString(R.string.activity_title_settinglock));

        setContentView(R.layout.activity_lock);

        mContext = this;

        mIsUsedPin = false;

        // The order matters: the listeners and onValueSet use the view fields that onWidget fills,
        // so calling them first would fail on null views.
        onWidget();

        onClickListenerRegister();

        onValueSet();
    }

    private void onWidget() {

        llLockOptionalLayer = findViewById(R.id.llLockOptionalLayer);
        // Until refreshView runs, the screen shows the "not used" state by default. The stored
        // type then replaces it in onValueSet.
        llLockOptionalLayer.setVisibility(View.GONE);

        rlLockNotUsedLayer = findViewById(R.id.rlLockNotUsedLayer);
        rlLockUsedPinLayer = findViewById(R.id.rlLockUsedPinLayer);
        llLockUsedBiomatricLayer = findViewById(R.id.llLockUsedBiomatricLayer);
        rlLockChangePinLayer = findViewById(R.id.rlLockChangePinLayer);

        ivLockNotUsed = findViewById(R.id.ivLockNotUsed);
        ivLockUsedPin = findViewById(R.id.ivLockUsedPin);

        ivLockNotUsed.setImageResource(R.drawable.ic_setting_selected);
        ivLockUsedPin.setImageResource(R.drawable.ic_setting_none_selected);

        sbtnLockUsedBiomatric = findViewById(R.id.sbtnLockUsedBiomatric);

    }

    private void onClickListenerRegister() {

        rlLockNotUsedLayer.setOnClickListener(mOnClickListener);
        rlLockUsedPinLayer.setOnClickListener(mOnClickListener);
        llLockUsedBiomatricLayer.setOnClickListener(mOnClickListener);
        rlLockChangePinLayer.setOnClickListener(mOnClickListener);

        sbtnLockUsedBiomatric.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        // Shared across clicks, but each branch that reads it assigns it first, so a stale value
        // is never used.
        int lockType = -1;

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.rlLockNotUsedLayer:

                    L.i("[onClick], rlLockNotUsedLayer");

                    mIsUsedPin = false;
                    SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_NONE);
                    refreshView();
                    break;

                case R.id.rlLockUsedPinLayer:

                    L.i("[onClick], rlLockUsedPinLayer");

                    lockType = SPManager.getInstance(mContext).getLockType();

                    // When a PIN or biometric lock is already active, tapping the PIN row does
                    // nothing. A new PIN is only started from the "not used" state, and later
                    // changes go through the change-PIN row.
                    if(lockType == Common.LOCK_TYPE_NONE) {

                        onSettingPin();
                    }
                    break;

                case R.id.llLockUsedBiomatricLayer:

                    L.i("[onClick], llLockUsedBiomatricLayer");

                    lockType = SPManager.getInstance(mContext).getLockType();

                    L.d("lockType : " + lockType);

                    // Tapping the biometric row toggles it. Leaving LOCK_TYPE_FINGERPRINT_DEVICE
                    // drops back to PIN only without a prompt, and any other type must pass a
                    // biometric prompt first.
                    if(lockType == Common.LOCK_TYPE_FINGERPRINT_DEVICE) {

                        SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_PIN);
                        refreshView();
                    } else {

                        onStartBiometric();
                    }

                    break;

                case R.id.rlLockChangePinLayer:

                    L.i("[onClick], rlLockChangePinLayer");

                    // Changing the PIN uses the same first-register flow as setting one, and it
                    // lands in the same onActivityResult branch.
                    onSettingPin();
                    break;

            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {

            switch (view.getId()) {

                case R.id.sbtnLockUsedBiomatric:

                    L.d("sbtnLockUsedBiomatric >>> isChecked : " + isChecked);

                    int lockType = SPManager.getInstance(mContext).getLockType();

                    if(isChecked) {

                        // refreshView checks the switch when the stored type is already
                        // LOCK_TYPE_FINGERPRINT_DEVICE. If that reaches this listener, this check
                        // stops it from opening a second prompt.
                        if(lockType != Common.LOCK_TYPE_FINGERPRINT_DEVICE) {

                            onStartBiometric();
                        }

                    } else {

                        // mIsUsedPin is true while a PIN is stored as the lock, so turning the switch
                        // off falls back to PIN only (LOCK_TYPE_PIN), and to LOCK_TYPE_NONE without
                        // a PIN.
                        if(mIsUsedPin){

                            SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_PIN);
                        } else {

                            SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_NONE);
                        }
                    }

                    break;
            }
        }
    };

    private void onValueSet() {

        // Both PIN and PIN-with-biometrics mean a PIN exists. For example, a stored 10002 sets
        // mIsUsedPin to true, and 10000 leaves it false.
        if(SPManager.getInstance(mContext).getLockType() != Common.LOCK_TYPE_NONE) {

            mIsUsedPin = true;
        }

        refreshView();
    }

    private void refreshView() {

        int lockType = SPManager.getInstance(mContext).getLockType();

        L.d("lockType : " + lockType);

        // A type other than the three known ones matches no branch, so the views keep their
        // current state. For example, 10001 shows the optional block, selects the PIN icon and
        // turns the switch off.
        if(lockType == Common.LOCK_TYPE_NONE) {

            llLockOptionalLayer.setVisibility(View.GONE);

            ivLockNotUsed.setImageResource(R.drawable.ic_setting_selected);
            ivLockUsedPin.setImageResource(R.drawable.ic_setting_none_selected);

            sbtnLockUsedBiomatric.setChecked(false);
        } else if(lockType == Common.LOCK_TYPE_PIN) {

            llLockOptionalLayer.setVisibility(View.VISIBLE);

            ivLockNotUsed.setImageResource(R.drawable.ic_setting_none_selected);
            ivLockUsedPin.setImageResource(R.drawable.ic_setting_selected);

            sbtnLockUsedBiomatric.setChecked(false);
        } else if(lockType == Common.LOCK_TYPE_FINGERPRINT_DEVICE) {

            llLockOptionalLayer.setVisibility(View.VISIBLE);

            ivLockNotUsed.setImageResource(R.drawable.ic_setting_none_selected);
            ivLockUsedPin.setImageResource(R.drawable.ic_setting_selected);

            sbtnLockUsedBiomatric.setChecked(true);
        }
    }

    private void onSettingPin() {

        L.i("onSettingPin()");

        // Common.pinType is static shared state, set before the activity starts. The result comes
        // back to onActivityResult under REQUEST_CODE_SET_PIN.
        Common.pinType = Common.PIN_TYPE_FIRST_REGISTER;
        Intent intent = new Intent(mContext, PinActivity.class);
        startActivityForResult(intent, Common.REQUEST_CODE_SET_PIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        L.i("=========================onActivityResult");

        switch (requestCode) {

            case Common.REQUEST_CODE_SET_PIN:

                if(resultCode == RESULT_OK) {

                    L.d("[onActivityResult] >>> REQUEST_CODE_SET_PIN => RESULT_OK");

                    mIsUsedPin = true;

                    // After a new PIN is saved, an existing LOCK_TYPE_FINGERPRINT_DEVICE is kept,
                    // so biometrics stay on. Any other type becomes LOCK_TYPE_PIN.
                    if(SPManager.getInstance(mContext).getLockType() != Common.LOCK_TYPE_FINGERPRINT_DEVICE) {

                        SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_PIN);
                    }

                    refreshView();
                } else if(resultCode == RESULT_CANCELED) {

                    L.d("[onActivityResult] >>> REQUEST_CODE_SET_PIN => RESULT_CANCELED");
                }

                break;

            default:
                // Other request codes are passed to the framework's default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void onStartBiometric() {

        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();

        // A new prompt and callback are built on every call, so each attempt starts fresh. The
        // callbacks run on the given executor.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, new MainThreadExecutor(), authenticationCallback);

        // The androidx PromptInfo builder requires negative button text when device credentials
        // are not allowed. Pressing that button reaches onAuthenticationError.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometrics_title))
                .setDescription(getString(R.string.biometrics_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {

        return new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {

                L.d("onAuthenticationError() >>> errorCode : " + errorCode + ", errString : " + errString);

                // Any error, including the user cancelling, sets PIN only (LOCK_TYPE_PIN). This
                // happens even when no PIN was ever set. The error text and code are then shown,
                // for example "Cancelled(10)".
                SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_PIN);
                refreshView();

                String message = errString + "(" + errorCode + ")";
                Common.showToastToLong(mContext, message);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {

                L.d("onAuthenticationSucceeded()");

                // Success is the only path that stores LOCK_TYPE_FINGERPRINT_DEVICE.
                SPManager.getInstance(mContext).setLockType(Common.LOCK_TYPE_FINGERPRINT_DEVICE);
                refreshView();
            }

            @Override
            public void onAuthenticationFailed() {

                // A biometric that is read but not matched lands here. The prompt stays open for
                // another try, and the stored type is not changed.
                L.d("onAuthenticationFailed()");
            }
        };
    }
}
