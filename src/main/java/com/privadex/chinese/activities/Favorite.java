/*
 * Shows one city's saved favorites (stations, routes and strategy notes) in a single list view,
 * swapping adapters as three tab buttons are pressed. The favorites live in three preference files
 * whose names end with the city id. initFav parses each file's key set into an in-memory list
 * once, at creation. A long press on a row asks for confirmation, then removes the key from its
 * file and the entry from the list. Public helpers let row views open a station map, load a route
 * on the metro map, or share a favorite.
 */
package com.privadex.chinese.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.privadex.chinese.R;
import com.privadex.chinese.adapters.CommentAdapter;
import com.privadex.chinese.adapters.FavoriteRoutesAdapter;
import com.privadex.chinese.adapters.StationAutoCompleteAdapter;
import com.privadex.chinese.models.Station;
import com.privadex.chinese.util.DownloadManager;
import com.privadex.chinese.util.StationManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Favorite extends ListActivity {
	private Context context;
	private DownloadManager mDM;
	private StationManager mSM;
	private ArrayList<String> routesList;
	private ArrayList<Station> stationsList;
	private ArrayList<String> strategyList;
	private Vibrator vibrator;

	private Button btnStation;
	private Button btnRoute;
	private Button btnStrategy;
	/**
	 * Selects which city's preference files are read and written, and is passed on to the comment
	 * adapter and the station map screen.
	 */
	private int city_id;
	/**
	 * Taken from the launch extras and used only when sharing, where both values are sent as
	 * strings.
	 */
	private double mdLatitude;
	private double mdLongitude;

	private FavoriteRoutesAdapter routesAdapter;
	private StationAutoCompleteAdapter stationAdapter;
	private CommentAdapter commentAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.favorite);

		context = this;
		mDM = DownloadManager.getSingleton();
		// With no downloaded data the screen hands off to RGuideLoading. finish() does not return
		// early, so the else branch is what keeps the setup below from running.
		if (mDM.size()==0) {
			Intent intent = new Intent();
			intent.setClass(this, RGuideLoading.class);
			startActivity(intent);
			finish();
		}else{
			mSM = StationManager.getSingleton();
			Bundle bundle = getIntent().getExtras();
			// The launching intent must carry extras holding city_id, latitude and longitude.
			city_id = bundle.getInt("city_id");
			mdLatitude = bundle.getDouble("latitude");
			mdLongitude = bundle.getDouble("longitude");

			// initFav runs before the tab buttons are looked up and ends by showing the station
			// list. setButtonImg(1) at the end only marks the station tab as selected.
			initFav();
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			btnStation = (Button) findViewById(R.id.station);
			btnStation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setButtonImg(1);
					showStationsListView();
				}
			});

			btnRoute = (Button) findViewById(R.id.route);
			btnRoute.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setButtonImg(2);
					showRoutesListView();
				}
			});

			btnStrategy = (Button) findViewById(R.id.strategy);
			btnStrategy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setButtonImg(3);
					showStrategyListView();
				}
			});
			setButtonImg(1);
		}
	}

	private void initFav() {
		SharedPreferences sp_fav_Station = getSharedPreferences(
				"favorite_Station_" + city_id, MODE_PRIVATE);
		String sp_Station = sp_fav_Station.getAll().toString();
		// Keys are recovered from the map's printed form, which requires every stored value to be
		// empty. For example, {12=, 34=} is cut to "12=, 34" and split into 12 and 34. An empty
		// file prints as {}, of length 2, so this list is not assigned.
		if (sp_Station.length() > 2) {
			stationsList = new ArrayList<Station>();
			String[] sp_route_all = sp_Station.substring(1,
					sp_Station.length() - 2).split("=, ");
			for (int i = 0; i < sp_route_all.length; i++) {
				mSM.getAllStationNameContains(
						mSM.getStationByID(sp_route_all[i])
								.getName(context), context);
				// Each key is a station ID, and the Station object itself is stored in the list.
				stationsList.add(mSM.getStationByID(sp_route_all[i]));
			}
		}

		SharedPreferences sp_fav_Route = getSharedPreferences(
				"favorite_Route_" + city_id, MODE_PRIVATE);
		String sp_Route = sp_fav_Route.getAll().toString();
		if (sp_Route.length() > 2) {
			routesList = new ArrayList<String>();
			String[] sp_route_all = sp_Route.substring(1, sp_Route.length() - 2)
					.split("=, ");
			for (int i = 0; i < sp_route_all.length; i++) {
				// Route keys are "fromID_toID". Key 12_34 becomes "FromName - ToName_12-34",
				// keeping the IDs after the underscore for deleting and opening the route.
				routesList.add(mSM.getStationByID(sp_route_all[i].split("_")[0]).getName(context)
								+ " - "
								+ mSM.getStationByID(sp_route_all[i].split("_")[1]).getName(context)
												+ "_"
												+ sp_route_all[i].split("_")[0]
												+ "-"
												+ sp_route_all[i].split("_")[1]);
			}
		}
		
		SharedPreferences sp_fav_Strategy = getSharedPreferences("favorite_Strategy_" + city_id, MODE_PRIVATE);
		String sp_Strategy = sp_fav_Strategy.getAll().toString();
		if(sp_Strategy.length() > 2){
			strategyList = new ArrayList<String>();
			// Strategy keys are "##" plus the text, each with an empty value, split like the
			// stations. Keys of two chars or fewer hold no text and are skipped.
			String[] sp_route_all = sp_Strategy.substring(1, sp_Strategy.length() - 2).split("=, ");
			for (int i = 0; i < sp_route_all.length; i++) {
				if(sp_route_all[i].length() > 2)
				strategyList.add(sp_route_all[i].substring(2));
			}
		}
		
		// The station list is the initial view, matching the tab marked in onCreate.
		showStationsListView();
	}

	private void showStationsListView() {

		stationAdapter = new StationAutoCompleteAdapter(
				context, stationsList, mSM);
		ListView listView = (ListView) findViewById(android.R.id.list);

		listView.setAdapter(stationAdapter);

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Station is taken from the row view's tag, not from stationsList.
				final Station itemStation = (Station) view
						.getTag();
				// Gives 80 ms of vibration as feedback for the long press.
				vibrator.vibrate(80);
				// The position is captured for removing the entry from stationsList once the user
				// confirms.
				final int n = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Favorite.this);

				builder.setTitle(
						getResources().getString(R.string.deletefavourite))
						.setCancelable(true)
						.setNegativeButton(
								getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										SharedPreferences sp_fav = getSharedPreferences(
												"favorite_Station_" + city_id, MODE_PRIVATE);
										SharedPreferences.Editor editor = sp_fav
												.edit();
										// The stored key is the station ID, so removing it drops
										// the favorite. commit writes it out before the in-memory
										// list changes.
										editor.remove(itemStation.getStationID());
										editor.commit();

										stationsList.remove(n);
										stationAdapter.notifyDataSetChanged();
									}
								});
				builder.show();
				// Returning false leaves the long click unconsumed.
				return false;
			}

		});

	}

	private void showRoutesListView() {
		routesAdapter = new FavoriteRoutesAdapter(context, routesList);
		ListView listView = (ListView) findViewById(android.R.id.list);

		listView.setAdapter(routesAdapter);

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row tag is a route string in the "Names_from-to" form built by initFav.
				final String itemString = (String) view
						.getTag();
				vibrator.vibrate(80);
				// The row id, cast to int, is used as the index into routesList.
				final int n = (int) id;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Favorite.this);

				builder.setTitle(
						getResources().getString(R.string.deletefavourite))
						.setCancelable(true)
						.setNegativeButton(
								getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										SharedPreferences sp_fav = getSharedPreferences(
												"favorite_Route_" + city_id, MODE_PRIVATE);
										SharedPreferences.Editor editor = sp_fav
												.edit();
										// Rebuilds the stored key from the tag. For example, "A -
										// B_12-34" yields "12_34".
										editor.remove(itemString
												.split("_")[1].split("-")[0]
												+ "_"
												+ itemString.split("_")[1].split("-")[1]);
										editor.commit();

										routesList.remove(n);
										routesAdapter.notifyDataSetChanged();
									}
								});
				builder.show();
				return false;
			}

		});

	}

	private void showStrategyListView() {
		commentAdapter = new CommentAdapter(context, strategyList, city_id);
		ListView listView = (ListView) findViewById(android.R.id.list);

		listView.setAdapter(commentAdapter);

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row tag is the strategy text without its "##" prefix, which is why the
				// prefix is added back when removing the key.
				final String itemString = (String) view
						.getTag();
				vibrator.vibrate(80);
				final int n = (int) id;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Favorite.this);

				builder.setTitle(
						getResources().getString(R.string.deletefavourite))
						.setCancelable(true)
						.setNegativeButton(
								getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										SharedPreferences sp_fav = getSharedPreferences(
												"favorite_Strategy_" + city_id, MODE_PRIVATE);
										SharedPreferences.Editor editor = sp_fav
												.edit();
										editor.remove("##" + itemString);
										editor.commit();
										
										strategyList.remove(n);
										commentAdapter.notifyDataSetChanged();
									}
								});
				builder.show();
				return false;
			}
		});
	}

	/**
	 * Removes only the in-memory entry at n and refreshes the adapter. The stored preference is
	 * left untouched.
	 */
	public void delStrategyList(int n) {
		strategyList.remove(n);
		commentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 1 selects the station tab and 2 the route tab. Any other value selects the strategy tab. The
	 * selected button gets the bt_station_info_dowm drawable and the others get the "up" one.
	 */
	private void setButtonImg(int whichSelect) {
		switch (whichSelect) {
		case 1:
			btnStation
					.setBackgroundResource(R.drawable.bt_station_info_dowm);
			btnRoute
					.setBackgroundResource(R.drawable.bt_station_info_up);
			btnStrategy.setBackgroundResource(R.drawable.bt_station_info_up);
			break;
		case 2:
			btnStation
					.setBackgroundResource(R.drawable.bt_station_info_up);
			btnRoute
					.setBackgroundResource(R.drawable.bt_station_info_dowm);
			btnStrategy.setBackgroundResource(R.drawable.bt_station_info_up);
			break;
		default:
			btnStation
					.setBackgroundResource(R.drawable.bt_station_info_up);
			btnRoute
					.setBackgroundResource(R.drawable.bt_station_info_up);
			btnStrategy.setBackgroundResource(R.drawable.bt_station_info_dowm);
			break;
		}

	}	

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop, and each start also logs a page
		// event.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("收藏页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume is paired with onPause below, so both must stay in step.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void openStationMap(Station station) {
		openStationMapActivity(station.getStationID());
	}
	
	public void openMetroMap(String route) {
		// Sets the update flag on the shared metroMap before loading the route. Both station IDs
		// are parsed from the "Names_from-to" string, after which this screen finishes.
		ActivityFactory.metroMap.setUpdateMap(true);
		ActivityFactory.metroMap.loadRoute(route.split("_")[1].split("-")[0], route.split("_")[1].split("-")[1]);
		finish();
	}
	
	public void openStationMapActivity(String stationID) {
		Intent intent = new Intent();
		intent.setClass(this, StationMapActivity.class);
		Bundle bundle = new Bundle();
		// The station map reads "stationid" and "city_id" from these extras.
		bundle.putString("stationid", stationID);
		bundle.putInt("city_id", city_id);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public String getStationNameById(String id) {
		return mSM.getStationByID(id).getName(context);
	}
	
	public void shareFavTo(String strFav) {
			Intent intent = new Intent(this, ShareToAllActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("latitude", String.valueOf(mdLatitude));
		    bundle.putString("longitude", String.valueOf(mdLongitude));
		    // The shared text is the favorite followed by two spaces and the msginfo string
		    // resource.
		    bundle.putString("content", strFav+"  "+ getResources().getString(R.string.msginfo));
		    intent.putExtras(bundle);	
			startActivity(intent);	
	}
	
}
