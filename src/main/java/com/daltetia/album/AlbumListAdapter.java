/*
 * Binds a list of ListItem rows to a list view, each row inflated from album_list_item and holding
 * a name and a time text. The adapter keeps the very list it was given, so removeItem and any
 * change the caller makes to that list show up after notifyDataSetChanged. getView reuses rows
 * through a ViewHolder stored in the view's tag.
 */
package com.daltetia.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetia.example.R;

import java.util.ArrayList;

/**
 * Shows one row per ListItem: its name, and under it its time (empty for local files).
 */
public class AlbumListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Every position in getItem, getView and removeItem indexes straight into this list.
	 */
	private final ArrayList<ListItem> listData;

	public AlbumListAdapter(Context context, ArrayList<ListItem> listData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift once a row above is removed.
		return position;
	}

	/**
	 * Drops the row from the data only; the caller calls notifyDataSetChanged afterwards.
	 */
	public void removeItem(int position) {
		listData.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no row to reuse, one is inflated and its two TextViews are cached in the tag so
		// reuse skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.album_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = convertView.findViewById(R.id.album_item_name);
			holder.timeView = convertView.findViewById(R.id.album_item_time);
			convertView.setTag(holder);
		} else {
			// Rows reaching here were inflated above, so their tag is always a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		ListItem item = listData.get(position);
		holder.nameView.setText(item.getName());
		holder.timeView.setText(item.getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		TextView timeView;
	}
}
