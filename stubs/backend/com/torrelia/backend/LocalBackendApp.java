// Start-up for the start command and the tests, in place of the phone's own steps before the app
// starts: the installed package gets a signing certificate (Robolectric installs it unsigned), the
// backend replacement runs on loopback, and the app's own domain setting ("domain"/"use_domain",
// stored as FrmSplash.saveDomain stores it) points at it. Then UIApplication starts as on the phone.
package com.torrelia.backend;

import android.content.Context;
import android.content.pm.Signature;

import com.torrelia.config.AppState;
import com.torrelia.util.CryptoUtils;
import com.torrelia.util.SessionKeys;
import com.torrelia.view.UIApplication;

import org.robolectric.Shadows;

import java.io.IOException;

public class LocalBackendApp extends UIApplication {
	public static BackendServer server;

	@Override
	public void onCreate() {
		try {
			if (server == null) {
				server = BackendServer.start(0);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature(("local " + getPackageName()).getBytes()) };
		loadAppData(this);
		SessionKeys.initKeys(this);
		getSharedPreferences("domain", Context.MODE_PRIVATE).edit()
				.putString("use_domain", CryptoUtils.encrypt(server.baseUrl(), AppState.derivedKeyTail)).commit();
		super.onCreate();
	}
}
