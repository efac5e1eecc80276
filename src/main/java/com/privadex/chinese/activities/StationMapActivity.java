/*
 * Shows the name of one station of the city already loaded into StationManager. The user can open
 * AddCommentActivity for it or go back. The station arrives as the string extra "stationid" and is
 * passed on as the int extra "station_id", together with city_id.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privadex.chinese.R;
import com.privadex.chinese.util.StationManager;

/**
 * A station of the open city, from which a comment on it can be added.
 */
public class StationMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_map);
		Bundle bundle = getIntent().getExtras();
		final String stationID = bundle.getString("stationid");
		final int city_id = bundle.getInt("city_id");

		TextView tvName = (TextView) findViewById(R.id.tvStationName);
		// The station must be among those of the last loadCity call, since getStationByID returns
		// null for any other id.
		tvName.setText(StationManager.getSingleton().getStationByID(stationID).getName(this));

		Button btnComment = (Button) findViewById(R.id.btnComment);
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationMapActivity.this, AddCommentActivity.class);
				intent.putExtra("city_id", city_id);
				// stationID must hold only digits, because parseInt throws at click time for
				// anything else.
				intent.putExtra("station_id", Integer.parseInt(stationID));
				startActivity(intent);
			}
		});
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
