/*
 * Receives a finished token along with the result callback it should be passed on to.
 */
package com.torrelia.auth;

public interface TokenCallback {

	public void onTokenReceived(ResultCallback resultCallback,
			String errorMessage, String token);

}
