/*
 * Adapts a list of MediaDetails boxes to a grid. Each cell shows a name and an image that the
 * shared ImageLoader loads asynchronously. The adapter reads whichever list it currently holds,
 * and setBoxes swaps that reference and redraws. getView reuses recycled cells through a
 * ViewHolder kept in each view's tag.
 */
package com.torrelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrelia.androidbox.R;
import com.torrelia.model2.MediaDetails;

import java.util.ArrayList;

/**
 * Grid of boxes. A box keeps its id, name and image in the id, name and image of MediaDetails
 * (see JsonParser.parseBoxes).
 */
public class CategoryAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, not copied. Edits the caller makes to it show up only after
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<MediaDetails> boxes;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public CategoryAdapter(Context context, ArrayList<MediaDetails> boxes) {
		super();
		this.boxes = boxes;
		this.inflater = LayoutInflater.from(context);
		// The placeholder covers loading, a null or empty URI and a failed download. Loaded images
		// are cached in memory and on disk, so scrolling back can be served from cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	// replaces the boxes shown
	public void setBoxes(ArrayList<MediaDetails> boxes) {
		this.boxes = boxes;
		notifyDataSetChanged();
	}

	public MediaDetails getBox(int position) {
		return boxes.get(position);
	}

	@Override
	public int getCount() {
		return boxes.size();
	}

	@Override
	public Object getItem(int position) {
		return getBox(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id does not stay with its box after setBoxes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled cell is available. Only then is the layout inflated
		// and its children looked up, and the holder is stored as the tag for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img_category);
			viewHolder.name = (TextView) convertView.findViewById(R.id.txt_category_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MediaDetails box = getBox(position);
		viewHolder.name.setText(box.getName());
		ImageLoader.getInstance().displayImage(box.getImage(), viewHolder.image, options);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
