package com.torrelia.auth;

import android.app.Activity;
import android.content.Context;

public class TokenManager {
    private static TokenManager instance;
    private TokenTask task;

    public static TokenManager getInstance(Context context) {
        if (instance == null) instance = new TokenManager(context);
        return instance;
    }

    public TokenManager(Context context) {}

    public void cancel() {
        if (task != null) task.cancel(true);
    }

    /**
     * Fetches a token for the given account and passes it to the callback.
     *
     * @param account        account name, or empty to let the user pick one
     * @param resultCallback callback to receive the token
     * @param activity       activity context for starting intents
     */
    public void fetchToken(String account, ResultCallback resultCallback, Activity activity) {
        task = new TokenTask(resultCallback, new TokenCallback() {
            @Override
            public void onTokenReceived(ResultCallback cb, String errorMessage, String token) {
                cb.onResult(token);
            }
        }, activity);
        task.execute(new String[]{account});
    }
}
