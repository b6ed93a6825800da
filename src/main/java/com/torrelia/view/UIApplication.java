/*
 * Runs at process start. It loads the stored settings, contact mail, domain and favourite flag
 * from SharedPreferences, and device and package values from AppUtils, into static AppState and
 * AppConstants fields. It also configures the shared ImageLoader and SessionKeys. Finally,
 * applyDomains replaces the domain and two ad unit IDs with their CryptoUtils.decrypt results,
 * using AppState.derivedKeyTail.
 */
package com.torrelia.view;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;
import com.torrelia.util.AppUtils;
import com.torrelia.util.CryptoUtils;
import com.torrelia.util.SessionKeys;

public class UIApplication extends Application {

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// applyDomains must stay last, because it decrypts AppState.domain, which
		// loadDomain sets.
		loadSettings(getApplicationContext());
		loadUserMail(getApplicationContext());
		loadAppData(getApplicationContext());
		initImageLoader(getApplicationContext());
		loadDomain(getApplicationContext());
		loadFavState(getApplicationContext());
		applyDomains();
	}

	public static void initImageLoader(Context context) {
		// Uses four loader threads at priority 3, keeps one cached size per image URI in memory,
		// names disk files by the MD5 of the URI, caps the disk cache at 50 * 1024 * 1024 =
		// 52,428,800 bytes and takes tasks in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.threadPoolSize(4)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		ImageLoader.getInstance().init(config);
		SessionKeys.initKeys(context);
	}

	public static void loadSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		// When nothing is stored, the defaults are kids mode 0, screen mode 1 and pid -1.
		AppState.kidsMode = prefs.getInt("key_kidsmode", 0);
		AppState.keepScreenOn = prefs.getInt("key_screenmode", 1);
		AppState.savedPid = prefs.getString("key_pid", "-1");
	}

	public static void loadUserMail(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MAIL",
				Context.MODE_PRIVATE);
		// Falls back to AppConstants.contactEmail when no address is stored.
		AppState.userMail = prefs.getString("user_mail",
				AppConstants.contactEmail);
	}
	public static void loadDomain(Context context){
		SharedPreferences prefs = context.getSharedPreferences("domain", Context.MODE_PRIVATE);
		// With no stored value the domain starts as AppConstants.secretPayload, which applyDomains
		// then overwrites with the decrypted domain.
		AppState.domain = prefs.getString("use_domain", AppConstants.secretPayload);
	}
	public static void loadFavState(Context context){
		SharedPreferences prefs = context.getSharedPreferences("key_need_load_fav", Context.MODE_PRIVATE);
		// Any stored value containing 0 gives true, and so does the default "0" when the key is
		// missing; for example "10" gives true and "1" gives false.
		AppState.needLoadFavorites = prefs.getString("fav_save", "0").contains("0");
	} 
	public static void loadAppData(Context context) {
		AppState.deviceName = AppUtils.getDeviceName();
		AppState.versionCode =  AppUtils.getAppVersionCode(context);
		AppState.versionName = AppUtils.getAppVersionName(context);
		AppState.packageHash = AppUtils.getPackageHash(context);
		
		AppState.deviceId = AppUtils.getEmptyString(context);
		AppState.signatureHash = AppUtils.getSignatureHash(context);
		AppState.cachedAvatarUrl = AppUtils.getEmptyValue(context);
		AppState.macHash = AppUtils.getMacHash(context);
		AppState.appKey = AppUtils.getAppKey();
	}
	public static void applyDomains(){
		// The values are decrypted in place, so this must run only once per process; a second call
		// would pass already decrypted text to decrypt.
		AppConstants.secretPayload = CryptoUtils.decrypt(AppState.domain, AppState.derivedKeyTail);
		AppState.adUnitId = CryptoUtils.decrypt(AppState.adUnitId,AppState.derivedKeyTail);
		AppState.adUnitIdAlt= CryptoUtils.decrypt(AppState.adUnitIdAlt,AppState.derivedKeyTail);
	}
}
