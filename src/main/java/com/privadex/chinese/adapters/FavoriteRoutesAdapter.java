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

import java.util.ArrayList;

/**
 * Favorite routes, each "A - B_from-to"; a row shows the route on the map.
 */
public class FavoriteRoutesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> mRoutes;

	public FavoriteRoutesAdapter(Context context, ArrayList<String> routes) {
		this.context = context;
		this.mRoutes = routes;
	}

	@Override
	public int getCount() {
		return mRoutes == null ? 0 : mRoutes.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoutes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
		final String route = mRoutes.get(position);
		final String name = route.split("_")[0];
		((TextView) view.findViewById(R.id.tvItem)).setText(name);
		view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		view.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favorite) context).shareFavTo(name);
			}
		});
		view.setTag(route);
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
