package com.torrelia.network;

/**
 * Callback called when the asynchronous task finishes
 *
 */
public interface ResultCallback {

	public void onResult(ResponseListener listener, String tag, String data);
}
