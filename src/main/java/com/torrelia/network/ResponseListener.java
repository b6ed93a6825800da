package com.torrelia.network;

/**
 * Listener called when the request data from the server is completed
 *
 */
public interface ResponseListener {

	/**
	 * Invoked when the response to the network request has been parsed
	 * @param data parsed response data
	 */
	void onResponse(String data);

}
