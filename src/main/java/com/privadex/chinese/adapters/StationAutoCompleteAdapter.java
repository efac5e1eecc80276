package com.privadex.chinese.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privadex.chinese.R;
import com.privadex.chinese.activities.Favorite;
import com.privadex.chinese.models.Station;
import com.privadex.chinese.util.StationManager;

import java.util.ArrayList;

/**
 * Favorite stations; a row opens its station.
 */
public class StationAutoCompleteAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Station> mStations;

	public StationAutoCompleteAdapter(Context context, ArrayList<Station> stations, StationManager sm) {
		this.context = context;
		this.mStations = stations;
	}

	@Override
	public int getCount() {
		return mStations == null ? 0 : mStations.size();
	}

	@Override
	public Object getItem(int position) {
		return mStations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
		final Station station = mStations.get(position);
		((TextView) view.findViewById(R.id.tvItem)).setText(station.getName(context));
		view.findViewById(R.id.btnShare).setVisibility(View.GONE);
		view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		view.setTag(station);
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
