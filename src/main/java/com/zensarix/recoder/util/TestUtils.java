/*
 * Test hooks that swap configuration exchange for XML files on external storage. A tag is looked
 * up in TagToFile and its file is opened under a cooTest folder, for writing, or for reading with
 * a defconfig subfolder as fallback. isTest is a public static flag that callers set and read;
 * nothing here changes it.
 */
package com.zensarix.recoder.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class TestUtils {

	public static boolean isTest;

	/**
	 * Tags missing from this map make both stream methods return null; filled by an instance
	 * initializer of an anonymous subclass.
	 */
	public static HashMap<String, String> TagToFile = new HashMap<String, String>() {
		{
			put("ACCOUNTINFO", "acount.xml");
			put("CLOCK", "clock.xml");
			put("DIALUP", "dialup.xml");
			put("DiskAbnormal", "diskAbnormal.xml");
			put("DISPLAY", "display.xml");
			put("DST", "dst.xml");
			put("GSENSOR", "gsensor.xml");
			put("IOSET", "ioset.xml");
			put("JTBASE", "jtbase.xml");
			put("LANGUAGE", "language.xml");
			put("LOCAL", "local.xml");
			put("MOTIONDETECT", "motiondetect.xml");
			put("OSD", "osd.xml");
			put("POWER", "power.xml");
			put("PTZ", "ptz.xml");
			put("RECORD", "record.xml");
			put("RSBASE", "rsbase.xml");
			put("SERVER", "server.xml");
			put("SPEED", "speed.xml");
			put("STORE", "store.xml");
			put("TEMP", "temp.xml");
			put("TTX", "ttx.xml");
			put("UPGRADE", "upgrade.xml");
			put("VERSIONINFO", "version.xml");
			put("VideoLostAlm", "videoLost.xml");
			put("VIDEOOUT", "videoout.xml");
			put("VOLTAGE", "volage.xml");
			put("WIFI", "wifi.xml");
		}
	};

	public static boolean isTest() {
		return isTest;
	}

	/**
	 * Truncates an existing file; the cooTest folder is not created, so when it is missing the
	 * open fails and null is returned. The caller closes the stream.
	 */
	public static OutputStream writeToTestFile(String tag) {
		try {
			String fileName = TagToFile.get(tag);
			if (!TextUtils.isEmpty(fileName)) {
				File file = new File(Environment.getExternalStorageDirectory() + File.separator + "cooTest",
						fileName);
				return new FileOutputStream(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tries cooTest/name first, then cooTest/defconfig/name; null for an unknown tag or when
	 * neither exists. The caller closes the stream.
	 */
	public static InputStream readFromTestFile(String tag) {
		try {
			String fileName = TagToFile.get(tag);
			if (!TextUtils.isEmpty(fileName)) {
				File file = new File(Environment.getExternalStorageDirectory() + File.separator + "cooTest", fileName);
				if (!file.exists()) {
					file = new File(Environment.getExternalStorageDirectory() + File.separator + "cooTest"
							+ File.separator + "defconfig", fileName);
				}
				if (file.exists()) {
					return new FileInputStream(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
