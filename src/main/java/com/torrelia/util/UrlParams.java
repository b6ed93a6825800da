/*
 * Builds the form parameter lists for the server's catalog requests. Each fill method except
 * fillConfig first clears the caller's list, adds an "option" that names the request plus its own
 * fields, then appends the version, hash and device fields through addCommonParams. Paging, sort,
 * genre, status and kids-mode values are read from AppState at call time, so callers set those
 * fields before building. Content and video requests also carry a "sid" built with AppUtils.md5
 * over their ids and a fixed suffix.
 */
package com.torrelia.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.torrelia.config.AppState;

public class UrlParams {
	public static String TAG = "TAG_URL_PROVIDER";

	/**
	 * Get Movies by category
	 */

	public static void fillMoviesCategory(ArrayList<NameValuePair> options) {
		// Clearing first keeps parameters from an earlier request out of a reused list; each "" +
		// turns a value into its text form.
		options.clear();
		options.add(new BasicNameValuePair("option", "category"));
		options.add(new BasicNameValuePair("type", "movies"));
		options.add(new BasicNameValuePair("page", "" + AppState.currentPage));
		options.add(new BasicNameValuePair("total",
				"" + AppState.totalRecords));
		options.add(new BasicNameValuePair("sort", ""
				+ AppState.movieSort));
		options.add(new BasicNameValuePair("filter", ""
				+ AppState.movieGenre));
		options.add(new BasicNameValuePair("block", "" + AppState.kidsMode));
		addCommonParams(options);
	}

	/**
	 * Get TV shows by category
	 */
	public static void fillTvShowCategory(ArrayList<NameValuePair> options) {
		options.clear();
		options.add(new BasicNameValuePair("option", "category"));
		options.add(new BasicNameValuePair("type", "tvshow"));
		options.add(new BasicNameValuePair("page", "" + AppState.currentPage));
		options.add(new BasicNameValuePair("total",
				"" + AppState.totalRecords));
		options.add(new BasicNameValuePair("sort", ""
				+ AppState.tvSort));
		options.add(new BasicNameValuePair("filter", ""
				+ AppState.tvGenre));
		// status goes out one below tvStatus, e.g. a status of 1 is sent as "0".
		options.add(new BasicNameValuePair("status", ""
				+ (AppState.tvStatus - 1)));
		options.add(new BasicNameValuePair("block", "" + AppState.kidsMode));
		addCommonParams(options);
	}

	/**
	 * catalogType 1 selects TV shows and any other value movies; sort, filter and status are fixed
	 * values here instead of the AppState choices that the other category builders read.
	 */
	public static void fillUpdateCategory(ArrayList<NameValuePair> options,
			int catalogType) {
		options.clear();
		String type = (catalogType == 1) ? "tvshow" : "movies";
		options.add(new BasicNameValuePair("option", "category"));
		options.add(new BasicNameValuePair("type", type));
		options.add(new BasicNameValuePair("page", "" + AppState.currentPage));
		options.add(new BasicNameValuePair("total",
				"" + AppState.totalRecords));
		options.add(new BasicNameValuePair("sort", "" + 4));
		options.add(new BasicNameValuePair("filter", "" + -1));
		options.add(new BasicNameValuePair("status", "" + -1));
		options.add(new BasicNameValuePair("block", "" + AppState.kidsMode));
		addCommonParams(options);
		DebugLog.logMessage("Get getUpdateCategoryNew: ", "" + options);
	}

	/**
	 * Get search results by keyword
	 * 
	 * @param options
	 * @param keyword
	 */

	public static void fillSearch(ArrayList<NameValuePair> options,
			String keyword) {
		options.clear();
		// The keyword goes as it is: the request's form encoding is its only encoding.
		options.add(new BasicNameValuePair("option", "search"));
		options.add(new BasicNameValuePair("q", "" + keyword));
		// Search paging reads searchPage and searchTotalRecords, not currentPage and totalRecords
		// as the other paged builders do.
		options.add(new BasicNameValuePair("page", ""
				+ AppState.searchPage));
		options.add(new BasicNameValuePair("total", ""
				+ AppState.searchTotalRecords));
		options.add(new BasicNameValuePair("block", "" + AppState.kidsMode));
		addCommonParams(options);
	}

