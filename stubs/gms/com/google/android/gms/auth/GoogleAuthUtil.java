// Stand-in for the sign-in library's token call. No sign-in service stands behind it, so every call
// fails as the library fails when it cannot reach one.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		throw new IOException("No sign-in service");
	}
}
