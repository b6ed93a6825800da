/*
 * Static helpers that queue downloads into a folder on external storage, turn strings into hex MD5
 * digests, and derive identifying values (package-name, signing-certificate and Wi-Fi MAC hashes,
 * version name and code, device name, OS version) that other code keeps in AppState and sends with
 * requests. Layout helpers pick grid column counts from screen size class and orientation, and
 * dpToPx converts density-independent units to pixels. getAppVersionName is what sets
 * AppState.pid, and openLink saves that field through savePid before opening a link, so the saved
 * value depends on getAppVersionName having run. getEncodedKey reads packageHash, deviceId and
 * signatureHash from AppState, so those fields must be filled before it is called.
 */
package com.torrelia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.torrelia.androidbox.R;
import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppUtils {
	static String SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * Queues url with the system DownloadManager to <download dir>/folderName/fileName.mp4 and
	 * creates the folder first; ".mp4" is always appended, so fileName should have no extension.
	 * Any exception thrown while building or enqueuing the request is caught and shown as a toast,
	 * so the caller gets no error back.
	 */
	@SuppressLint("NewApi")
	public static void downloadVideo(final Context context,
			final String folderName, final String fileName, final String url) {
		try {

			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			final Uri downloadUri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			File fileDir = new File(getDownloadDir(context).getAbsolutePath()
					+ File.separator + folderName);
			fileDir.mkdirs();
			// Title, description and completion notification are set only on API 11 and above;
			// older systems keep their defaults.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.setTitle(fileName);
				request.setDescription(folderName);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			request.setDestinationUri(Uri.fromFile(new File(fileDir, fileName + ".mp4")));
			downloadManager.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.showToast(context.getApplicationContext(),
					"Can't download this file", Toast.LENGTH_LONG);
		}

	}

	/**
	 * Returns the fixed folder under the external storage root, creating it and its parents when
	 * missing; the File is returned whether or not mkdirs succeeded.
	 */
	public static File getDownloadDir(Context context) {

		final String DOWNLOAD_PATH = "/CartoonHD" + File.separator + "Download";

		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ DOWNLOAD_PATH;

		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();

		return dir;
	}

	/**
	 * Works like getDownloadDir with its two path segments in the reverse order.
	 */
	public static File getAltDownloadDir(Context context) {

		final String DOWNLOAD_PATH = "/Download" + File.separator + "CartoonHD";

		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ DOWNLOAD_PATH;

		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();

		return dir;
	}

	/**
	 * Keeps every character not in the listed set, in order, e.g. "a/b:c?" becomes "abc"; spaces
	 * stay. A null str throws.
	 */
	public static String removeIllegalChars(String str) {
		StringBuilder sb = new StringBuilder();
		for (Character c : str.toCharArray()) {
			if ("|\\?*#<\":>+[]/'".indexOf(c) == -1) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each of the 16 digest
	 * bytes as two lowercase hex digits, giving 32 characters; an empty string comes back only
	 * when MD5 is unavailable.
	 */
	public static String md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] hash = digest.digest();
			int len = hash.length;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				// Masking with 0xFF maps the signed byte to 0..255, so -1 gives "ff" rather than
				// "ffffffff"; the loop below pads single digits, e.g. 0x0a gives "a", then "0a".
				String resStr = Integer.toHexString(hash[i] & 0xFF);
				while (resStr.length() < 2)
					resStr = "0" + resStr;
				sb.append(resStr);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the URL-encoded version name, e.g. "1.2 beta" becomes "1.2+beta"; the "" + prefix
	 * turns a null versionName into "null". An empty string comes back when the package lookup
	 * fails.
	 */
	public static String getAppVersionName(final Context context) {
		final PackageManager pm = context.getPackageManager();
		String appVersionName = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersionName = URLEncoder.encode("" + pi.versionName, "UTF-8");
			// Side effect: a resource string is stored in AppState.pid, skipped when
			// the package lookup fails.
			AppState.pid = context.getResources().getString(
					R.string.abs_signapp);

		} catch (NameNotFoundException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return appVersionName;
	}

	/**
	 * Uppercase 32-character hex MD5 of this app's own package name.
	 */
	public static String getPackageHash(final Context context) {
		final PackageManager pm = context.getPackageManager();
		String appPackageName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appPackageName = pi.packageName;
		} catch (NameNotFoundException e) {
		}
		return md5(appPackageName).toUpperCase();
	}

	/**
	 * Returns versionCode as URL-encoded decimal text, e.g. 12 gives "12", or null when the
	 * package lookup fails or encoding throws.
	 */
	public static String getAppVersionCode(final Context context) {
		final PackageManager pm = context.getPackageManager();
		String versionCode = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			try {
				versionCode = URLEncoder.encode("" + pi.versionCode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * If the model starts with the manufacturer (case-sensitive), only the capitalized model is
	 * returned with its spaces kept. Otherwise manufacturer and model are joined with hyphens and
	 * spaces replaced before the OS version is appended, e.g. "acme" and "X 1" on SDK 23 release
	 * "6.0" give "Acme-X-1-23-6.0".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return (capitalize(manufacturer) + "-" + model).replace(" ", "-")
					+ "-" + getOsVersion();
		}
	}

	/**
	 * Upper-cases only the first character and returns "" for null or empty input.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Screen size classes large and xlarge count as tablet, because the masked size value is
	 * compared numerically against large.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Tablet landscape 6, tablet portrait 4, phone landscape 5, phone portrait 3; any orientation
	 * other than landscape is treated as portrait.
	 */
	public static int getColumnCount(Configuration config,
			final Activity activity) {
		if (isTablet(activity)) {
			return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 6
					: 4;
		} else {
			return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 5
					: 3;
		}
	}

	/**
	 * Phone portrait 1, phone landscape or tablet portrait 2, tablet landscape 3;
	 * getVideoColumnCount returns the same mapping.
	 */
	public static int getBoxColumnCount(final Configuration config,
			final Activity activity) {
		if (isTablet(activity)) {
			return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3
					: 2;
		} else {
			return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2
					: 1;
		}
	}
	public static int getVideoColumnCount(final Configuration config,
			final Activity activity) {
		if (isTablet(activity)) {
			return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3
					: 2;
		} else {
			return (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2
					: 1;
		}
	}

	/**
	 * Looks for fileName directly inside the folder getDownloadDir uses, without creating it, so a
	 * file saved by downloadVideo is found only when fileName includes its subfolder and ".mp4",
	 * e.g. "Show/Ep1.mp4".
	 */
	public static Boolean fileExists(String fileName) {
		Boolean flag = false;
		final String DOWNLOAD_PATH = "/CartoonHD" + File.separator + "Download";
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ DOWNLOAD_PATH + "/" + fileName;
		File file = new File(filePath);
		if (file.exists())
			flag = true;
		return flag;
	}

	/**
	 * File.delete signals failure by returning false, which is not checked, so the toast appears
	 * only when an exception such as a SecurityException is thrown.
	 */
	public static void deleteFile(Context context, String filePath) {
		try {
			File file = new File(filePath);
			file.delete();
		} catch (Exception e) {
			DebugLog.showToast(context.getApplicationContext(),
					"Can't not delete this file", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 5dp at
	 * density 1.5 gives 7.5 + 0.5 = 8.
	 */
	public static int dpToPx(float dp, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * target is matched literally, not as a regular expression, e.g. replacing "." in "a.b.c" with
	 * "-" gives "a-b-c".
	 */
	public static String replaceAll(String text, String target, String replacement) {
		return text.replace(target, replacement);
	}

	/**
	 * Saves AppState.pid first, then opens AppState.messageLink with ACTION_VIEW when it is
	 * non-empty. Links containing the checked word go through the named app's in-app web view
	 * scheme when that app is installed at or above the version threshold; otherwise, including
	 * when it is not installed, the link opens as a plain URI.
	 */
	public static void openLink(final Context context) {
		AppUtils.savePid(context);

		String uri = AppState.messageLink;
		if (null != uri && !uri.isEmpty()) {
			if (uri.contains("facebook")) {
				// try to open from Facebook's app;
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(
							"com.facebook.katana", 0);
					if (info.versionCode >= 3002850) {
						Uri u = Uri.parse("fb://facewebmodal/f?href=" + uri);
						Intent intent = new Intent(Intent.ACTION_VIEW, u);
						context.startActivity(intent);
					} else {
						Uri uri2 = Uri.parse(uri);
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								uri2));
					}
				} catch (NameNotFoundException e) {
					Uri uri2 = Uri.parse(uri);
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri2));
				}
			} else {
				Uri uri2 = Uri.parse(uri);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri2));
			}
		}
	}

	/**
	 * Writes AppState.pid under "key_pid" in the private "setting" preferences; commit writes
	 * synchronously, so the caller waits until the value is stored.
	 */
	public static void savePid(final Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("key_pid", AppState.pid);
		editor.commit();
	}

	/**
	 * Hashes each signing certificate with SHA-1 (the "SHA" algorithm), Base64-encodes it and
	 * returns the MD5 of that text. Every exception is swallowed, which leaves uniqueID null when
	 * md5 receives it.
	 */
	public static String getSignatureHash(final Context context) {
		String uniqueID = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(
							context.getApplicationContext().getPackageName(),
							PackageManager.GET_SIGNATURES);
			DebugLog.logMessage("Package Name=",
					context.getApplicationContext().getPackageName());

			for (Signature signature : packageInfo.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				// Base64.DEFAULT ends the text with a newline that md5 then
				// hashes too. With several signatures only the last one's digest is kept.
				uniqueID = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e1) {

		} catch (NoSuchAlgorithmException e) {

		} catch (Exception e) {

		}
		return md5(uniqueID);
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static String getEmptyValue(Context context) {
		return "";
	}

	/**
	 * Joins SDK level and release, e.g. SDK 23 with release "6.0" gives "23-6.0".
	 */
	public static String getOsVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return "" + sdkVersion + "-" + release;
	}

	/**
	 * Returns the MD5 of the Wi-Fi MAC address when one is reported. When the address is null or
	 * empty, or anything throws, it returns the MD5 of the fixed address literal, so every such
	 * failure yields the same hash.
	 */
	public static String getMacHash(final Context context) {
		String mac = "";
		try {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			mac = wifiInf.getMacAddress();

			if ((mac != null) && (mac.length() > 0)) {
				Log.d("TRACE mac", "mac" + mac);
				
				return AppUtils.md5(mac);
			}

		} catch (Exception ex) {
			Log.d("TRACE", "Error in getMac" + ex.toString());
		}
		return AppUtils.md5("00:00:00:00:00:00");
	}

	/**
	 * The MD5 hex text (32 bytes) of the concatenated fields is Base64-encoded into 44 characters
	 * ending in one "=" plus the newline that DEFAULT adds, and URL encoding then turns these into
	 * %3D and %0A. An AppState field that is null enters the concatenation as "null".
	 */
	public static String getEncodedKey(final String accountName) {
		String result = "";
		try {
			result = URLEncoder.encode(
					Base64.encodeToString(
							AppUtils.md5(AppConstants.contactEmail
									+ AppState.packageHash
									+ AppState.deviceId
									+ AppState.signatureHash).getBytes(),
							Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Hashes a fixed string, so every call returns the same value.
	 */
	public static String getAppKey() {
		return AppUtils.md5("catoon_206");
	}

	public static String getEmptyString(Context context) {
		return "";
	}

}
