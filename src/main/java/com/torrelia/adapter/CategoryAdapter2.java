/*
 * Adapts a growing list of Category objects to a grid of image-and-name cells. The adapter keeps
 * and mutates the very list passed in: addCategories appends a page and clearCategories empties
 * it. Each change is followed by notifyDataSetChanged, and callers holding the same list see the
 * change too. Cells are recycled through a ViewHolder stored in the view's tag, and images load
 * through the shared ImageLoader.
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
import com.torrelia.model.Category;

import java.util.ArrayList;

// Grid of categories (image + name); later pages of a paged list are appended
public class CategoryAdapter2 extends BaseAdapter {

	/**
	 * Final, so paging changes the contents of the caller's list, never the reference.
	 */
	private final ArrayList<Category> categories;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public CategoryAdapter2(Context context, ArrayList<Category> categories) {
		super();
		this.categories = categories;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_image)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	// appends a page of categories
	public void addCategories(ArrayList<Category> page) {
		// Nothing is deduplicated, so adding the same page twice shows its items twice.
		categories.addAll(page);
		notifyDataSetChanged();
	}

	public void clearCategories() {
		categories.clear();
		notifyDataSetChanged();
	}

	public Category getCategory(int position) {
		return categories.get(position);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.img_category);
			viewHolder.name = (TextView) convertView.findViewById(R.id.txt_category_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Category category = getCategory(position);
		viewHolder.name.setText(category.getName());
		ImageLoader.getInstance().displayImage(category.getImage(), viewHolder.image, options);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
