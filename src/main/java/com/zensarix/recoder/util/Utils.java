/*
 * Time, formatting and hashing helpers: the current time truncated to the minute, date strings,
 * splitting a second count into hours, minutes and seconds, and uppercase hex used to render MD5
 * digests.
 */
package com.zensarix.recoder.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	public static final long ONE_DAY = 24 * 60 * 60 * 1000l;

	/**
	 * Formatting to minute precision and parsing back drops seconds and milliseconds, so
	 * 10:42:37.5 local time becomes 10:42:00.000; 0 only if parsing fails.
	 */
	public static long getTodayTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		String dateStr = format.format(new Date());
		try {
			return format.parse(dateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getDateStr(long millisecond) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(millisecond);
		return dateFormat.format(date);
	}

	/**
	 * Example: 3725 seconds gives getHour 1, getMin 2 (125 / 60) and getSecond 5.
	 */
	public static int getHour(int second) {
		return second / 3600;
	}
	
	public static int getMin(int second){
		return (second -  getHour(second) * 3600) / 60;
	}
	
	
	public static int getSecond(int second){
		return second - getHour(second) * 3600 - getMin(second) * 60;
	}
	
	/**
	 * Null for null input and an empty string for an empty array; otherwise two uppercase digits
	 * per byte, high nibble first, so bytes 0x0F and 0xA0 give 0FA0.
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return null;
		} else {
			int len = data.length;
			char buf[];
			if (len > 0) {
				buf = new char[len << 1];
			} else {
				return "";
			}
			byte a;
			byte b;
			final char map[] = new char[]{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

			for (int i = 0, j = 0; i < len; i++) {
				b = data[i];
				// Masking before the shift keeps the index in 0..15 even for negative bytes;
				// (byte) 0xA0 gives 10.
				a = (byte) ((b & 0xf0) >> 4);
				b = (byte) (b & 0xf);
				buf[j++] = map[a];
				buf[j++] = map[b];
			}
			return new String(buf);
		}
	}
	
	/**
	 * getBytes uses the platform default charset, so non-ASCII text hashes in that encoding; the
	 * result is 32 uppercase hex characters, or null if MD5 is unavailable.
	 */
	public static String md5Sum(String text) {
		try {
			byte[] bytes = text.getBytes();
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			return toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			Log.w("MD5", "NoSuchAlgorithmException: " + e);
			return null;
		}
	}
}
