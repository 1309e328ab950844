/*
 * Returns a device identifier. It tries the telephony device id first and falls back to ANDROID_ID
 * when that call throws or returns null or blank.
 */
package newx.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SysUtils {

	/**
	 * 设备号；无权限或取不到时用ANDROID_ID
	 */
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 无READ_PHONE_STATE权限
		}
		// isEmpty also treats a whitespace-only id as missing.
		if (Utils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
