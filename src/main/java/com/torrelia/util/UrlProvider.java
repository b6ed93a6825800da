/*
 * Builds the path-and-query strings that ServiceHandler.fetch appends to the base URL. Each
 * builder reads paging, sort, filter and kids-mode values from static AppState, so those fields
 * must be set before the call. Each one ends by appending commonParams, which adds device, version
 * and token fields.
 */
package com.torrelia.util;

import java.net.URLEncoder;

import com.torrelia.config.AppState;

public class UrlProvider {

	public static String tag = "TAG_URL_PROVIDER";

	public static String movieUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("/?option=category&type=movies");
		builder.append("&page=" + AppState.currentPage);
		builder.append("&total=" + AppState.totalRecords);
		builder.append("&sort=" + AppState.movieSort);
		builder.append("&filter=" + AppState.movieGenre);
		builder.append("&block=" + AppState.kidsMode);
		builder.append("&" + commonParams());
		return builder.toString();
	}

	public static String tvShowUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("/?option=category&type=tvshow");
		builder.append("&page=" + AppState.currentPage);
		builder.append("&total=" + AppState.totalRecords);
		builder.append("&sort=" + AppState.tvSort);
		builder.append("&filter=" + AppState.tvGenre);
		// tvStatus is sent one lower than stored, so a stored 0 becomes -1, the same value that
		// categoryUrl hard-codes.
		builder.append("&status=" + (AppState.tvStatus - 1));
		builder.append("&block=" + AppState.kidsMode);
		builder.append("&" + commonParams());
		DebugLog.logMessage(tag + "nNew", builder.toString());
		return builder.toString();
	}

	public static String categoryUrl(int catalogType) {
		StringBuilder builder = new StringBuilder();
		builder.append("/?option=category");
		// Only 1 selects TV shows, and any other catalog type requests movies; sort, filter and
		// status are fixed here instead of read from AppState.
		builder.append((catalogType == 1) ? "&type=tvshow" : "&type=movies");
		builder.append("&page=" + AppState.currentPage);
		builder.append("&total=" + AppState.totalRecords);
		builder.append("&sort=4");
		builder.append("&filter=-1");
		builder.append("&status=-1");
		builder.append("&block=" + AppState.kidsMode);
		builder.append("&" + commonParams());
		return builder.toString();
	}

	public static String contentUrl(String entryId) {
		StringBuilder builder = new StringBuilder();
		builder.append("/?option=content");
		builder.append("&id=" + entryId);
		// The sid is the MD5 of the id wrapped in fixed text, so id 42 hashes "content42cthd".
		builder.append("&sid=" + AppUtils.md5("content" + entryId + "cthd"));
		builder.append("&" + commonParams());
		return builder.toString();
	}

	public static String contentBoxUrl(String boxId) {
		StringBuilder builder = new StringBuilder();
		builder.append("/?option=contentbox");
		builder.append("&id_box=" + boxId);
		builder.append("&page=" + AppState.currentPage);
		builder.append("&total=" + AppState.totalRecords);
		builder.append("&block=" + AppState.kidsMode);
		builder.append("&" + commonParams());
		return builder.toString();
	}

	public static String commonParams() {
		String params = "";
		// Dropping the last three digits of the 13-digit millisecond clock gives whole seconds,
		// and the MD5 of that ten-digit string is sent as the token.
		long when = System.currentTimeMillis();
		String timestamp = String.valueOf(when).substring(0, 10);
		String token = AppUtils.md5(timestamp);
		// If any step throws, for example toString on a null AppState field or a failed encoding,
		// the whole string falls back to empty, and callers still append it after "&".
		try {
			params += ("os=android");
			params += ("&version=" + AppState.versionName);
			params += ("&versioncode=" + AppState.versionCode.toString());
			params += ("&param_1=" + AppState.packageHash.toString());
			params += ("&deviceid=" + AppState.deviceId.toString());
			params += ("&param_3=" + AppState.signatureHash.toString());
			params += ("&param_4=" + URLEncoder.encode(AppUtils.getCountryCode(), "UTF-8"));
			params += ("&param_5=" + URLEncoder.encode(AppState.cachedAvatarUrl, "UTF-8"));
			params += ("&token=" + token);
			params += ("&devicename=" + URLEncoder.encode(AppState.deviceName, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			params = "";
		}
		return params;
	}

	/**
	 * Same shape as contentUrl, but with option=error and no sid.
	 */
	public static String errorUrl(String videoId) {
		StringBuilder builder = new StringBuilder();
		builder.append("/?option=error");
		builder.append("&id=" + videoId);
		builder.append("&" + commonParams());
		DebugLog.logMessage(tag + "ERROR", builder.toString());
		return builder.toString();
	}

}
