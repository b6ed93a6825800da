/*
 * Receives the final token string, which TokenTask leaves empty when fetching fails.
 */
package com.torrelia.auth;

public interface ResultCallback {
	public void onResult(String token);
}
