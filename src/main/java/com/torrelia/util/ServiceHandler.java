/*
 * Sends HTTP requests with a new DefaultHttpClient per call and returns the response body as a
 * string. fetch prefixes the base URL held in AppConstants.secretPayload and passes no parameters,
 * while executeRequest accepts a full URL, a method code and optional name/value pairs.
 */
package com.torrelia.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import com.torrelia.config.AppConstants;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {

	String tag = "ServiceHandler";

	static String lastResponse = null;

	public String fetch(String baseQuery, int method) {
		lastResponse = null;
		String url = AppConstants.secretPayload + baseQuery;
		return executeRequest(url, method, null);
	}

	// method: 2 = POST, 1 = GET
	public String executeRequest(String url, int method, ArrayList<NameValuePair> params) {
		// The empty string is returned when any caught exception occurs, so callers cannot tell a
		// failure apart from an empty body.
		String response = "";
		String query = url;
		try {
			DebugLog.logMessage(tag, url);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse reply = null;
			// For POST the pairs become a form-encoded body; for GET they are appended as a query
			// string instead, so a=1 and b=2 turn "url" into "url?a=1&b=2".
			if (method == 2) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null) {
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
					httpPost.setEntity(formEntity);
				}
				reply = httpClient.execute(httpPost);
			} else if (method == 1) {
				if (params != null) {
					String paramString = URLEncodedUtils.format(params, "utf-8");
					query += ("?" + paramString);
				}
				HttpGet httpGet = new HttpGet(query);
				reply = httpClient.execute(httpGet);
			}
			response = EntityUtils.toString(reply.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
}
