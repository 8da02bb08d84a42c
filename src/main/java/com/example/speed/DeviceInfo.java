/*
 * Reads device facts: CPU model and load from /proc, total external-storage and RAM size in
 * megabytes, the app's version name, Wi-Fi MAC, brand and OS release. CPU load is a delta between
 * successive getCpuUsage calls, so its static counters are shared by every caller in the process.
 * Instance methods need the Context given to the constructor; the static ones do not.
 */
package com.example.speed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public final class DeviceInfo {

	Context context;
	TelephonyManager telephonyManager;
	
	public DeviceInfo(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Busy and idle tick totals from the previous getCpuUsage call; both start at 0, so the first
	 * call yields the average since boot.
	 */
	private static long lastTotalCpu = 0;
	private static long lastIdleCpu = 0;
	private static double cpuUsage = 0;
	static ActivityManager.MemoryInfo memoryInfo;
	static ActivityManager activityManager;
	static long memTotal = 0;
	static double memAvailable = 0;


	public final static String getCpuModel() {
		try {
			// Only the first line is read, and the text after its first colon and whitespace is
			// returned; the split limit of 2 keeps later colons in the value. IO errors return
			// null.
			FileReader filereader = new FileReader("/proc/cpuinfo");
			BufferedReader filebr = new BufferedReader(filereader);
			String s = filebr.readLine();
			filebr.close();

			return s.split(":\\s+", 2)[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getCpuUsage() {
		String line = null;
		try {
			BufferedReader rdr = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			line = rdr.readLine();
			rdr.close();
			// The aggregate line starts with "cpu" and two spaces, so splitting on single spaces
			// leaves an empty element at index 1; indexes 2 to 4 are user, nice and system ticks,
			// and 5 is idle.
			String[] arr = line.split(" ");
			long total = Long.parseLong(arr[2]) + Long.parseLong(arr[3])
					+ Long.parseLong(arr[4]);
			long idle = Long.parseLong(arr[5]);
			// Busy share of the ticks elapsed since the last call: previous busy 1000 and idle
			// 3000, now 1300 and 3100, gives 100 × 300 / 400 = 75, returned as "75". On a read
			// failure the previous value is returned.
			cpuUsage = 100.0F * (total - lastTotalCpu)
					/ (total - lastTotalCpu + idle - lastIdleCpu);
			lastTotalCpu = total;
			lastIdleCpu = idle;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return String.valueOf(Math.round(cpuUsage));
	}

	public static String getSdcardSize() {
		File sdcardDir ;
		String information[] = new String[2];
		String sdcard = Environment.getExternalStorageState();

		// When storage is not mounted, information[0] stays unset and null is returned.
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			DecimalFormat df = new DecimalFormat("0");


			// Whole megabytes: 4096-byte blocks × 262144 blocks = 1073741824 bytes, divided twice
			// by 1024, gives "1024".
			information[0] = df.format(blockSize * blockCount / 1024 / 1024);
			information[1] = df.format(blockSize * availCount / 1024 / 1024);
		}
		return information[0];
	}

	public final String getTotalMemory() {

		String path = "/proc/meminfo";
		String line;
		String[] fields;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			line = reader.readLine();

			// The first meminfo line reads "MemTotal:", a kB figure and "kB", so fields[1] is the
			// kB value, scaled to bytes in the static memTotal.
			fields = line.split("\\s+");
			memTotal = Integer.valueOf(fields[1]).intValue() * 1024l;
			reader.close();

		} catch (IOException e) {

		}

		// Requires the constructor's Context to be a ContextWrapper, or the cast throws.
		Formatter.formatFileSize(((ContextWrapper) context)
				.getBaseContext(), memTotal);

		// Truncated megabytes: 2048000 kB becomes 2097152000 bytes and returns "2000"; if reading
		// fails, the previous memTotal, initially 0, is used.
		return (int) (memTotal / 1024 / 1024) + "";
	}

	public final String getAppVersion() {
		String versionCode = "";
		try {
			String pkName = context.getPackageName();
			PackageManager pm = context.getPackageManager();

			PackageInfo pinfo = pm.getPackageInfo(pkName, 0);
			versionCode = pinfo.versionName;
			if (TextUtils.isEmpty(versionCode)) {
				versionCode = "";

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public final String getMacAddress2() {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getBrand() {
		return Build.BRAND;

	}


	public static String getOsVersion() {
		return Build.VERSION.RELEASE;

	}



}
