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
 * Favorite strategies, kept as keys "##" + text in favorite_Strategy_<city_id>.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> mStrategies;
	private int city_id;

	public CommentAdapter(Context context, ArrayList<String> strategies, int city_id) {
		this.context = context;
		this.mStrategies = strategies;
		this.city_id = city_id;
	}

	@Override
	public int getCount() {
		return mStrategies == null ? 0 : mStrategies.size();
	}

	@Override
	public Object getItem(int position) {
		return mStrategies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
		final String text = mStrategies.get(position);
		((TextView) view.findViewById(R.id.tvItem)).setText(text);
		view.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favorite) context).shareFavTo(text);
			}
		});
		view.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getSharedPreferences("favorite_Strategy_" + city_id, 0).edit().remove("##" + text)
						.commit();
				((Favorite) context).delStrategyList(position);
			}
		});
		view.setTag(text);
		return view;
	}
}
