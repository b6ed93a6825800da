/*
 * Adapts a list of VideoItem objects to a grid of icon-and-title cells. Two display settings each
 * trigger a redraw: a selected title painted yellow, and a reversed order. Every index lookup goes
 * through getVideo, so getItem, getView and outside callers of getVideo all see the same order.
 */
package com.torrelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.androidbox.R;
import com.torrelia.model2.VideoItem;

import java.util.ArrayList;

/**
 * Grid of a category's videos. The chosen video's title shows in yellow. When reversed, row N
 * shows (and getVideo(N) returns) the Nth video from the end.
 */
public class VideoAdapter extends BaseAdapter {

	private ArrayList<VideoItem> videos;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Starts empty so that equals in getView has a receiver before any title is set. Matching is
	 * by exact title text, so every video sharing that title is highlighted.
	 */
	private String selectedTitle = "";
	private boolean reversed = false;

	public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
		super();
		this.videos = videos;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setVideos(ArrayList<VideoItem> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	public void setSelectedTitle(String title) {
		selectedTitle = title;
		notifyDataSetChanged();
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
		notifyDataSetChanged();
	}

	// the video shown at this row
	public VideoItem getVideo(int position) {
		// Mirrors the index when reversed. With 5 videos, row 0 maps to index 4 and row 4 maps to
		// index 0.
		return videos.get(reversed ? videos.size() - 1 - position : position);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the list index, so it does not follow the reversal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_video, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img_video);
			viewHolder.title = (TextView) convertView.findViewById(R.id.txt_video_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		VideoItem video = getVideo(position);
		viewHolder.title.setText(video.getTitle());
		// The colour is set on each bind, because a recycled cell may still be yellow from the
		// video it showed before.
		viewHolder.title.setTextColor(selectedTitle.equals(video.getTitle()) ? Color.YELLOW : Color.WHITE);
		ImageLoader.getInstance().displayImage(video.getIcon(), viewHolder.image, options);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
	}
}
