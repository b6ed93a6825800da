package com.torrelia.adapter;

import java.util.ArrayList;
import java.util.List;

// One group of the filter list: its title and the option names under it
public class FilterGroup {

	public String title;
	public final List<String> children = new ArrayList<String>();

	public FilterGroup(String title) {
		this.title = title;
	}
}
