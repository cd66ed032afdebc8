/*
 * Collects a four-digit PIN from a custom keypad and then checks it or stores it, depending on the
 * shared Common.pinType flow. Each key press updates mTempPassword and redraws four slots through
 * displayPassword. The fourth digit schedules checkCompletedPassword. That method either keeps the
 * entry as the first or new PIN and asks for it again, or hands it to comparePassword, which
 * matches against the kept value or against the saved PIN through Common.equalsPin.
 * successPassword and failPassword then store the PIN, return RESULT_OK, move the flow forward or
 * clear the entry. Common.pinType must be set before the activity is created, because onValueSet
 * reads it once during onCreate.
 */
package com.belrovel.airplaneotp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.utils.L;

public class PinActivity extends AppCompatActivity {
    /**
     * Holds the first entry during registration. While it is empty, checkCompletedPassword treats
     * a full entry as the first round.
     */
    private String mFirstPassword = "";
    /**
     * Holds the digits typed so far, from zero to four characters. The keypad refuses further
     * digits once it holds four.
     */
    private String mTempPassword = "";
    /**
     * Holds the new PIN in the change flow after it is first entered. While it is empty, the
     * confirmation round has not started.
     */
    private String mNewPassword = "";

    /**
     * This is fixed at false, so onValueSet marks the current PIN as already confirmed and the
     * change flow never asks for it.
     */
    private final boolean CHECK_CURRENT_PIN_FROM_CHANGE_PIN = false;
    /**
     * Becomes true once the current PIN counts as confirmed in the change flow. After that,
     * comparePassword matches against mNewPassword instead of the saved PIN.
     */
    private boolean mCurrentPasswordSuccess = false;

    private TextView tvPinDraw_1;
    private TextView tvPinDraw_2;
    private TextView tvPinDraw_3;
    private TextView tvPinDraw_4;
    private TextView tvPinDesc;
    private Button btnPin_0;
    private Button btnPin_1;
    private Button btnPin_2;
    private Button btnPin_3;
    private Button btnPin_4;
    private Button btnPin_5;
    private Button btnPin_6;
    private Button btnPin_7;
    private Button btnPin_8;
    private Button btnPin_9;
    private Button btnPin_clear;
    private RelativeLayout btnPin_del;
    private ImageView ivPinIcon;
    private ImageView ivTitlebarIcon;
    private ImageView ivTitlebarLeftBtn;
    private ImageView ivTitlebarMenuBtn;
    private LinearLayout llTitlebarMainTitleLayer;
    private LinearLayout llTitlebarMenuBtn;
    private TextView tvTitlebarCenterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.w("========================== onCreate()");

        getSupportActionBar().setTitle(getString(R.string.activity_title_pin));

        setContentView(R.layout.activity_pin);

