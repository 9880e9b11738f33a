package com.eltaza.util;

import android.util.Log;

import com.eltaza.data.Keys;

/**
 * 日志开关: logs through android.util.Log only while Keys.isRelease is false. The parts after the
 * tag are joined with spaces; a Throwable among them is logged with its stack trace.
 */
public class LogSwitch {
	
	public static void e(String tag, Object... parts) {
		if (!Keys.isRelease) {
			Log.e(tag, join(parts), throwable(parts));
		}
	}
	
	public static void i(String tag, Object... parts) {
		if (!Keys.isRelease) {
			Log.i(tag, join(parts), throwable(parts));
		}
	}
	
	public static void v(String tag, Object... parts) {
		if (!Keys.isRelease) {
			Log.v(tag, join(parts), throwable(parts));
		}
	}
	
	private static String join(Object[] parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (!(part instanceof Throwable)) {
				sb.append(sb.length() > 0 ? " " : "").append(part);
			}
		}
		return sb.toString();
	}
	
	private static Throwable throwable(Object[] parts) {
		for (Object part : parts) {
			if (part instanceof Throwable) {
				return (Throwable) part;
			}
		}
		return null;
	}
}
