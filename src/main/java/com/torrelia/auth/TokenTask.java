/*
 * Looks up a token on a background thread and hands the result back on the UI thread.
 * doInBackground reads the account name from the first parameter. getToken then either derives a
 * key locally for a non-empty name, or asks Google Play services for an ID token and opens an
 * account picker or a recovery screen through the activity when needed. onPostExecute passes the
 * string to deliverResult, which forwards it to the TokenCallback together with the stored
 * ResultCallback. Failures record errorState and end in an empty token.
 */
package com.torrelia.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torrelia.util.AppUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;

import java.io.IOException;

public class TokenTask extends AsyncTask {

    private String tokenTag = "DataLoaderToken";
    private Activity activity;
    private TokenCallback tokenCallback;
    private ResultCallback resultCallback;
    private String errorMessage = "";
    private int errorState = 0; // 0=none, 1=generic error, 2=user-recoverable

    public TokenTask(ResultCallback resultCallback, TokenCallback tokenCallback, Activity activity) {
        this.resultCallback = resultCallback;
        this.tokenCallback = tokenCallback;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return getToken((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    /**
     * Opens the account chooser limited to the two listed account types, using request code 1000
     * so the activity can tell this result apart from the recovery request, which uses 1001.
     */
    private void requestAccountPicker() {
        Intent pickerIntent = AccountPicker.newChooseAccountIntent(
                null,
                null,
                new String[]{"com.google", "com.google.android.legacyimap"},
                false,
                null,
                null,
                null,
                null
        );
        activity.startActivityForResult(pickerIntent, 1000);
    }

    protected String getToken(String... params) {

        String token;
        String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
        // Only the first parameter is read, and it may be null, empty or a real account name.
        String accountName = params[0];


        // A non-empty name skips the network call and returns a key derived from the name instead.
        if (accountName != null && !accountName.equals("")) {
            token = getEncodedKey(accountName);
        } else {
            // An empty name opens the picker first, while a null name goes straight to the token
            // request.
            if ("".equals(accountName)) {
                requestAccountPicker();
            }
            token = "";

            try {
                // Requests an ID token whose audience is the server client ID; this call blocks,
                // so it belongs inside doInBackground.
                token = GoogleAuthUtil.getToken(activity.getApplicationContext(), accountName, "audience:server:client_id:" + clientId);

                if (token != null) {
                    return token;
                }
                errorState = 1;

            } catch (IOException e) {
                errorState = 1;
                e.printStackTrace();
            } catch (UserRecoverableAuthException recoverableException) {
                recoverableException.printStackTrace();
                errorState = 2;
                // A recoverable error starts the sign-in or consent screen with request code 1001
                // and returns the empty token, with errorState 2 marking this case.
                activity.startActivityForResult(recoverableException.getIntent(), 1001);
                return token;
            } catch (GoogleAuthException authEx) {
                errorState = 1;
                authEx.printStackTrace();
                // A message containing BadUsername means the account name was refused, so the
                // picker is shown to choose another one.
                if (authEx.getMessage().contains("BadUsername")) {
                    requestAccountPicker();
                }
            } catch (Exception e) {
                errorState = 1;
                e.printStackTrace();
            }
            // Every failure that falls through the catches arrives here, and the token is reset to
            // an empty string.
            token = "";
        }

        return token;
    }

    /**
     * Runs on the UI thread through onPostExecute. The error message it passes on is always empty,
     * and any exception the callback throws is caught and printed, so it does not propagate.
     */
    protected void deliverResult(String token) {

        // An auth error (errorState 1 or 2) reaches the caller as an empty token.
        try {
            if (tokenCallback != null) {
                tokenCallback.onTokenReceived(resultCallback, "", token);
            }
            super.onPostExecute(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands key derivation for a named account to AppUtils.getEncodedKey.
     */
    private String getEncodedKey(String accountName) {
        return AppUtils.getEncodedKey(accountName);
    }
}
