/*
 * Turns server JSON responses and locally saved JSON into model objects and global settings.
 * Server responses come in through parseCategories, parseContents, parseBoxes, parseVideoLink and
 * parseConfig, and parseConfig writes only to static AppState and AppConstants fields, including
 * the base URL that ServiceHandler.fetch prefixes to every request. loadCategories instead reads a
 * file through FileUtils and expects a bare array with capitalised keys. Every method catches
 * JSONException, prints it, and keeps whatever was built or assigned before the failure.
 */
package com.torrelia.util;

import com.torrelia.config.AppConstants;
import com.torrelia.config.AppState;
import com.torrelia.model.Category;
import com.torrelia.model2.ItemPage;
import com.torrelia.model2.MediaDetails;
import com.torrelia.model2.VideoInfo;
import com.torrelia.model2.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * An index of 1 stores the totals in the browse counters and 2 in the search counters; any
	 * other value leaves AppState untouched. Invalid JSON returns null, while a missing field
	 * inside the array returns the categories added before it.
	 */
	public static ArrayList<Category> parseCategories(String response, int index) {
		ArrayList<Category> categories = null;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(response);
			categories = new ArrayList<Category>();
			int totalRecord = jsonObj.getInt("totalrecord");
			int numPage = jsonObj.getInt("numpage");
			switch (index) {
			case 1:
				AppState.totalRecords = totalRecord;
				AppState.totalPages = numPage;
				break;
			case 2:
				AppState.searchTotalRecords = totalRecord;
				AppState.searchTotalPages = numPage;
				break;
			}
			JSONArray jsonArray = jsonObj.getJSONArray("categories");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsnObj = jsonArray.getJSONObject(i);
				String catId = jsnObj.getString("catalog_id");
				String catName = jsnObj.getString("catalog_name");
				String catImg = jsnObj.getString("catalog_icon");
				String optionView = jsnObj.getString("option_view");
				String block18 = jsnObj.getString("block_18");
				String type = jsnObj.getString("type_film");
				Category cat = new Category();
				cat.setID(catId);
				cat.setName(catName);
				cat.setImage(catImg);
				cat.setOpView(optionView);
				cat.setBlock18(block18);
				cat.setType(type);
				categories.add(cat);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}

	public static void parseConfig(String response) {
		JSONObject jsonObj;
		try {
			// Fields are assigned one by one, so a JSONException part way through leaves the
			// earlier AppState values updated and the later ones as they were.
			jsonObj = new JSONObject(response);
			JSONArray jsonArray = jsonObj.getJSONArray("config");
			JSONObject jsnObj = jsonArray.getJSONObject(0);
			AppState.newVersion = jsnObj.getString("newversion");
			AppState.requireNewVersion = jsnObj.getString("require_newver");
			AppState.newVersionLink = jsnObj.getString("link_newver");
			AppState.newVersionMessage = jsnObj.getString("msg_newversion");
			// These three counts arrive as strings and go through Integer.parseInt, whereas
			// ads_enable is read as a JSON number.
			AppState.adInterval = Integer.parseInt(jsnObj.getString("num_ads_full"));
			AppState.adPageLimit = Integer.parseInt(jsnObj.getString("num_ads_full_detail"));
			AppState.adShowLimit = Integer.parseInt(jsnObj.getString("total_ads_full"));
			AppState.adsEnabled = jsnObj.getInt("ads_enable");
			AppState.adsType = jsnObj.getString("ads_type");
			AppState.pid = jsnObj.getString("pid");
			// Any pid containing "-1" anywhere is replaced by AppState.savedPid.
			AppState.pid = (AppState.pid.contains("-1")) ? AppState.savedPid : AppState.pid;
			AppState.messageType = jsnObj.getInt("ptype");
			AppState.messageText = jsnObj.getString("pmsg");
			AppState.messageLink = jsnObj.getString("purl");
			AppState.shareLink = jsnObj.getString("link_share");
			AppState.supportMail = jsnObj.getString("mail_center");
			AppState.oldPackage = jsnObj.getString("old_package").trim();
			AppState.newPackage = jsnObj.getString("new_package").trim();
			AppState.domain = jsnObj.getString("domain_backup").trim();
			// A domain_backup of two or more characters becomes the new base URL for
			// ServiceHandler.fetch; an empty or one-character value keeps the current one.
			AppConstants.secretPayload = (AppState.domain != null && AppState.domain.length() > 1) ? AppState.domain
					: AppConstants.secretPayload;
			AppState.requireAppPlayer = jsnObj.getInt("require_app_player") == 1;
			String pkgName = jsnObj.getString("packagename_app_player");
			// Empty player package or activity names keep the values already in AppState rather
			// than clearing them.
			AppState.playerPackageName = (pkgName.isEmpty()) ? AppState.playerPackageName : pkgName;
			String activityName = jsnObj.getString("activity_app_player");
			AppState.playerActivityName = (activityName.isEmpty()) ? AppState.playerActivityName : activityName;
			AppState.playerAppLink = jsnObj.getString("link_app_player").trim();
			AppState.playerAppName = jsnObj.getString("name_player").trim();
			AppState.playerAppMessage = jsnObj.getString("msg_player").trim();
			JSONArray arrGenres = jsonObj.getJSONArray("genres");
			// Both arrays are one longer than the genre list so that slot 0 can hold the "All
			// Genres" entry with key "-1"; three genres give arrays of length four, with the
			// server genres at indexes 1 to 3.
			AppState.genreKeys = new String[arrGenres.length() + 1];
			AppState.genreOptions = new String[arrGenres.length() + 1];
			AppState.genreKeys[0] = "-1";
			AppState.genreOptions[0] = "All Genres";
			for (int i = 0; i < arrGenres.length(); i++) {
				JSONObject genre = arrGenres.getJSONObject(i);
				String key = genre.getString("key");
				String name = genre.getString("name");
				AppState.genreKeys[i + 1] = key;
				AppState.genreOptions[i + 1] = name;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page object is created before parsing, so it is returned even for invalid JSON, just
	 * without its header and items assigned.
	 */
	public static ItemPage parseContents(String response) {
		ItemPage page = null;
		JSONObject jsonObj;
		try {
			page = new ItemPage();
			jsonObj = new JSONObject(response);
			JSONArray jsonContentArray = jsonObj.getJSONArray("content");
			DebugLog.logMessage("getContents: ", ">> Vo day: " + jsonContentArray.length());
			page.header = new VideoInfo();
			// Each content entry overwrites the same header, so with several entries only the last
			// one's values remain.
			for (int i = 0; i < jsonContentArray.length(); i++) {
				JSONObject jsnObj = jsonContentArray.getJSONObject(i);
				page.header.setYear(jsnObj.getString("year"));
				page.header.setImdb(jsnObj.getString("imdb"));
				page.header.setStatus(jsnObj.getString("status"));
				page.header.setGenres(jsnObj.getString("genres"));
				page.header.setDescription(jsnObj.getString("descrip"));
			}
			JSONArray jsonArray = jsonObj.getJSONArray("listvideos");
			page.items = new ArrayList<VideoItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsnObj = jsonArray.getJSONObject(i);
				String entryId = jsnObj.getString("film_id");
				String entryName = jsnObj.getString("film_name");
				String entryIcon = jsnObj.getString("film_icon");
				// The fourth VideoItem argument is always passed as an empty string here.
				VideoItem item = new VideoItem(entryId, entryName, entryIcon, "");
				page.items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * Only the first element of "videos" is used, and its film_link is run through
	 * CryptoUtils.decrypt with AppState.derivedKeyTail. Returns null if the JSON cannot be read.
	 */
	public static String parseVideoLink(String response) {
		JSONObject jsonObj;
		String videoLink = null;
		try {
			jsonObj = new JSONObject(response);
			JSONArray jsonArray = jsonObj.getJSONArray("videos");
			JSONObject mediaLink = jsonArray.getJSONObject(0);
			videoLink = mediaLink.getString("film_link");
			videoLink = CryptoUtils.decrypt(videoLink, AppState.derivedKeyTail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoLink;
	}

	/**
	 * A null response returns null; otherwise a list is always returned, empty or partly filled
	 * when the JSON is bad.
	 */
	public static ArrayList<MediaDetails> parseBoxes(String response) {
		ArrayList<MediaDetails> boxes = null;
		if (response != null) {
			boxes = new ArrayList<MediaDetails>();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(response);
				JSONArray jsonArray = jsonObj.getJSONArray("box");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsnObj = jsonArray.getJSONObject(i);
					String id = jsnObj.getString("id_box");
					String name = jsnObj.getString("name_box");
					String image = jsnObj.getString("image_box");
					MediaDetails box = new MediaDetails();
					box.setId(id);
					box.setName(name);
					box.setImage(image);
					boxes.add(box);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return boxes;
	}

	/**
	 * The argument is the FileUtils type that picks which saved file to read, and a missing file
	 * returns null. The keys read are ID, Name, Image, Block18 and Type, and the option view is
	 * always set to "0" since no such key is read.
	 */
	public static ArrayList<Category> loadCategories(int category) {
		ArrayList<Category> categories = null;
		JSONArray jsonArray;
		String response = FileUtils.readFile(category);
		if (response != null) {
			try {
				jsonArray = new JSONArray(response);
				categories = new ArrayList<Category>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsnObj = jsonArray.getJSONObject(i);
					String catId = jsnObj.getString("ID");
					String catName = jsnObj.getString("Name");
					String catImg = jsnObj.getString("Image");
					String block18 = jsnObj.getString("Block18");
					String type = jsnObj.getString("Type");
					Category cat = new Category();
					cat.setID(catId);
					cat.setName(catName);
					cat.setImage(catImg);
					cat.setOpView("0");
					cat.setBlock18(block18);
					cat.setType(type);
					categories.add(cat);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categories;
	}
}
