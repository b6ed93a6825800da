package com.torrelia.model2;

/**
 * One video of a category's list. The link is empty at parse time: the stream link is fetched
 * when the video is tapped.
 */
public class VideoItem {
	String id;
	String title;
	String icon;
	String link;

	public VideoItem(String id, String title, String icon, String link) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
