/*
 * Lists favorite strategies as favorite_item rows, and lets each row share or delete its text
 * through the Favorite screen that owns the list. The context must be that Favorite activity,
 * since both buttons cast it.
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
 * Favorite strategies, kept as keys "##" + text in favorite_Strategy_<city_id>.
 */
public class CommentAdapter extends FavoriteAdapter<String> {
	private int city_id;

	public CommentAdapter(Context context, ArrayList<String> strategies, int city_id) {
		super(context, strategies);
		this.city_id = city_id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String text = mItems.get(position);
		View view = inflateRow(position, text);
		view.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favorite) context).shareFavTo(text);
			}
		});
		view.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the preference under "##" + text first, and commit writes that change
				// before the list entry at position is dropped. This keeps the stored and the
				// shown favorites in step.
				context.getSharedPreferences("favorite_Strategy_" + city_id, Context.MODE_PRIVATE).edit()
						.remove("##" + text).commit();
				((Favorite) context).delStrategyList(position);
			}
		});
		return view;
	}
}
