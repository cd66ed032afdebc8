/*
 * Shows one row per stored OTP account, with its current code and a countdown indicator, and gates
 * code display on an airplane-mode setting. onStart starts a TotpCountdownTask; its counter-change
 * callback rebuilds the list through refreshUserList, and its countdown callback moves each
 * visible row's indicator. refreshUserList fills the shared mUsers array through
 * computeAndDisplayPin, and PinListAdapter draws rows from that same array. If the SPManager
 * airplane flag is on while the device is not in airplane mode, codes are replaced by a
 * placeholder. An airplane-mode broadcast, registered between onResume and onPause, triggers the
 * same refresh so the rows follow the mode.
 */
package com.belrovel.airplaneotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.sharedpreferences.SPManager;
import com.belrovel.airplaneotp.totp.AccountDb;
import com.belrovel.airplaneotp.totp.CountdownIndicator;
import com.belrovel.airplaneotp.totp.DependencyInjector;
import com.belrovel.airplaneotp.totp.OtpSource;
import com.belrovel.airplaneotp.totp.OtpSourceException;
import com.belrovel.airplaneotp.totp.TotpClock;
import com.belrovel.airplaneotp.totp.TotpCountdownTask;
import com.belrovel.airplaneotp.totp.TotpCounter;
import com.belrovel.airplaneotp.totp.UserRowView;
import com.belrovel.airplaneotp.totp.Utilities;
import com.belrovel.airplaneotp.utils.L;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Rows showing the placeholder pin are squeezed horizontally to 0.87 of normal width, while
     * real codes are drawn at normal width.
     */
    private static final float PIN_TEXT_SCALEX_UNDERSCORE = 0.87f;
    private static final float PIN_TEXT_SCALEX_NORMAL = 1.0f;

    /**
     * Handed to TotpCountdownTask as its refresh period; each tick reaches the listener's
     * onTotpCountdown.
     */
    private static final long TOTP_COUNTDOWN_REFRESH_PERIOD = 100;

    private PinListAdapter mUserAdapter;
    private AccountDb mAccountDb;
    private OtpSource mOtpProvider;
    private TotpCounter mTotpCounter;
    private TotpClock mTotpClock;
    private ListView mUserList;

    private TotpCountdownTask mTotpCountdownTask;
    /**
     * Fraction of the current time step still left: 1.0 right after a counter change, falling
     * toward 0. It is stored so that rows built later by getView start at the same phase as rows
     * already on screen.
     */
    private double mTotpCountdownPhase;
    /**
     * Vibration length in milliseconds, used after a successful save or delete.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Starts empty. The adapter is built on this exact array, so elements can be changed in place,
     * but a new array needs a new adapter.
     */
    private PinInfo[] mUsers = new PinInfo[0];

    private Context mContext;
    private TextView tvMainAirplaneDesc;
    private Button btnMainRegisterOtp;
    private LinearLayout llMainRegisterLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.w("========== [[ onCreate ]]");

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i("fab >>> action_add_account");
                onStartAddOtherAccount();
            }
        });

        // The provider's counter and clock are fetched once and reused for every countdown task
        // this activity creates.
        mAccountDb = DependencyInjector.getAccountDb();
        mOtpProvider = DependencyInjector.getOtpProvider();
        mTotpCounter = mOtpProvider.getTotpCounter();
        mTotpClock = mOtpProvider.getTotpClock();

        tvMainAirplaneDesc = findViewById(R.id.tvMainAirplaneDesc);
        // Hidden at start. refreshUserList and computeAndDisplayPin decide later which of the
        // message, the register layer and the list are shown.
        tvMainAirplaneDesc.setVisibility(View.GONE);

        llMainRegisterLayer = findViewById(R.id.llMainRegisterLayer);
        llMainRegisterLayer.setVisibility(View.GONE);
        btnMainRegisterOtp = findViewById(R.id.btnMainRegisterOtp);
        btnMainRegisterOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("onClick >>> btnMainRegisterOtp");
                onStartAddOtherAccount();
            }
        });

        // 화면 리스트 초기화
        mUserList = findViewById(R.id.user_list);
        mUserAdapter = new PinListAdapter(this, R.layout.user_row, mUsers);
        // The list stays hidden until refreshUserList finds at least one account.
        mUserList.setVisibility(View.GONE);
        mUserList.setAdapter(mUserAdapter);
        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> unusedParent, View unusedView, int position, long unusedId) {
                L.d("onItemClick() >>> unusedPosition : " + position);
                // The position indexes mUsers directly, which matches the rows because the adapter
                // is built on that array.
                PinInfo item = mUsers[position];

                // The secret is read at click time and forwarded with the account name as the
                // "account" and "secret" extras.
                String secrent = mAccountDb.getSecret(MainActivity.this, item.user);
                L.d("item.user : " + item.user);
                // 계정 관리 액티비티로 넘어감
                onStartAccountManage(item.user, secrent);
            }
        });
    }

    private void handleIntent(Intent intent) {
        L.w("========================== handleIntent()");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        L.w("========================== onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();

        L.w("========================== onStart()");

        // A fresh task is started each time the activity becomes visible. This pairs with
        // stopTotpCountdownTask in onStop.
        updateCodesAndStartTotpCountdownTask();
    }

    BroadcastReceiver mAirplaneModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.w("intent.getAction() : " + intent.getAction());
            // Only airplane-mode changes lead to a refresh. The refresh recomputes every pin under
            // the new mode, blanking codes or bringing them back.
            if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                L.d("mAirplaneModeChangeReceiver >>> isAirPlaneMode : " + Common.isAirPlaneMode(MainActivity.this));
                refreshUserList();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        L.w("========================== onResume()");

        // The receiver is registered only while the activity is resumed. The matching unregister
        // in onPause keeps the registrations balanced.
        Common.registerReceiverAirplaneModeChanged(this, mAirplaneModeChangeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        L.w("========================== onResume()");

        Common.unRegisterReceiverAirplaneModeChanged(this);
    }

    @Override
    protected void onStop() {

        L.w("========================== onStop()");

        // The task is stopped before super.onStop so no ticks reach a stopped activity. onStart
        // builds a new task.
        stopTotpCountdownTask();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case R.id.action_info :
                L.i("onOptionsItemSelected() >>> action_info");
                Intent intentInfoActivity = new Intent(this, InfoActivity.class);
                startActivity(intentInfoActivity);
                return true;

            case R.id.action_add_account :
                L.i("onOptionsItemSelected() >>> action_add_account");
                onStartAddOtherAccount();
                return true;

            case R.id.action_settings :
                L.i("onOptionsItemSelected() >>> action_settings");
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return true;

        }

        // Menu ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    private void onStartAddOtherAccount() {
        Intent intent = new Intent(mContext, AddOtherAccountActivity.class);
        startActivity(intent);
    }

    private void onStartAccountManage(String user, String secret) {
        Intent intent = new Intent(mContext, AccountManageActivity.class);
        intent.putExtra("account", user);
        intent.putExtra("secret", secret);
        startActivity(intent);
    }

    /**
     * Starts a task to update the displayed verification codes. When a code is updated, the UI is
     * also updated.
     */
    private void updateCodesAndStartTotpCountdownTask() {

        L.w("========================== updateCodesAndStartTotpCountdownTask()");

        // Any running task is stopped first, so repeated calls never leave two tasks updating the
        // same rows.
        stopTotpCountdownTask();

        mTotpCountdownTask = new TotpCountdownTask(mTotpCounter, mTotpClock, TOTP_COUNTDOWN_REFRESH_PERIOD);

        mTotpCountdownTask.setListener(new TotpCountdownTask.Listener() {
            @Override
            public void onTotpCountdown(long millisRemaining) {
                // Callbacks can still arrive while the activity is finishing. Returning here
                // avoids touching views that are being torn down.
                if (isFinishing()) {
                    // No need to reach to this event if the activity is finishing
                    return;
                }
                setTotpCountdownPhaseFromTimeTillNextValue(millisRemaining);
            }

            @Override
            public void onTotpCounterValueChanged() {
                if (isFinishing()) {
                    // No need to reach to this event if the activity is finishing
                    return;
                }

                refreshVerificationCodes();
            }
        });
        // After this call, the listener drives both the indicator phase and the code refresh.
        mTotpCountdownTask.startAndNotifyListener();
    }

    private void stopTotpCountdownTask() {

        L.w("========================== stopTotpCountdownTask()");

        if (mTotpCountdownTask != null) {
            mTotpCountdownTask.stop();
            mTotpCountdownTask = null;
        }
    }

    protected void refreshUserList() {

        L.w("========================== refreshUserList()");
        // Passing false means the array is rebuilt only when the number of accounts has changed.
        refreshUserList(false);
    }

    private void setTotpCountdownPhase(double phase) {
        mTotpCountdownPhase = phase;
        updateCountdownIndicators();
    }

    private void setTotpCountdownPhaseFromTimeTillNextValue(long millisRemaining) {
        // Converts time left into a phase. For example, a 30 s step is 30000 ms, so 7500 ms
        // remaining gives a phase of 0.25.
        setTotpCountdownPhase(
                ((double) millisRemaining) / Utilities.secondsToMillis(mTotpCounter.getTimeStep()));
    }

    private void refreshVerificationCodes() {

        L.w("========================== refreshVerificationCodes()");

        refreshUserList();
        // A counter change means a new code was just produced, so the indicator restarts at a full
        // step.
        setTotpCountdownPhase(1.0);
    }

    private void updateCountdownIndicators() {
        // getChildCount counts only rows currently attached to the list. Rows scrolled in later
        // pick up the phase in getView instead.
        for (int i = 0, len = mUserList.getChildCount(); i < len; i++) {
            View listEntry = mUserList.getChildAt(i);
            CountdownIndicator indicator = listEntry.findViewById(R.id.countdown_icon);

            if (indicator != null) {
                indicator.setPhase(mTotpCountdownPhase);
            }
        }
    }

    public void refreshUserList(boolean isAskAddedOrDeleted) {

        L.w("========================== refreshUserList()");
        boolean isNewArray = false;
        ArrayList<String> usernames = new ArrayList<String>();

        mAccountDb.getNames(usernames);
        int userCount = usernames.size();

        if (userCount > 0) {
            // The array is replaced when the caller reports an add or delete, or when the count
            // differs. Otherwise, existing PinInfo objects are updated in place.
            if (isAskAddedOrDeleted || (mUsers.length != userCount)) {
                isNewArray = true;
            }

            if (isNewArray) {
                mUsers = new PinInfo[userCount];
            }

            for (int i = 0; i < userCount; ++i) {
                String user = usernames.get(i);

                try {
                    // A failed code generation is ignored. The slot still holds an entry, keeping
                    // its previous pin or the placeholder, so the log line below can read it.
                    computeAndDisplayPin(user, i, false);
                } catch (OtpSourceException e) {
                }
                L.w(i + ">>> user : " + mUsers[i].user + ", pin : " + mUsers[i].pin);
            }

            if (isNewArray) {
                // A new array needs a new adapter, because the old adapter still wraps the
                // previous array.
                mUserAdapter = new PinListAdapter(this, R.layout.user_row, mUsers);
                mUserList.setAdapter(mUserAdapter);
            }
            mUserAdapter.notifyDataSetChanged();

            // Runs only on the change to visible: the register layer is hidden and the context
            // menu is registered once, not on every refresh.
            if(mUserList.getVisibility() != View.VISIBLE) {
                mUserList.setVisibility(View.VISIBLE);
                llMainRegisterLayer.setVisibility(View.GONE);
                registerForContextMenu(mUserList);
            }
        } else {
            L.e("userCount 000000");
            // With no accounts, the list and message are hidden and the register layer invites the
            // user to add one.
            mUsers = new PinInfo[0];

            mUserList.setVisibility(View.GONE);
            tvMainAirplaneDesc.setVisibility(View.GONE);
            llMainRegisterLayer.setVisibility(View.VISIBLE);

            // 가이드 화면 보여줌
        }
    }

    public void computeAndDisplayPin(String user, int position, boolean isOrder) throws OtpSourceException {

        L.w("========================== computeAndDisplayPin()");

        // An existing entry is reused so an HOTP account keeps its last code across refreshes. A
        // new entry starts with the placeholder pin.
        PinInfo currentPin = mUsers[position]; // can be null
        if (currentPin == null) {
            currentPin = new PinInfo();
            currentPin.pin = getString(R.string.empty_pin);
            currentPin.hotpCodeGenerationAllowed = true;
        }
        currentPin.isHotp = (mAccountDb.getType(user) == AccountDb.OtpType.HOTP);
        currentPin.user = user;
        // The slot is filled before a code is made, so a failure below leaves this entry, not null.
        mUsers[position] = currentPin;

        // The flag comes from stored settings, and the mode is read from the device each time.
        // Together they select one of three outcomes below.
        boolean isAirplaneFlag = SPManager.getInstance(this).getIsAirplaneFlag();
        boolean isAirPlaneMode = Common.isAirPlaneMode(this);
        L.d("isAirplaneFlag : " + isAirplaneFlag + ", isAirplaneMode : " + isAirPlaneMode);

        // OTP가 활성화된 상태에서 사용자가 비행기 모드를 OFF한 경우 OTP 번호는 생성하지 않는다.
        if(isAirplaneFlag && !isAirPlaneMode) {
            L.e("isAirplaneFlag true && isAirplaneMode false");
            /*
            PIN 번호를 보여줘도 사용자가 사용할 수 없도록 한다.
            1. PIN 번호를 빈값으로 만든다.
            2. 메시지를 화면에 display한다.
             */
            currentPin.pin = getString(R.string.empty_pin);
            tvMainAirplaneDesc.setText(getText(R.string.required_airplane_setting));
            tvMainAirplaneDesc.setVisibility(View.VISIBLE);

        } else {

            if(isAirplaneFlag && isAirPlaneMode) {
                // Flag on and airplane mode on: codes are made and the message says they are being
                // generated. With the flag off, the message is hidden.
                tvMainAirplaneDesc.setText(getText(R.string.airplane_gernerate_otp));
                tvMainAirplaneDesc.setVisibility(View.VISIBLE);
            } else {
                tvMainAirplaneDesc.setVisibility(View.GONE);
            }

            // TOTP codes are always regenerated. HOTP codes are made only when isOrder is true,
            // and refreshUserList passes false, so HOTP rows keep their current pin.
            if (!currentPin.isHotp || isOrder) {
                String pin = mOtpProvider.getNextCode(this, user);
                // 숫자로 구성된 비밀번호중 6자리로 구성된 숫자는 아래 코드처럼 리턴이 된다.
                // 830610 => 830 610
                // 164221 => 164 221
                int splitIndex = getOtpDigitIndex(pin.length());
                // For any length other than 6, the split index equals the length, so the code
                // stays whole followed by a space; for example "12345678" becomes "12345678 ".
                currentPin.pin = pin.substring(0, splitIndex) + " " + pin.substring(splitIndex);
                currentPin.hotpCodeGenerationAllowed = true;
            }
        }

        L.d(">>>>>>>>>>>>>>>> user : " + mUsers[position].user + ", pin : " + mUsers[position].pin);
    }

    // account empty, 이미 등록된 경우 : true
    static boolean isExistAccount(Context context, String account) {

        L.w("========================== isExistAccount()");

        // A null account returns true without reading the database. Otherwise the result mirrors
        // AccountDb.nameExists.
        boolean retvalue = true;

        if (null != account) {
            AccountDb accountDb = DependencyInjector.getAccountDb();
            final boolean nameExists = accountDb.nameExists(account);
            if(nameExists) {
                retvalue = true;
            } else {
                retvalue = false;
            }
        } else {
            retvalue = true;
        }

        return retvalue;
    }

    static boolean deleteAccount(Context context, String account) {

        L.w("========================== deleteAccount()");

        boolean retvalue = false;

        // A null account returns false with no database call, toast or vibration. Otherwise the
        // account is deleted and the user gets a toast and a vibration.
        if (null != account) {
            AccountDb accountDb = DependencyInjector.getAccountDb();
            accountDb.delete(account);
            Toast.makeText(context, R.string.delete_complete, Toast.LENGTH_LONG).show();
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);

            retvalue = true;
        } else {
            L.e("Trying to delete an empty account");
        }

        return retvalue;
    }

    /**
     * Saves the specified secret key under the specified account name. Returns false without
     * saving if no secret is given.
     */
    static boolean saveSecret(Context context, String user, String secret, String originalUser, AccountDb.OtpType type,
                              Integer counter) {

        L.w("========================== saveSecret()");
        boolean retvalue = false;

        // originalUser, when given, is passed as the name argument to update; otherwise the new
        // user name is used in its place.
        String name = (null != originalUser) ? originalUser : user;

        if (secret != null) {
            AccountDb accountDb = DependencyInjector.getAccountDb();
            // Only a non-null secret reaches the database. The toast and vibration confirm the
            // save, and a null secret just logs and returns false.
            accountDb.update(context, user, secret, name, type, counter);
            Toast.makeText(context, R.string.secret_saved, Toast.LENGTH_LONG).show();
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
            retvalue = true;
        } else {
            L.e("Trying to save an empty secret key");
            retvalue = false;
        }
        return retvalue;
    }

    /**
     * Draws each PinInfo row, picking colours, layers and the airplane icon from the airplane flag
     * and whether the pin is the placeholder.
     */
    private class PinListAdapter extends ArrayAdapter<PinInfo> {

        public PinListAdapter(Context context, int textViewResourceId, PinInfo[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View row, ViewGroup unusedParent) {
            LayoutInflater inflater = getLayoutInflater();

            PinInfo item = getItem(position);
            View nextOtpDisplay;
            // Recycled rows are reused, so every view below is set on each call; otherwise a row
            // would keep the state of the account it showed before.
            if (row == null) {
                row = inflater.inflate(R.layout.user_row, null);
            }

            UserRowView viewUserRow = row.findViewById(R.id.viewUserRow);
            LinearLayout llDescArea = row.findViewById(R.id.llDescArea);
            LinearLayout llPinArea = row.findViewById(R.id.llPinArea);
            LinearLayout llLine = row.findViewById(R.id.llLine);
            ImageView ivAirplaneIcon = row.findViewById(R.id.ivAirplaneIcon);

            LinearLayout llEnabledLayer = row.findViewById(R.id.llLayerPinEnabled);
            LinearLayout llDisabledLayer = row.findViewById(R.id.llLayerPinDisabled);

            TextView pinValue = row.findViewById(R.id.pin_value);
            TextView currentUser = row.findViewById(R.id.current_user);
            nextOtpDisplay = row.findViewById(R.id.next_otp);
            CountdownIndicator countdownIndicator = row.findViewById(R.id.countdown_icon);
            // The next-code view, its click listener and the row tag are cleared on every call, so
            // a recycled row carries none of them over.
            nextOtpDisplay.setVisibility(View.GONE);
            nextOtpDisplay.setOnClickListener(null);
            row.setTag(null);

            // With the flag on, the row is styled as disabled when the pin is the placeholder and
            // as airplane when it holds a code. With the flag off, it uses the common style and
            // hides the icon.
            boolean isAirplaneFlag = SPManager.getInstance(MainActivity.this).getIsAirplaneFlag();
            if(isAirplaneFlag) {
                ivAirplaneIcon.setVisibility(View.VISIBLE);
                if(getString(R.string.empty_pin).equals(item.pin)) {
                    viewUserRow.setBackgroundResource(R.drawable.listview_outside_disabled);
                    llDescArea.setBackgroundColor(getColor(R.color.otp_layer_diabled_bg));
                    llPinArea.setBackgroundColor(getColor(R.color.otp_layer_diabled_bg));
                    llLine.setBackgroundColor(getColor(R.color.otp_layer_diabled_line));

                    llEnabledLayer.setVisibility(View.GONE);
                    llDisabledLayer.setVisibility(View.VISIBLE);

                    ivAirplaneIcon.setImageResource(R.drawable.ic_airplane_desc_disabled);
                } else {
                    viewUserRow.setBackgroundColor(getColor(R.color.transparent));
                    llDescArea.setBackgroundColor(getColor(R.color.otp_layer_airplane_bg));
                    llPinArea.setBackgroundColor(getColor(R.color.otp_layer_airplane_bg));
                    llLine.setBackgroundColor(getColor(R.color.otp_layer_airplane_line));

                    llEnabledLayer.setVisibility(View.VISIBLE);
                    llDisabledLayer.setVisibility(View.GONE);

                    ivAirplaneIcon.setImageResource(R.drawable.ic_airplane_desc);
                }
            } else {
                viewUserRow.setBackgroundColor(getColor(R.color.transparent));
                llDescArea.setBackgroundColor(getColor(R.color.otp_layer_common_bg));
                llPinArea.setBackgroundColor(getColor(R.color.otp_layer_common_bg));
                llLine.setBackgroundColor(getColor(R.color.otp_layer_common_line));

                llEnabledLayer.setVisibility(View.VISIBLE);
                llDisabledLayer.setVisibility(View.GONE);

                ivAirplaneIcon.setVisibility(View.GONE);
            }



            // A placeholder pin hides the countdown and narrows the text. A real code shows the
            // countdown at the stored phase.
            if(getString(R.string.empty_pin).equals(item.pin)) {
                countdownIndicator.setVisibility(View.GONE);
                pinValue.setTextScaleX(PIN_TEXT_SCALEX_UNDERSCORE);
            } else {
                countdownIndicator.setVisibility(View.VISIBLE);
                countdownIndicator.setPhase(mTotpCountdownPhase);
                pinValue.setTextScaleX(PIN_TEXT_SCALEX_NORMAL);
            }

            pinValue.setText(item.pin);
            currentUser.setText(item.user);
            return row;
        }
    }

    /**
     * Returns where the code gets its space: 6 digits split after 3, so "830610" becomes "830
     * 610". Any other length returns the length itself.
     */
    private int getOtpDigitIndex(int digit) {
        int retvalue = 0;
        if(digit == 6) {
            retvalue = 3;
        } else {
            retvalue = digit;
        }

        return retvalue;
    }

    /**
     * One row of the list: the formatted pin, the account name and its OTP type.
     * computeAndDisplayPin refreshes the type on each call.
     */
    private static class PinInfo {

        private String pin;
        private String user;
        private boolean hotpCodeGenerationAllowed;

        private boolean isHotp = false;
    }
}