        // onInit must run after setContentView, because onWidget looks its views up in this
        // layout.
        onInit();
    }


    /**
     * The order matters: the views must be found before onValueSet writes to them and before
     * listeners are attached to them.
     */
    private void onInit() {
        this.onWidget();
        this.onValueSet();
        this.onClickListenerRegister();
    }

    private void onWidget() {
        tvPinDesc = findViewById(R.id.tvPinDesc);

        tvPinDraw_1 = findViewById(R.id.tvPinDraw_1);
        tvPinDraw_2 = findViewById(R.id.tvPinDraw_2);
        tvPinDraw_3 = findViewById(R.id.tvPinDraw_3);
        tvPinDraw_4 = findViewById(R.id.tvPinDraw_4);


        btnPin_0 = findViewById(R.id.btnPin_0);
        btnPin_1 = findViewById(R.id.btnPin_1);
        btnPin_2 = findViewById(R.id.btnPin_2);
        btnPin_3 = findViewById(R.id.btnPin_3);
        btnPin_4 = findViewById(R.id.btnPin_4);
        btnPin_5 = findViewById(R.id.btnPin_5);
        btnPin_6 = findViewById(R.id.btnPin_6);
        btnPin_7 = findViewById(R.id.btnPin_7);
        btnPin_8 = findViewById(R.id.btnPin_8);
        btnPin_9 = findViewById(R.id.btnPin_9);
        btnPin_clear = findViewById(R.id.btnPin_clear);
        btnPin_del = findViewById(R.id.btnPin_del);
    }

    private void onValueSet() {
        // Blanks all four slots, since mTempPassword starts empty.
        displayPassword(false);

        String strPin = "";

        // Chooses the prompt from the flow type. PIN_TYPE_CERTIFICATE is the value SettingActivity
        // sets before asking to confirm the current PIN.
        if(Common.pinType == Common.PIN_TYPE_CHANGE) {
            // Because the constant is false, this branch always runs, so the change flow opens
            // directly at the new-PIN prompt.
            if (!CHECK_CURRENT_PIN_FROM_CHANGE_PIN) {
                mCurrentPasswordSuccess = true;
            }
            strPin = getResources().getText(R.string.pin_new_text).toString();
        } else if(Common.pinType == Common.PIN_TYPE_FIRST_REGISTER) {
            strPin = getResources().getText(R.string.pin_input_register_text).toString();
        } else if(Common.pinType == Common.PIN_TYPE_CERTIFICATE) {
            strPin = getResources().getText(R.string.pin_current_text).toString();
        } else {
            strPin = getResources().getText(R.string.pin_input_text).toString();
        }

        tvPinDesc.setText(strPin);
    }

    private void onClickListenerRegister() {
        btnPin_0.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_1.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_2.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_3.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_4.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_5.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_6.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_7.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_8.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_9.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_clear.setOnClickListener(mCustomKeypadOnClickListener);
        btnPin_del.setOnClickListener(mCustomKeypadOnClickListener);
    }


    // User UI Event
    private View.OnClickListener mCustomKeypadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves all twelve keys registered in onClickListenerRegister, and it
            // tells them apart by view id.
            int viewId = view.getId();
            // A digit shows the just-typed character in its slot. Clear, delete and unknown ids
            // redraw using dots only.
            boolean showText = true;

            switch (viewId) {
                case R.id.btnPin_0:
                    // A full entry ignores further digits and returns without redrawing, so the
                    // completed-entry check is not scheduled a second time.
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "0";
                    break;
                case R.id.btnPin_1:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "1";
                    break;
                case R.id.btnPin_2:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "2";
                    break;
                case R.id.btnPin_3:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "3";
                    break;
                case R.id.btnPin_4:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "4";
                    break;
                case R.id.btnPin_5:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "5";
                    break;
                case R.id.btnPin_6:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "6";
                    break;
                case R.id.btnPin_7:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "7";
                    break;
                case R.id.btnPin_8:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "8";
                    break;
                case R.id.btnPin_9:
                    if (mTempPassword.length() == 4) return;
                    mTempPassword += "9";
                    break;
                case R.id.btnPin_clear:
                    mTempPassword = "";
                    showText = false;
                    break;
                case R.id.btnPin_del:
                    // Lengths 0 and 1 both give an empty entry, so delete on an empty entry does
                    // nothing. Otherwise the last digit is dropped, for example "123" becomes
                    // "12".
                    if (mTempPassword.length() == 0 || mTempPassword.length() == 1) {
                        mTempPassword = "";
                    } else {
                        mTempPassword = mTempPassword.substring(0, mTempPassword.length() - 1);
                    }
                    showText = false;
                    break;
                default:
                    showText = false;
                    break;
            }

            displayPassword(showText);
        }
    };

    /**
     * Draws the entry into four slots. Earlier digits appear as the dot string, the newest slot
     * shows the digit itself when showText is true, and the rest stay blank. Example: the entry
     * "57" with showText true shows a dot, then "7", then two blanks.
     */
    private void displayPassword(boolean showText) {
        if(mTempPassword.length() == 0) {
            tvPinDraw_1.setText("");
            tvPinDraw_2.setText("");
            tvPinDraw_3.setText("");
            tvPinDraw_4.setText("");
        } else {
            String strDot = getString(R.string.dot);
            String strInput = strDot;

            if(showText) {
                strInput = mTempPassword.substring(mTempPassword.length() - 1);
            }

            if(mTempPassword.length() == 1) {
                tvPinDraw_1.setText(strInput);
                tvPinDraw_2.setText("");
                tvPinDraw_3.setText("");
                tvPinDraw_4.setText("");
            } else if(mTempPassword.length() == 2) {
                tvPinDraw_1.setText(strDot);
                tvPinDraw_2.setText(strInput);
                tvPinDraw_3.setText("");
                tvPinDraw_4.setText("");
            } else if(mTempPassword.length() == 3) {
                tvPinDraw_1.setText(strDot);
                tvPinDraw_2.setText(strDot);
                tvPinDraw_3.setText(strInput);
                tvPinDraw_4.setText("");
            } else {
                tvPinDraw_1.setText(strDot);
                tvPinDraw_2.setText(strDot);
                tvPinDraw_3.setText(strDot);
                tvPinDraw_4.setText(strInput);
                // This is the only place checkCompletedPassword is triggered; it runs through
                // Common.snoozeExec with a delay argument of 50.
                Common.snoozeExec(this, 50, new Runnable() {
                    @Override
                    public void run() {
                        // 비교하는 부분
                        checkCompletedPassword();
                    }
                });

            }
        }
    }

    /**
     * In registration, the first full entry is kept in mFirstPassword; in the change flow, the
     * first full new PIN is kept in mNewPassword. In both cases the keypad is cleared for a repeat
     * entry. Every other completed entry goes to comparePassword. Example: in registration, 1234
     * is kept first, and a second 1234 then reaches comparePassword and matches.
     */
    private void checkCompletedPassword() {
        if(Common.pinType == Common.PIN_TYPE_FIRST_REGISTER && mFirstPassword.length() == 0) {
            L.d("Common.pinType == Common.PIN_TYPE_FIRST_REGISTER && mFirstPassword.length() == 0");
            tvPinDesc.setText(R.string.pin_input_one_more_text);
            mFirstPassword = mTempPassword;
            mTempPassword = "";
            // Clearing mTempPassword before the redraw leaves all four slots empty and schedules
            // no new check.
            displayPassword(false);
        } else {
            if (Common.pinType == Common.PIN_TYPE_CHANGE && mNewPassword.length() == 0) {
                if (mCurrentPasswordSuccess) {
                    L.d("mCurrentPasswordSuccess is true");
                    tvPinDesc.setText(R.string.pin_new_one_more_text);

                    mNewPassword = mTempPassword;
                    mTempPassword = "";
                    displayPassword(false);
                } else {
                    L.d("calling comparePassword()");
                    comparePassword();
                }
            } else {
                L.d("calling comparePassword()");
                comparePassword();
            }
        }
    }

    /**
     * Registration compares against mFirstPassword. The change flow compares against mNewPassword
     * once the current PIN is confirmed. Every other case, including certificate, compares against
     * the stored PIN through Common.equalsPin.
     */
    private void comparePassword() {
        L.i("comparePassword()");
        if(Common.pinType == Common.PIN_TYPE_FIRST_REGISTER) {
            L.d("comparePassword()-----Common.pinType == Common.PIN_TYPE_FIRST_REGISTER");
            if(mFirstPassword.equalsIgnoreCase(mTempPassword)) {
                successPassword();
            } else {
                failPassword();
            }
        } else if(Common.pinType == Common.PIN_TYPE_CHANGE) {
            L.d("comparePassword()-----Common.pinType == Common.PIN_TYPE_CHANGE");
            if(mCurrentPasswordSuccess) {
                if(mNewPassword.equalsIgnoreCase(mTempPassword)) {
                    successPassword();
                } else {
                    failPassword();
                }
            } else {
                if(Common.equalsPin(this, mTempPassword)) {
                    successPassword();
                } else {
                    failPassword();
                }
            }
        } else {
            L.d("comparePassword()-----Common.pinType == else");
            if(Common.equalsPin(this, mTempPassword)) {
                successPassword();
            } else {
                failPassword();
            }
        }


    }


    /**
     * Acts on a match for the current flow. Registration and change store the PIN and return
     * RESULT_OK. PIN_TYPE_CERTIFICATE only returns RESULT_OK. Any other type just closes without
     * setting a result.
     */
    private void successPassword() {
        L.i("successPassword()");
        if(Common.pinType == Common.PIN_TYPE_FIRST_REGISTER) {
            successRegisteredPassword();
        } else if(Common.pinType == Common.PIN_TYPE_CHANGE) {
            // Before the current PIN is confirmed, a match only moves the change flow on to the
            // new-PIN prompt and saves nothing.
            if(mCurrentPasswordSuccess) {
                // At this point mTempPassword equals mNewPassword, so the value stored is the
                // confirmed new PIN.
                successRegisteredPassword();
            } else {
                Common.invokeLater(this, new Runnable() {
                    @Override
                    public void run() {
                        mCurrentPasswordSuccess = true;
                        tvPinDesc.setText(R.string.pin_new_text);
                        mTempPassword = "";
                        displayPassword(false);
                    }
                });
            }
        } else if(Common.pinType == Common.PIN_TYPE_CERTIFICATE) {
            successCertificatedPassword();
        } else {
            finish();
        }
    }

    /**
     * A registration mismatch throws away both entries and restarts from the first prompt. Other
     * flows clear only the current entry and keep any stored new PIN, so the user repeats just the
     * last step.
     */
    private void failPassword() {
        L.i("failPassword()");
        if(Common.pinType == Common.PIN_TYPE_FIRST_REGISTER) {
            showToastWithOnUiThread(getString(R.string.first_pin_fail));
            Common.invokeLater(this, new Runnable() {
                @Override
                public void run() {
                    tvPinDesc.setText(R.string.pin_input_text);
                    mFirstPassword = "";
                    mTempPassword = "";
                    displayPassword(false);
                }
            });
        } else {
            showToastWithOnUiThread(getString(R.string.pin_fail));
            Common.invokeLater(this, new Runnable() {
                @Override
                public void run() {
                    mTempPassword = "";
                    displayPassword(false);
                }
            });
        }
    }

    /**
     * Stores mTempPassword, which here holds the confirmed value, through Common.setPin. It then
     * reports RESULT_OK to the caller and closes.
     */
    private void successRegisteredPassword() {
        L.i("successRegisteredPassword()");
        Common.setPin(this, mTempPassword);
        setResult(RESULT_OK);
        finish();
    }

    private void successCertificatedPassword() {
        L.i("successCertificatedPassword()");
        setResult(RESULT_OK);
        finish();
    }



    /**
     * The toast is posted through Common.invokeLater rather than shown directly from the caller.
     */
    private void showToastWithOnUiThread(final String message) {
        Common.invokeLater(this, new Runnable() {
            @Override
            public void run() {
                Common.showToast(PinActivity.this, message);
            }
        });
    }
}
