/*
 * Persists the current SessionEvent in a private session preferences file. Profile values (birth
 * data, gender, user id, first-boot flag, device token, coordinates) are read from a separate
 * private config file, and the city code from a "UserMsg" file. loadSession and saveSession use
 * the same keys, so a saved session survives a process restart, while clearSession empties only
 * the session file. Every getter returns a fixed default when its key is absent.
 */
package com.ixravex.app1.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ixravex.app1.event.SessionEvent;

public class SessionStore {

	/**
	 * A session is rebuilt only when a non-empty session_id is stored; otherwise null is returned
	 * even if other keys remain. Missing times read as "" and missing millis as 0, which
	 * SessionEvent.toJson reports as duration 0.
	 */
	public static SessionEvent loadSession(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"octinn_stat_session", Context.MODE_PRIVATE);

		SessionEvent ret = null;
		String sessionId = prefs.getString("session_id", "");
		if (!TextUtils.isEmpty(sessionId)) {
			ret = new SessionEvent();
			ret.sessionId = sessionId;
			ret.startTime = prefs.getString("start_time", "");
			ret.startMillis = prefs.getLong("start_millis", 0);
			ret.endTime = prefs.getString("end_time", "");
			ret.endMillis = prefs.getLong("end_millis", 0);
			ret.activities = prefs.getString("activities", "");
		}
		return ret;
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveSession(Context context, SessionEvent s) {
		SharedPreferences prefs = context.getSharedPreferences(
				"octinn_stat_session", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();

		editor.putString("session_id", s.sessionId);
		editor.putString("start_time", s.startTime);
		editor.putLong("start_millis", s.startMillis);
		editor.putString("end_time", s.endTime);
		editor.putLong("end_millis", s.endMillis);
		editor.putString("activities", s.activities);
		editor.commit();
	}

	/**
	 * 设置是否第一次启动
	 * 
	 * @param context
	 * @param isFirst
	 */
	public static void setFirstBoot(Context context, boolean isFirst) {
		// Writes to the config file rather than the session file, so clearSession leaves this flag
		// untouched.
		context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).edit()
				.putBoolean("first_boot", isFirst).commit();
	}

	/**
	 * Removes every key in the session file, so loadSession returns null until saveSession runs
	 * again.
	 */
	public static void clearSession(Context context) {
		context.getSharedPreferences("octinn_stat_session",
				Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 获取年
	 * 
	 * @param context
	 * @return -1 为未知
	 */
	public static int getBirthYear(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("birth_year", -1);
	}

	/**
	 * 获取月
	 * 
	 * @param context
	 * @return 1-12 为月；-1为未知
	 */
	public static int getBirthMonth(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("birth_month", -1);
	}

	/**
	 * 获取日
	 * 
	 * @param context
	 * @return 1-31 日；-1为未知
	 */
	public static int getBirthDay(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("birth_day", -1);
	}

	/**
	 * @param context
	 * @return 1:农历;0:阳历;-1:未知
	 */
	public static int getBirthIslunar(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("birth_islunar",
				-1);
	}

	/**
	 * @param context
	 * @return 0:女;1:男;-1:未知
	 */
	public static int getGender(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("gender", -1);
	}

	/**
	 * 获取用户Id
	 * 
	 * @param context
	 * @return -1 为未知
	 */
	public static int getUserId(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("userid", -1);
	}

	/**
	 * 判断是否第一次启动
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isFirstBoot(Context context) {
		// Defaults to true when the key was never written, so a fresh install reads as a first
		// boot until setFirstBoot(context, false) is called.
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getBoolean("first_boot",
				true);
	}

	/**
	 * 获取生日次数
	 * 
	 * @param context
	 * @return 1,2,3 第几次生日 -1
	 */
	public static int getBirthCount(Context context) {
		return context.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getInt("birthcnt", -1);
	}

	/**
	 * 获取设备token
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceToken(Context ctx) {
		// The token is stored under the key "devicetok" and reads as "" when absent.
		SharedPreferences prefs = ctx.getSharedPreferences(
				"octinn_stat_conf", Context.MODE_PRIVATE);
		return prefs.getString("devicetok", "");
	}

	/**
	 * 获取纬度
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getLatitude(Context ctx) {
		// Coordinates are stored as strings under "lat" and "lng", matching the String fields in
		// DeviceInfo.
		return ctx.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getString("lat", "");
	}

	/**
	 * 获取经度
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getLongitude(Context ctx) {
		return ctx.getSharedPreferences("octinn_stat_conf",
				Context.MODE_PRIVATE).getString("lng", "");
	}
	/**
	 *获取用户选择的城市
	 * @param ctx
	 * @return
	 */
    public static int getCityCode(Context ctx) {
        // Reads from the separate "UserMsg" file. The default of 0 matches the unset value of
        // DeviceInfo.cityId.
        return ctx.getSharedPreferences("UserMsg", Context.MODE_PRIVATE).getInt("cityCode", 0);
    }
}
