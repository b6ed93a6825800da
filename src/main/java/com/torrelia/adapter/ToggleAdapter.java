/*
 * Adapts a list of NamedFlag items to rows with a name and a check box that mirrors the item's
 * selected flag. updateItem writes the new flag into the shared item and redraws. The box is then
 * set from the model each time a row is bound, so it holds no state of its own.
 */
package com.torrelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrelia.androidbox.R;
import com.torrelia.model2.NamedFlag;

import java.util.ArrayList;

/**
 * Rows of the settings' on/off toggles. The check box only shows the state; the row click of
 * the ListView changes it through updateItem.
 */
public class ToggleAdapter extends BaseAdapter {

	private final ArrayList<NamedFlag> items;
	private LayoutInflater inflater;

	public ToggleAdapter(Context context, ArrayList<NamedFlag> items) {
		super();
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public void updateItem(int position, boolean value) {
		// This changes the NamedFlag inside the caller's list. A position outside 0 to size minus
		// 1 throws IndexOutOfBoundsException from ArrayList.get.
		items.get(position).setSelected(value);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_toggle, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.txt_toggle_name);
			viewHolder.state = (CheckBox) convertView.findViewById(R.id.chk_toggle_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NamedFlag flag = items.get(position);
		viewHolder.name.setText(flag.getName());
		// Set on every bind, because a recycled row still carries the checked state of the item it
		// showed before.
		viewHolder.state.setChecked(flag.isSelected());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox state;
	}
}
