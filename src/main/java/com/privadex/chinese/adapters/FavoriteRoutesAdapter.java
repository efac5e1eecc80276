/*
 * Lists favorite routes stored as "<name>_<rest>" strings and shows only the name part. The delete
 * button is hidden and share sends the name. A tap on the row hands the whole string to
 * Favorite.openMetroMap.
 */
package com.privadex.chinese.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.privadex.chinese.R;
import com.privadex.chinese.activities.Favorite;

import java.util.ArrayList;

/**
 * Favorite routes, each "A - B_from-to"; a row shows the route on the map.
 */
public class FavoriteRoutesAdapter extends FavoriteAdapter<String> {

	public FavoriteRoutesAdapter(Context context, ArrayList<String> routes) {
		super(context, routes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String route = mItems.get(position);
		// The part before the first "_": "A - B_12-34" gives "A - B", and a string with no "_" is
		// shown whole.
		final String name = route.split("_")[0];
		View view = inflateRow(position, name);
		view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		view.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favorite) context).shareFavTo(name);
			}
		});
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favorite) context).openMetroMap(route);
			}
		});
		// A long press still reaches the list's long-click listener.
		view.setLongClickable(true);
		return view;
	}
}
