/*
 * Base adapter for the Favorite screen's lists. It holds the item list and the context, and
 * inflateRow builds each row for the subclasses' getView.
 */
package com.privadex.chinese.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privadex.chinese.R;

import java.util.ArrayList;

/**
 * A tab of Favorite: a null list shows as empty, each row carries its item as tag.
 */
abstract class FavoriteAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ArrayList<T> mItems;

	FavoriteAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected View inflateRow(int position, String text) {
		// A fresh row is inflated on every call, and the subclasses here pass no convertView into
		// it.
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
		((TextView) view.findViewById(R.id.tvItem)).setText(text);
		// The tag is the item itself, not the shown text, so for a route it holds the whole stored
		// string.
		view.setTag(mItems.get(position));
		return view;
	}
}
