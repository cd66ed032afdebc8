/*
 * Static helpers shared across the app, all held in one class with no instances. PIN hashes are
 * kept either in a static field or through SPManager, and they are compared by hashing the
 * candidate the same way. Other helpers cover phone-number and grouped-number formatting,
 * main-thread scheduling (thread hops, debounced Timer tasks, repeating or one-shot Handler timers
 * keyed by ID) and a single shared progress dialog. loadUserConfig first resets the toast and
 * logging flags, then may override them from a text file in external storage. Shared static state
 * includes the progress dialog, the timer slots and map, the saved receiver and mKeyStore, which
 * must be assigned before initCipher or createKey run.
 */
package com.belrovel.airplaneotp.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belrovel.airplaneotp.sharedpreferences.SPManager;
import com.belrovel.airplaneotp.utils.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class Common
{
	public static final boolean SHOW_LOG = false;
	
	/**
	 * Intent actions used as broadcast filter strings; only the airplane-mode one is registered by
	 * this class.
	 */
	public static final String RECEIVER_ACTION_AIRPLANEMODE_CHANGE = "android.intent.action.AIRPLANE_MODE";
	public static final String RECEIVER_ACTION_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	public static final String MANUFACTURERS_SAMSUNG = "samsung";
	public static final String MANUFACTURERS_LGE = "LGE";
	
	/**
	 * Lock, PIN and request-code constants are plain ints. REQUEST_CODE_SETTING_GPS shares the
	 * value 1001 with PIN_TYPE_FIRST_REGISTER, so values from the two groups must not be compared
	 * with each other.
	 */
	public static final int LOCK_TYPE_NONE = 10000;
	public static final int LOCK_TYPE_PIN = 10001;
	public static final int LOCK_TYPE_FINGERPRINT_DEVICE = 10002;

	public static final int PIN_TYPE_FIRST_REGISTER = 1001;
	public static final int PIN_TYPE_CHANGE = 1002;
	public static final int PIN_TYPE_CERTIFICATE = 1003;
	public static final int PIN_TYPE_SCREENOFF = 1004;

	public static final int REQUEST_CODE_SETTING_GPS = 1001;
	public static final int REQUEST_CODE_ENABLE_BT = 1000;
	public static final int REQUEST_CODE_SET_PIN = 2000;
	public static final int REQUEST_CODE_CERT_PIN = 2100;
	
	public static final String SHARED_TAG = "AirPlaneOtp";
	public static final String APP_PRODUCT_NAME = "AirPlaneOtp";
	
	/**
	 * Hex MD5 digest of the PIN set by setPin(String). It is held only in memory and stays null
	 * until that call, so equalsPin(String) fails before it.
	 */
	private static String pin;
	/**
	 * Holds only the most recently registered receiver. A second register call replaces the
	 * reference, and only that latest receiver can then be unregistered here.
	 */
	private static BroadcastReceiver mReceiver;

	public static int pinType;
	public static int authType;
	
	public static boolean showPushToast;
	
	public static KeyStore mKeyStore;
	
	/**
	 * Saves the receiver in the static slot before registering it, so a later
	 * unRegisterReceiverAirplaneModeChanged can find it using just a Context.
	 */
	public static void registerReceiverAirplaneModeChanged(Context context, BroadcastReceiver mReceiver)
	{
		L.i("registerReceiverAirplaneModeChanged()");
		
		Common.mReceiver = mReceiver;	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Common.RECEIVER_ACTION_AIRPLANEMODE_CHANGE);
		context.registerReceiver(Common.mReceiver, filter);	
	}
	
	public static void unRegisterReceiverAirplaneModeChanged(Context context)
	{
		L.i("unRegisterReceiverAirplaneModeChanged()");
		
		// The null check makes repeated unregister calls harmless, and clearing the slot
		// afterwards keeps a second call from unregistering the same receiver twice.
		if(mReceiver != null)
		{
			context.unregisterReceiver(mReceiver);
			mReceiver  = null;
		}
	}
	
	/**
	 * Despite the name, this hashes the input with MD5 and writes each digest byte as lowercase
	 * hex from Integer.toHexString. The bytes come from the platform default charset, which is
	 * UTF-8 on Android. Stored PIN values depend on this exact output, so changing the format
	 * would stop existing hashes from matching. A null input throws NullPointerException.
	 */
	public static String encrypt(String s) throws NoSuchAlgorithmException {
		MessageDigest m = null;

		StringBuffer hexString = new StringBuffer();
		try
		{
			m = MessageDigest.getInstance("MD5");
			m.update(s.getBytes());

			byte[] hash = m.digest();

			for (int i = 0; i < hash.length; i++) {
				hexString.append(Integer.toHexString(0xFF & hash[i]));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

			throw e;
		}

		return hexString.toString();
	}

	/**
	 * Keeps the hash in memory only. If hashing fails, the previous value is left as it was.
	 */
	public static void setPin(String pin) //meemory
	{
		try {
			Common.pin = encrypt(pin);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when no in-memory PIN is set, when the hash is missing or empty, or when
	 * hashing fails. It returns true only when the candidate's hash equals the stored one.
	 */
	public static boolean equalsPin(String pin)
	{
		String mPin = Common.pin;

		if(mPin == null || mPin.length() == 0) 
		{
			return false;
		}

		String tmp = null;

		try {
			tmp = encrypt(pin);

			if(Common.pin.equals(tmp))
			{
				return true;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

			return false;
		}

		return false;
	}

	/**
	 * Persistent counterpart of setPin(String): the hash goes to SPManager rather than the static
	 * field.
	 */
	public static void setPin(Context ctx, String pin)
	{
		try {
			SPManager sp = SPManager.getInstance(ctx);

			sp.setPin(encrypt(pin));
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the candidate against the hash stored through SPManager, using the same rules as the
	 * in-memory version. A missing or empty stored value always gives false.
	 */
	public static boolean equalsPin(Context ctx, String pin)
	{
		SPManager sp = SPManager.getInstance(ctx);
		String mPin = sp.getPin();

		if(mPin == null || mPin.isEmpty()) 
		{
			return false;
		}

		String tmp = null;

		try {
			tmp = encrypt(pin);

			if(mPin.equals(tmp))
			{
				return true;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

			return false;
		}	

		return false;
	}

	/**
	 * Copies every character except killChar into a buffer sized to the input, then keeps only the
	 * filled prefix. For example, "010-1234-5678" with '-' gives "01012345678".
	 */
	public static String killToken(String otp, char killChar) {
		char[] keptChars = new char[otp.length()];
		int iTemp = 0;

		for(int i=0; i<otp.length(); i++)
		{
			char ch = otp.charAt(i);

			if(ch != killChar)
			{
				keptChars[iTemp++] = ch;
			}
		}

		return new String(keptChars, 0, iTemp);
	}

	/**
	 * Splits the number into a prefix, a middle part and the last four digits. The 9-character
	 * check runs before dashes are removed, so any dashes count toward it. Example: "01012345678"
	 * gives a head "0101234" of 7 characters, which splits into "010" and "1234", for
	 * "010-1234-5678".
	 */
	public static String normalizePhoneNumber(String phoneNumber)
	{
		if(phoneNumber == null)
		{
			return null;
		}
		
		if(phoneNumber.length() < 9)
		{
			return phoneNumber;
		}
		
		if(phoneNumber.indexOf('-') != -1)
		{
			phoneNumber = killToken(phoneNumber, '-');
		}
		
		String lastPhoneNumber = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
		String pc = "02";
		String lc = null;

		String pcln = phoneNumber.substring(0, phoneNumber.length() - 4);

		// A "02" prefix is kept as the first part, and the rest of the head becomes the middle.
		// For example, "0212345678" gives "02-1234-5678".
		if(pcln.startsWith("02"))
		{
			lc = pcln.substring(2, pcln.length());
		}
		else
		{
			// A head shorter than 7 characters gets a 3-digit middle. For example, "031123456" has
			// the head "03112", which gives "03-112-3456".
			if(pcln.length() < 7)
			{
				pc = pcln.substring(0, pcln.length() - 3);
				lc = pcln.substring(pcln.length() - 3, pcln.length());
			}
			else
			{
				pc = pcln.substring(0, pcln.length() - 4);
				lc = pcln.substring(pcln.length() - 4, pcln.length());
			}
		}

		return String.format("%s-%s-%s", pc, lc, lastPhoneNumber);
	}

	/**
	 * Reads the airplane-mode setting with a default of 0, so an unset value counts as off. Only
	 * the value 1 returns true.
	 */
	public static boolean isAirPlaneMode(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		return Settings.System.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1 ? true : false;
	}

	/**
	 * Single shared progress dialog. Each showProgress overload dismisses the current one before
	 * creating a new one, so at most one is referenced at a time.
	 */
	static ProgressDialog sp;
	static Object syncProgressDialog = new Object();

	public static void showProgress(Context act, String msg) {
		// hideProgress is called while this lock is already held. That works because Java monitors
		// are reentrant.
		synchronized (syncProgressDialog) {
			if (sp != null)
				hideProgress();

			// Indeterminate spinner dialog with an empty title. The horizontal overloads further
			// down show a determinate bar that setProgress advances.
			sp = ProgressDialog.show(act, "", msg, true /* indeterminate */);
		}
	}

	public static void showProgress(Context act, String title, String msg) {
		synchronized (syncProgressDialog) {
			if (sp != null)
				hideProgress();

			sp = ProgressDialog.show(act, title, msg, true /* indeterminate */);
		}
	}

	public static void hideProgress() {
		synchronized (syncProgressDialog) {
			if (sp != null)
				sp.dismiss();

			sp = null;
		}
	}

	/**
	 * Determinate bar from 0 to maxCount that the user cannot cancel. It stays up until
	 * hideProgress or another showProgress call.
	 */
	public static void showProgress(Context act, String msg, int maxCount) {
		synchronized (syncProgressDialog) {
			if (sp != null)
				hideProgress();

			sp = new ProgressDialog(act);
			sp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			sp.setMax(maxCount);
			sp.setMessage(msg);
			sp.setCancelable(false);
			sp.show();
		}
	}

	public static void showProgress(Context act, String title, String msg, int maxCount) {
		synchronized (syncProgressDialog) {
			if (sp != null)
				hideProgress();

			sp = new ProgressDialog(act);
			sp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			sp.setMax(maxCount);
			sp.setTitle(title);
			sp.setMessage(msg);
			sp.setCancelable(false);
			sp.show();
		}
	}

	/**
	 * Does nothing when no dialog is showing, so late progress updates after hideProgress are
	 * ignored.
	 */
	public static void setProgress(int count) {
		synchronized (syncProgressDialog) {
			if (sp != null)
				sp.setProgress(count);
		}
	}

	/**
	 * Starts a short-lived thread whose only job is to post the runnable to the UI thread. act
	 * must be an Activity; otherwise the cast fails inside that thread. A null context is logged,
	 * and the runnable is dropped.
	 */
	public static void invokeLater(final Context act, final Runnable runnable)
	{
		if(act == null)
		{
			L.e("invokeLater() >> context is null");
			return;
		}
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				((Activity)act).runOnUiThread(runnable);
			};
		});
		t.start();
	}

	/**
	 * Runs the runnable on a new background thread, not on the UI thread. There is no null check
	 * here.
	 */
	public static void invokeLaterNUI(final Context act, final Runnable runnable) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				runnable.run();
			};
		});
		t.start();
	}

	/**
	 * Slot for the pending debounced task. Each snoozeExec call cancels the previous timer, so
	 * within a burst of calls only the last runnable runs, msTimes after the last call.
	 */
	static Timer snoozeExecTimer = null;
	public static void snoozeExec(final Context act, int msTimes, final Runnable runnable)
	{
		if (snoozeExecTimer != null)
		{ 
			snoozeExecTimer.cancel();
			snoozeExecTimer  = null;
		}

		// The task ends its own timer; the static may already hold a newer one by then.
		final Timer timer = new Timer();
		snoozeExecTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				((Activity)act).runOnUiThread(runnable);
				timer.cancel();
				if (snoozeExecTimer == timer) snoozeExecTimer  = null;
			}
		}, msTimes);
	}

	/**
	 * Second debounce slot that works on its own. A snoozeAltExec call never cancels a pending
	 * snoozeExec task, and the reverse is also true.
	 */
	static Timer snoozeAltExecTimer = null;
	public static void snoozeAltExec(final Context act, int msTimes, final Runnable runnable)
	{
		if (snoozeAltExecTimer != null)
		{
			snoozeAltExecTimer.cancel();
			snoozeAltExecTimer  = null;
		}

		// The task ends its own timer; the static may already hold a newer one by then.
		final Timer timer = new Timer();
		snoozeAltExecTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				((Activity)act).runOnUiThread(runnable);
				timer.cancel();
				if (snoozeAltExecTimer == timer) snoozeAltExecTimer  = null;
			}
		}, msTimes);
	}

	/**
	 * Puts one space between characters but none at the end. For example, "1234" gives "1 2 3 4",
	 * and "" gives "".
	 */
	public static String putSpace(String in) {
		StringBuilder sb = new StringBuilder();

		for(int i=0; i<in.length(); i++)
		{
			char ch = in.charAt(i);
			sb.append(ch);

			if(i < (in.length() - 1))
				sb.append(' ');
		}

		return sb.toString();
	}

	/**
	 * Maps a timer ID to its main-looper Handler. Every timer uses message code 1, so removing
	 * that code on a handler stops its pending run.
	 */
	static Hashtable<Integer, Handler> timerHandlers = new Hashtable<Integer, Handler>();

	/**
	 * Repeating timer: each run schedules the next one delay ms later, so it keeps going until
	 * killTimer or a new timer with the same ID replaces it. Any existing timer with that ID is
	 * stopped first. With now set to true, the first run happens on the next main-loop turn
	 * instead of after delay.
	 */
	public static void setTimer(final int timerID, final int delay, boolean now, final Runnable runnable) {

		Handler timerHandler = null;

		{
			timerHandler = timerHandlers.get(timerID);
			if (timerHandler != null) {
				timerHandler.removeMessages(1);
				timerHandlers.remove(timerID);
			}
		}

		timerHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
					// The next message is sent after the runnable returns, so the period is delay
					// plus the runnable's own run time.
					runnable.run();
					sendEmptyMessageDelayed(1, delay); 
			}
		}; 
		
		{
			timerHandlers.put(timerID, timerHandler);
			
			if (now)
				timerHandler.sendEmptyMessage(1);
			else
				timerHandler.sendEmptyMessageDelayed(1, delay);
		}
	}

	/**
	 * One-shot timer: runs once after delay and then removes its own entry from the map. Like
	 * setTimer, it first stops any timer already registered under the same ID.
	 */
	public static void setInstantTimer(final int timerID, final int delay, final Runnable runnable) {
	
		Handler timerHandler = null;
		
		{
			timerHandler = timerHandlers.get(timerID);
			if (timerHandler != null) {
				timerHandler.removeMessages(1);
				timerHandlers.remove(timerID);
			}
		}

		timerHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				runnable.run();
				Common.killTimer(timerID);
			}
		};
		
		{
			timerHandlers.put(timerID, timerHandler);
			timerHandler.sendEmptyMessageDelayed(1, delay);
		}
	}

	/**
	 * Removing the entry stops the repeat, because only a pending message keeps a setTimer loop
	 * alive. An unknown ID is ignored.
	 */
	public static void killTimer(int timerID) {
		Handler timerHandler = null;
		
		{
			timerHandler = timerHandlers.get(timerID);
			
			if (timerHandler != null) {
				timerHandler.removeMessages(1);
				timerHandler.removeCallbacksAndMessages(null);
				timerHandlers.remove(timerID);
			}
		}
	}

	/**
	 * Both overloads use the platform's simple item and dropdown layouts and replace any adapter
	 * already on the spinner.
	 */
	public static void setSpinnerData(Context ctx,Spinner spinner, List<String> data) {

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, data);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
	}

	public static void setSpinnerData(Context ctx,Spinner spinner, String [] data) {

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, data);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * The numeric overloads turn the value into its Java string form and then use the String
	 * version. The currency variants drop an all-zero fraction, so 1234.0 gives "1,234".
	 */
	public static String toDecimalFormat(float value) {
		return toDecimalFormat(Float.toString(value));
	}

	public static String toDecimalFormat(float value, boolean ignoreZeroDecimals) {
		return toDecimalFormat(Float.toString(value), ignoreZeroDecimals);
	}

	public static String toCurrencyFormat(float value) {
		return toDecimalFormat(Float.toString(value), true);
	}

	public static String toCurrencyFormat(double value) {
		return toDecimalFormat(Double.toString(value), true);
	}

	public static String toDecimalFormat(long value) {
		return toDecimalFormat(Long.toString(value));
	}

	public static String toDecimalFormat(double value) {
		return toDecimalFormat(Double.toString(value));
	}

	public static String toDecimalFormat(double value, boolean ignoreZeroDecimals) {
		return toDecimalFormat(Double.toString(value), ignoreZeroDecimals);
	}

	public static String toDecimalFormat(int value) {
		return toDecimalFormat(Integer.toString(value));
	}

	public static String toDecimalFormat(String value) {
		return toDecimalFormat(value, false);
	}

	/**
	 * Strips existing commas, then decides the format from the digits after '.'. "1234.567" is
	 * formatted with "%,.2f" and gives "1,234.57". "1234.5" keeps one decimal, "1234." gives
	 * "1,234.", and "1234" gives "1,234". Grouping and decimal symbols come from the default
	 * locale. Empty, null or unparseable input gives "".
	 */
	public static String toDecimalFormat(String value, boolean ignoreZeroDecimals) {

		if(value == null || value.length() == 0)
			return "";

		StringBuilder sb = new StringBuilder();
		String pureValue = killToken(value, ',');

		int startPos = pureValue.indexOf('.');
		int decimalLength = -1;

		if(startPos != -1)
		{
			decimalLength = pureValue.substring(startPos + 1).length();
		}

		try
		{

			if(decimalLength > 0)
			{
				// Caps the fraction at two digits, so longer fractions are rounded by the format
				// rather than cut off.
				int max = (decimalLength <= 2 ? decimalLength : 2);
				sb.append("%,.");
				sb.append(max);
				sb.append("f");

				double doubleValue = Double.parseDouble(pureValue);

				double fV = Math.floor(doubleValue);

				// Only reached when a fraction exists. A whole value such as "1234.00" with
				// ignoreZeroDecimals gives "1,234" rather than "1,234.00".
				if(ignoreZeroDecimals && doubleValue == fV)
					return String.format("%,.0f", doubleValue);

				return String.format(sb.toString(), doubleValue);
			}
			else if(decimalLength == 0)
			{
				return String.format("%,d.", Long.parseLong(Common.killToken(pureValue, '.')));
			}
			else
			{
				return String.format("%,d", Long.parseLong(Common.killToken(pureValue, '.')));
			}
		}
		catch(Exception e) {
			return "";
		}
	}

	
	/**
	 * Undoes the grouping added by toDecimalFormat. For example, "1,234.5" gives "1234.5". Null or
	 * empty input gives null.
	 */
	public static String toValueFormat(String value)
	{
		if(value == null || value.length() == 0)
			return null;

		return killToken(value, ',');
	}

	/**
	 * Non-numeric text, after commas are removed, throws NumberFormatException, because only null
	 * and empty input are caught here.
	 */
	public static double toValueFormatDouble(String value)
	{
		if(value == null || value.length() == 0)
			return 0;

		return Double.parseDouble(toValueFormat(value));
	}

	/**
	 * The int and long variants parse as double and then cast, which drops any fraction. For
	 * example, "1,234.9" gives 1234.
	 */
	public static int toValueFormatInt(String value) {
		if(value == null || value.length() == 0)
			return 0;

		return (int)toValueFormatDouble(value);
	}

	public static long toValueFormatLong(String value) {
		if(value == null || value.length() == 0)
			return 0;

		return (long)toValueFormatDouble(value);
	}

	public static void setTypeAsCurrency(final EditText editText) {
		setTypeAsCurrency(editText, null);
	}

	/**
	 * Replaces any focus listener already on the field. When focus is lost, the text is
	 * reformatted with grouping: "1234567" becomes "1,234,567", and text that cannot be parsed
	 * becomes empty. The optional listener is then called for both focus gain and loss.
	 */
	public static void setTypeAsCurrency(final EditText editText, final View.OnFocusChangeListener listener) {

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					String monay = editText.getText().toString();
					monay = Common.toDecimalFormat(monay);
					editText.setText(monay);

				}

				if(listener != null)
					listener.onFocusChange(v, hasFocus);		
			}
		});
	}

	public static void showSoftkeyboard(final Context ctx, final EditText editText) {
		// Posts the show request through the view's queue so it runs 100 ms later, not right away.
		editText.postDelayed(new Runnable() {

			@Override
			public void run() {
				((InputMethodManager)(ctx.getSystemService(Context.INPUT_METHOD_SERVICE))).showSoftInput(editText, 0);
			}
		}, 100);
	}

	public static void hideSoftkeyboard(Context ctx, EditText editText) {
		InputMethodManager imm = (InputMethodManager)(ctx.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
	}

	/**
	 * Both no-view variants toggle the soft input rather than setting a fixed state.
	 */
	public static void showSoftkeyboard(Context ctx) {
		InputMethodManager imm = (InputMethodManager)(ctx.getSystemService(Context.INPUT_METHOD_SERVICE));

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void hideSoftkeyboard(Context ctx) {
		InputMethodManager imm = (InputMethodManager) (ctx.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}

	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();


	/**
	 * Reads two hex digits per byte, high digit first. For example, "0A1F" gives {0x0A, 0x1F}. An
	 * odd-length input throws when it reads past the last character.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}


	/**
	 * Writes each byte as two uppercase hex digits, high nibble first. For example, {0x0A, 0xFF}
	 * gives "0AFF", which hexStringToByteArray turns back into the same bytes.
	 */
	public static String bytesToHex(byte[] bytes)
	{
		char[] hexChars = new char[bytes.length * 2];

		for ( int j = 0; j < bytes.length; j++ )
		{
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}

		return new String(hexChars);
	}


	/**
	 * Both time formatters use the default time zone. Each call builds a new SimpleDateFormat,
	 * which is not thread-safe, so no instance is shared between threads.
	 */
	public static String getFormatTime(long t) {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(t));
	}

	public static String getLongToStringFormat(long t) {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(t));
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastToLong(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Splits on a literal '|' (escaped because split takes a regex). For example, "A|B|C" gives
	 * three parts. Empty trailing parts are dropped, so "A||" gives just {"A"}. Null or empty
	 * input gives null.
	 */
	public static String[] getParseRotpEvent(String cmd)
	{
		if(cmd == null)
		{
			return null;
		}

		if(cmd.isEmpty())
			return null;

		String [] cmds = cmd.split("\\|");
		return cmds;
	}

	/**
	 * Goes through invokeLater, so the visibility change runs on the UI thread and ctx must be an
	 * Activity.
	 */
	public static void showLoading(final Context ctx, final ProgressBar progressbar, final boolean bShow)
	{
		Common.invokeLater(ctx, new Runnable()
		{
			@Override
			public void run() {
				if(bShow)
				{
					progressbar.setVisibility(View.VISIBLE);
				}
				else
				{
					progressbar.setVisibility(View.GONE);
				}
			}
		});
	}

	
	//###################################################################
	// config 
	//###################################################################	
	
	private static final String LOG_FOLDER = "belrovel";
	public static final String CONFIG_FILE_NAME     = "AirPlaneOtp_User_Config.txt";
	/**
	 * When this is false, loadUserConfig skips the file and keeps the defaults that initConfig
	 * set.
	 */
	public static boolean isConfigFile = true;

	public static void loadUserConfig(Context ctx){

		// Sets up logging with the app's private files path before any log call in this method.
		L.setRootFilePath(ctx.getFilesDir().getPath());

		L.i("loadUserConfig()");
		String readStr = "" , Key = "";
		File sdcard;
		String sdcard_path     = "";
		String state;
		// Resets the toast and log flags to off before reading, so a missing file, missing
		// permission or unmounted storage all leave both off.
		initConfig(ctx);

		// config 파일을 읽어오는게 기본 상태로 가정한다.
		if (isConfigFile) {
			if (!checkExternalStorageWritePermission(ctx)) {
				L.e("READ_EXTERNAL_STORAGE Permission Denied!!");
				printConfig(ctx);
				return ; // 권한 없으면 패스
			}
			
			FileInputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader br   = null;
			try{
				state = Environment.getExternalStorageState();
				L.d("getExternalStorageState : "+state);
				// A read-only mount is still accepted, because the file is only read.
				if (!(state.equals(Environment.MEDIA_MOUNTED) )
						&&  !(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))){
					printConfig(ctx);
					return ;
				}

				sdcard = Environment.getExternalStorageDirectory();
				sdcard_path = sdcard.toString();

				File config = new File(sdcard_path,CONFIG_FILE_NAME);

				L.d("file.exists() : "+config.exists());
				if(config.exists()){
					fis = new FileInputStream(config.getPath());
					isr = new InputStreamReader(fis);
					br = new BufferedReader(isr);

					while ((readStr = br.readLine()) != null) {
						Key = getConfigValue(readStr);
						if(Key == null || Key.isEmpty())
							continue;

						// A key matches when the line starts with its name. The value must be
						// exactly "true" or "TRUE" to turn the flag on; any other non-empty value
						// turns it off.
						if (readStr.indexOf("showPushToast") == 0){
							if (Key.equals("true") || Key.equals("TRUE")){
								showPushToast = true;
							} else {
								showPushToast = false;
							}
						} else if (readStr.indexOf("showLog") == 0){
							if (Key.equals("true") || Key.equals("TRUE")){
								L.enable(true);
							} else {
								L.enable(false);
							}
						}
					}
					fis.close();
				}
			} catch( Exception e){
				e.printStackTrace();
				L.e(e.getMessage());
			}
		}
		printConfig(ctx);
		return ;
	}

	/**
	 * Resets showPushToast and turns logging off. With write permission, it also deletes the files
	 * in the external log folder on each load.
	 */
	private static void initConfig(Context ctx){
		showPushToast = false;
		L.enable(false);
		if (!checkExternalStorageWritePermission(ctx)) {
			return ;
		}

		delSdcardFiles();
	}

	public static boolean checkExternalStorageWritePermission(Context ctx) {
		return (PackageManager.PERMISSION_GRANTED
				== ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}

	public static String getSdcardDir(){
		return new File(Environment.getExternalStorageDirectory() + File.separator + LOG_FOLDER).getPath();
	}

	/**
	 * Deletes only the entries directly inside the folder. A non-empty subfolder fails to delete
	 * and is left in place. Any exception is logged and not thrown.
	 */
	public static void delSdcardFiles(){
		try{
			File file = new File(getSdcardDir());
			if(file.exists()){
				File[] files = file.listFiles();
				for(int i = 0; i < files.length; i++){
					files[i].delete();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			L.e("delSdcardFiles Exception : " + e.getMessage());
		}
	}

	private static void printConfig(Context ctx){
		L.d("=============================================================================");
		L.d("=================================[[ Config ]]================================");
		L.d("=============================================================================");
		L.d("showPushToast : "+ showPushToast);
		L.d("showLog : "+L.getEnable());
		L.d("=============================================================================");
		L.d("=============================================================================");
	}

	//showPushToast = true  --> "true"
	private static String getConfigValue(String str){
		// Needs exactly one '=' in the line. "showLog=" or "a=b=c" give "", which the caller
		// skips.
		String ReturnStr;

		if(str == null || str.isEmpty()){
			return "";
		}

		String[] split = str.split("=");
		if(split.length != 2)
		{
			return "";
		}
		ReturnStr = split[1].trim();
		return ReturnStr;
	}

	public static String getAppVersionName(Context ctx) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String version[] = packageInfo.versionName.split("\\.");
			L.i("packageInfo.versionName : "+packageInfo.versionName);
			if(version.length >= 4){
				return version[0]+ "." + version[1]+ "." + version[2];
			}
			return packageInfo.versionName;
		} catch (Exception e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}


	//start finger
	public static boolean initCipher(Cipher cipher, String defaultKeyName) {
		// Reloads the keystore, then sets up the cipher for encryption with the stored key. It
		// returns false only when the key has been permanently invalidated; any other keystore or
		// key error is rethrown as RuntimeException.
		L.i("[[SettingAuthFramgent --> initCipher]]");
		try {
			mKeyStore.load(null);
			SecretKey key = (SecretKey) mKeyStore.getKey(defaultKeyName, null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (KeyPermanentlyInvalidatedException e) {
			return false;
		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e) {
			throw new RuntimeException("Failed to init Cipher", e);
		}
	}

	/**
	 * Creates an AES key in the Android keystore under keyName for CBC with PKCS7 padding. It can
	 * only be used after user authentication. Requires API 23 and an assigned mKeyStore.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
		L.i("[[SettingAuthFramgent --> createKey]]");
		try {
			mKeyStore.load(null);
			KeyGenerator keyGenerator = KeyGenerator
					.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

			keyGenerator.init(builder.build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
				| CertificateException | IOException
				| NoSuchProviderException e) {
			throw new RuntimeException(e);
		}
	}
	//end finger

	//start rest
	public static String getAuthTokenFromRest(JSONObject jsonData) {
		// optString gives "" for a missing key. A null jsonData causes an exception that the catch
		// turns into an "" result.
		String auth_token = "";
		L.e("getAuthTokenFromRest()");

		try {
			auth_token = jsonData.optString("auth_token", "");
		} catch (Exception e) {
			L.e("[getAuthTokenFromRest] Exception : " + e.getMessage());
			e.printStackTrace();
		}
		return auth_token;
	}
	//end rest


	public static String getApId(String uuid, String etc)
	{
		// Parses etc as a decimal int and writes it as four uppercase hex digits after "00". For
		// example, uuid "ab-cd" with etc "255" gives "abcd0000FF". Values above 65535 produce more
		// digits, and a non-number throws NumberFormatException.
		etc = "00" + String.format("%04X", Integer.parseInt(etc));
		return uuid.replaceAll("-", "") + etc;
	}

	/**
	 * Exact, case-sensitive match on Build.MANUFACTURER, so only "LGE" returns true.
	 */
	public static boolean isRequiredLocationSetting() {

		String manufacturer = Build.MANUFACTURER;
		L.d("manufacturer : "+ manufacturer);

		if ((manufacturer.equals(Common.MANUFACTURERS_LGE))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks only the GPS provider. Network-based location does not count.
	 */
	public static boolean isLocationSetting(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Form-style encoding. For example, "a b&c" gives "a+b%26c". UTF-8 is always supported, so the
	 * null fallback does not happen for non-null input.
	 */
	public static String getURLEncoding(String szOrg) {
		String szEnc = null;
		try {
			szEnc = URLEncoder.encode(szOrg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return szEnc;
	}
	/**
	 * Reverses getURLEncoding, turning '+' back into a space.
	 */
	public static String getURLDecode(String szEnc) {
		try {
			return URLDecoder.decode(szEnc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