	/**
	 * Get lists of movies/ TV shows by category
	 * 
	 * @param options
	 * @param categoryKey
	 */
	public static void fillContentList(ArrayList<NameValuePair> options,
			String categoryKey) {
		options.clear();
		// sid is the MD5 of "content", the key and the fixed suffix joined with nothing between
		// them, e.g. key "12" hashes "content12cthd".
		String md5Key = AppUtils.md5("content" + categoryKey + "cthd");
		options.add(new BasicNameValuePair("option", "content"));
		options.add(new BasicNameValuePair("id", categoryKey));
		options.add(new BasicNameValuePair("sid", md5Key));
		addCommonParams(options);
		DebugLog.logMessage("Get getListFilms: ", "" + options);
	}

	/**
	 * Get lists of episodes/ single movies
	 * 
	 * @param options
	 * @param movieId
	 */
	public static void fillVideos(ArrayList<NameValuePair> options,
			String movieId, String categoryId) {
		options.clear();
		// movieId and categoryId are joined without a separator, so ("1","23") and ("12","3")
		// produce the same sid.
		String md5Key = AppUtils.md5(movieId + categoryId + "cthd");
		options.add(new BasicNameValuePair("option", "filmcontent"));
		options.add(new BasicNameValuePair("id", movieId));
		options.add(new BasicNameValuePair("cataid", categoryId));
		options.add(new BasicNameValuePair("sid", md5Key));
		addCommonParams(options);
		DebugLog.logMessage("Get getVideos: ", "" + options);
	}

	/**
	 * Get all boxes
	 * 
	 * @param options
	 */
	public static void fillAllBox(ArrayList<NameValuePair> options) {
		options.clear();

		options.add(new BasicNameValuePair("option", "getbox"));
		addCommonParams(options);
		DebugLog.logMessage("Get getAllBox: ", "" + options);
	}

	/**
	 * Get the catalogs of one box
	 * 
	 * @param options
	 * @param boxId
	 */
	public static void fillCatalogInBox(ArrayList<NameValuePair> options,
			String boxId) {
		options.clear();

		options.add(new BasicNameValuePair("option", "contentbox"));
		options.add(new BasicNameValuePair("id_box", boxId));
		options.add(new BasicNameValuePair("page", "" + AppState.currentPage));
		options.add(new BasicNameValuePair("total",
				"" + AppState.totalRecords));
		options.add(new BasicNameValuePair("block", "" + AppState.kidsMode));
		addCommonParams(options);
		DebugLog.logMessage("Get getCatalogInBox: ", "" + options);
	}

	/**
	 * Add common params to each request
	 * 
	 * @param options
	 */

	public static void addCommonParams(ArrayList<NameValuePair> options) {
		// If any step throws, for instance toString on a null versionName or versionCode, the
		// catch stops further additions; entries added before that stay, so the list can lack the
		// later common fields.
		try {
			options.add(new BasicNameValuePair("os", "android"));
			options.add(new BasicNameValuePair("version",
					AppState.versionName.toString()));
			options.add(new BasicNameValuePair("versioncode",
					AppState.versionCode.toString()));
			options.add(new BasicNameValuePair("param_1",
					AppState.packageHash));
			options.add(new BasicNameValuePair("deviceid",
					AppState.deviceId));
			options.add(new BasicNameValuePair("devicename", AppState.deviceName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get configuration parameters
	 * 
	 * @param options
	 */

	public static void fillConfig(ArrayList<NameValuePair> options) {
		// Unlike the other builders this does not clear the list, so the config parameters are
		// appended after whatever it already holds.
		options.add(new BasicNameValuePair("option", "config"));
		addCommonParams(options);
	}
}
