/*
 * Adapts a list of NamedFlag items to plain rows that show only each item's name; the selected
 * flag is not displayed.
 */
package com.torrelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrelia.androidbox.R;
import com.torrelia.model2.NamedFlag;

import java.util.ArrayList;

// Rows of the settings' contact actions: the name of each
public class ContactAdapter extends BaseAdapter {

	private final ArrayList<NamedFlag> items;
	private LayoutInflater inflater;

	public ContactAdapter(Context context, ArrayList<NamedFlag> items) {
		super();
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the NamedFlag itself, so a click handler can read both its name and its flag.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, but the text view is looked up on every bind because no holder
		// is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.txt_contact_name);
		name.setText(items.get(position).getName());
		return convertView;
	}
}
