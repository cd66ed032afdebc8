package com.belrovel.airplaneotp.sharedpreferences;

import android.content.Context;

import com.belrovel.airplaneotp.common.Common;

public class SPManager {
	Context mContext;
	private SharedPreferencesControl sharef = null;

	/**
	 * These strings are the stored preference keys. Renaming one leaves earlier saved values
	 * unreachable.
	 */
	private final String isAirplaneFlag = "isAirplaneFlag";
	private final String pin = "pin";
	private final String lockType = "lockType";

	/**
	 * The constructor is private and getInstance returns a new wrapper on every call. The state
	 * itself lives in the shared SharedPreferencesControl instance.
	 */
	private SPManager(Context context) {
		mContext = context;
		sharef = SharedPreferencesControl.getInstance(mContext);	
	}

	/*************************************************************************/
	/**
	 * SPManager 인스턴스 생성
	 * @param context
	 * @return
	 */
	public static SPManager getInstance(Context context) {
		return new SPManager(context);
	}

	/**
	 * 현재 AirplaneToggle 플래그값
	 * @return
	 */
	public boolean getIsAirplaneFlag() {
		// Defaults to false when the key is absent, including after delIsAirplaneFlag.
		return sharef.getValue(isAirplaneFlag, false);
	}
	/**
	 * 현재 AirplaneToggle 플래그값
	 * 다른데서 사용하지마세요
	 * @param isAirplaneFlagBool
	 */
	public void setIsAirplaneFlag(boolean isAirplaneFlagBool) {
		sharef.setValue(isAirplaneFlag, isAirplaneFlagBool);
	}
	public void delIsAirplaneFlag() {
		sharef.onRemove(isAirplaneFlag);
	} // isAirplaneFlag

	/*************************************************************************/
	/**
	 * pin val
	 * @return
	 */
	public String getPin() {
		// An empty string is returned when no pin has been stored. Callers cannot tell that apart
		// from a pin that was set to empty.
		return sharef.getValue(pin, "");
	}
	/**
	 * pin val
	 * 다른데서 사용하지마세요
	 * @param pinVal
	 */
	public void setPin(String pinVal) {
		sharef.setValue(pin, pinVal);
	}
	public void delPin() {
		sharef.onRemove(pin);
	} // pin

	/*************************************************************************/
	/**
	 * LockType
	 * @return
	 */
	public int getLockType() {
		// LOCK_TYPE_NONE is the lockType returned when none has been stored, and also after
		// delLockType.
		return sharef.getValue(lockType, Common.LOCK_TYPE_NONE);
	}
	/**
	 * LockType
	 * 다른데서 사용하지마세요
	 * @param lockTypeVal
	 */
	public void setLockType(int lockTypeVal) {
		sharef.setValue(lockType, lockTypeVal);
	}
	public void delLockType() {
		sharef.onRemove(lockType);
	} // lockType

}
