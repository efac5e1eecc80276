/*
 * Lists Station objects for the Favorite screen by their name in the current language. Both row
 * buttons are hidden, and a tap opens the station through Favorite.openStationMap. The context
 * must be the Favorite activity for that cast to hold.
 */
package com.privadex.chinese.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.privadex.chinese.R;
import com.privadex.chinese.activities.Favorite;
import com.privadex.chinese.models.Station;
import com.privadex.chinese.util.StationManager;

import java.util.ArrayList;

/**
 * Favorite stations; a row opens its station.
 */
public class StationAutoCompleteAdapter extends FavoriteAdapter<Station> {

	public StationAutoCompleteAdapter(Context context, ArrayList<Station> stations, StationManager sm) {
		super(context, stations);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Station station = mItems.get(position);
		// The row text comes from Station.getName, so it follows the device locale at the moment
		// the row is drawn.
		View view = inflateRow(position, station.getName(context));
		view.findViewById(R.id.btnShare).setVisibility(View.GONE);
		view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favorite) context).openStationMap(station);
			}
		});
		// A long press still reaches the list's long-click listener.
		view.setLongClickable(true);
		return view;
	}
}
