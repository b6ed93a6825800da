/*
 * Feeds an ExpandableListView with filter groups whose children are option strings, and keeps the
 * chosen movie sort and genre in shared AppState fields. getGroupView draws each group header and
 * keeps it expanded. getChildView inflates or reuses a row and highlights it in yellow with a
 * check icon when its text equals AppState.movieSortName or AppState.movieGenreName. It also
 * attaches a click listener that calls updateSelection and then redraws every row, so the
 * highlight moves to the new choice. Both AppState names must be non-null before any row is drawn,
 * because contentEquals is called on them.
 */
package com.torrelia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.util.DebugLog;

public class FilterListAdapter extends BaseExpandableListAdapter {

	private String logTag = "Adapter Filter";
	TextView titleView = null;
	ImageView iconView = null;

	// The activity that uses the adapter class
	public Activity activity;

	// The filter groups shown in the list
	private final SparseArray<FilterGroup> groups;

	// The inflater used in the context
	public LayoutInflater inflater;

	// add all fields
	public FilterListAdapter(Activity act, SparseArray<FilterGroup> groups) {
		super();
		activity = act;
		this.groups = groups;
		this.inflater = act.getLayoutInflater();
	}

	// return the filter child's name
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Groups are looked up by SparseArray key, so they must be stored under keys 0 to
		// getGroupCount()-1 for list positions to match. A missing key returns null and fails here
		// with a NullPointerException.
		return groups.get(groupPosition).children.get(childPosition);
	}

	// return the child row id
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	// returns the filter child row
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Children must be Strings, because the text is cast directly and is also compared against
		// the AppState names.
		final String childText = (String) getChild(groupPosition, childPosition);
		final ViewHolder viewHolder;
		// A new row gets its two views looked up once and cached in a ViewHolder stored as the
		// view tag. A recycled row reads the holder back from that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listrow_details, null);
			viewHolder = new ViewHolder();
			viewHolder.label = (TextView) convertView.findViewById(R.id.textView1);
			viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.icon_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// The match is by text only and ignores the group. If a sort option and a genre option had
		// the same text, both rows would be highlighted.
		if (AppState.movieSortName.contentEquals(childText)){
			viewHolder.label.setTextColor(Color.YELLOW);
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		} else if (AppState.movieGenreName.contentEquals(childText)){
			viewHolder.label.setTextColor(Color.YELLOW);
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			// The reset is needed because a recycled row may still carry yellow text and a visible
			// icon from the item it showed before.
			viewHolder.label.setTextColor(Color.WHITE);
			viewHolder.checkIcon.setVisibility(View.GONE);
		}
		viewHolder.label.setText(childText);

		// A new listener replaces the previous one on every bind, so it captures this row's text
		// and positions rather than those of the item the view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugLog.showToast(activity, childText, Toast.LENGTH_SHORT);
				DebugLog.logMessage(logTag, groupPosition + "Vo day" + childPosition);

				// Gives immediate feedback on the tapped row before the full redraw.
				viewHolder.label.setTextColor(Color.YELLOW);
				viewHolder.checkIcon.setVisibility(View.VISIBLE);

				updateSelection(childText, groupPosition, childPosition);

				// Redrawing all rows removes the highlight from the option that was selected
				// before in the same group.
				FilterListAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Maps a tapped option onto AppState by group position. Group 0 stores a 1-based sort index:
	 * the third option, childPosition 2, gives movieSort 3. Group 1 stores
	 * genreKeys[childPosition], so genreKeys needs at least as many entries as the genre group has
	 * children. Any other group is ignored.
	 */
	public void updateSelection(String selectedOptionName, int groupPosition,
			int childPosition) {

		// Sorting Option
		if (groupPosition == 0) {
			AppState.movieSortName = selectedOptionName;
			AppState.movieSort = childPosition + 1;

		}

		// Genre
		if (groupPosition == 1) {
			AppState.movieGenreName = selectedOptionName;
			AppState.movieGenre = AppState.genreKeys[childPosition];
		}



	}

	/**
	 * Caches the label and check icon of a child row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView label;
		ImageView checkIcon;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; selection goes through the click listener that each
		// row gets in getChildView.
		return false;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.listrow_group, null);
		}  else {
			view = convertView;
		}
		// The root of listrow_group must be a CheckedTextView and the parent must be an
		// ExpandableListView, because both are cast. Calling expandGroup on every draw reopens any
		// group the user collapses.
		FilterGroup filter = (FilterGroup) getGroup(groupPosition);
		((CheckedTextView) view).setText(filter.title);
		((CheckedTextView) view).setChecked(isExpanded);
		((ExpandableListView)parent).expandGroup(groupPosition);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
