/*
 * Shows a city's metro map page in a WebView, with a list of route steps between two stations
 * below it. onCreate reads city_id and the position from the intent and loads that city into the
 * shared StationManager. It also wires the settings and favorites buttons, which pass the same
 * three extras on. loadRoute fills mRoutes by a breadth-first search over each line's previous and
 * next station links. setUpdateMap(true) then makes the next onResume write those steps into
 * tvRoute, so both calls must come before the screen returns to front.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.privadex.chinese.R;
import com.privadex.chinese.models.Line;
import com.privadex.chinese.models.LineStation;
import com.privadex.chinese.models.Route;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.StationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The city's metro map, with the way between two stations when one was asked for.
 */
public class MetroMap extends Activity {
	private int city_id;
	private double mdLatitude;
	private double mdLongitude;
	private StationManager mSM;
	/**
	 * Steps of the last route loaded. Each loadRoute call replaces them all, and onResume reads
	 * them.
	 */
	private ArrayList<Route> mRoutes = new ArrayList<Route>();
	/**
	 * Set through setUpdateMap. onResume clears it, so the route text is rebuilt once per update
	 * rather than on every resume.
	 */
	private boolean mbUpdateMap = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.metro_map);
		// Stores this instance in the static ActivityFactory.metroMap, so code holding that field
		// can call loadRoute and setUpdateMap on the live screen.
		ActivityFactory.metroMap = this;

		Bundle bundle = getIntent().getExtras();
		city_id = bundle.getInt("city_id");
		mdLatitude = bundle.getDouble("latitude");
		mdLongitude = bundle.getDouble("longitude");

		// getDataPath also sets Constants.sd_data_path, which loadCity reads to find
		// <files>/<city_id>/<city_id>.rgd, so this call must come before loadCity.
		String cityPath = Constants.getDataPath(this) + "/" + city_id;
		mSM = StationManager.getSingleton();
		mSM.loadCity(city_id);

		// The traditional Chinese map under traditional Chinese, the simplified one otherwise.
		String map = getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE)
				? "route_map_v5_zht.htm" : "route_map_v5.htm";
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file://" + cityPath + "/" + city_id + "_b/" + map);

		Button btnSetting = (Button) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(Setting.class);
			}
		});
		Button btnFavorite = (Button) findViewById(R.id.btnFavorite);
		btnFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(Favorite.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mbUpdateMap) {
			mbUpdateMap = false;
			StringBuilder sb = new StringBuilder();
			for (Route route : mRoutes) {
				// Each step becomes one line such as "<board> <station> (<line>)". trim drops the
				// newline after the last step, and an empty mRoutes leaves the text empty.
				sb.append(route.getAction()).append(' ').append(route.getStaName()).append(" (")
						.append(route.getLine().getName(this)).append(")\n");
			}
			((TextView) findViewById(R.id.tvRoute)).setText(sb.toString().trim());
		}
	}

	/**
	 * Starts another screen with this screen's city_id, latitude and longitude, so that screen
	 * works on the same city.
	 */
	private void openActivity(Class<?> cls) {
		Intent intent = new Intent().setClass(this, cls);
		Bundle bundle = new Bundle();
		bundle.putInt("city_id", city_id);
		bundle.putDouble("latitude", mdLatitude);
		bundle.putDouble("longitude", mdLongitude);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Marks that the map shows the newly loaded route when it comes back to front.
	 */
	public void setUpdateMap(boolean isUpdate) {
		mbUpdateMap = isUpdate;
	}

	/**
	 * Finds the way with the fewest stops between two stations over the city's lines, as steps:
	 * board, each change of line, alight.
	 */
	public void loadRoute(String fromID, String toID) {
		// prevStation maps each reached station to the one it was reached from, with the start
		// mapped to null, and doubles as the visited set. prevLine records the line of that hop.
		// Breadth-first order makes the first path found to toID one with the fewest hops.
		HashMap<String, String> prevStation = new HashMap<String, String>();
		HashMap<String, Line> prevLine = new HashMap<String, Line>();
		LinkedList<String> queue = new LinkedList<String>();
		prevStation.put(fromID, null);
		queue.add(fromID);
		// Stops as soon as toID has been reached, or when every reachable station has been seen.
		// An unreachable toID never enters prevStation.
		while (!queue.isEmpty() && !prevStation.containsKey(toID)) {
			String id = queue.poll();
			// A station on several lines is expanded on each of them. A neighbour is claimed by
			// whichever line reaches it first in getLines order, and that choice decides where a
			// change is reported.
			for (Line line : mSM.getLines()) {
				LineStation ls = line.getLineStationByID(id);
				if (ls == null) {
					continue;
				}
				for (String next : new String[] { ls.getPrevStaID(), ls.getNextStaID() }) {
					if (next != null && !prevStation.containsKey(next)) {
						prevStation.put(next, id);
						prevLine.put(next, line);
						queue.add(next);
					}
				}
			}
		}
		// Walks back from toID to the start. If toID was never reached, path stays empty; if
		// fromID equals toID, it holds one station. In both cases no steps are made.
		mRoutes.clear();
		LinkedList<String> path = new LinkedList<String>();
		for (String id = toID; prevStation.containsKey(id) && id != null; id = prevStation.get(id)) {
			path.addFirst(id);
		}
		for (int i = 0; i < path.size() && path.size() > 1; i++) {
			Line lineIn = prevLine.get(path.get(i));
			// lineIn is the line used to arrive at station i, and lineOut the line used to leave
			// it. The last station has no next hop, so its lineOut is lineIn.
			Line lineOut = i + 1 < path.size() ? prevLine.get(path.get(i + 1)) : lineIn;
			int action = i == 0 ? R.string.board : i == path.size() - 1 ? R.string.alight
					: lineIn != lineOut ? R.string.change : 0;
			if (action != 0) {
				Route route = new Route();
				route.setAction(getString(action));
				route.setStaName(mSM.getStationByID(path.get(i)).getName(this));
				// Each step carries the line the rider continues on, and station i's LineStation
				// on that line.
				route.setLine(lineOut);
				route.setLineStation(lineOut.getLineStationByID(path.get(i)));
				mRoutes.add(route);
			}
		}
	}
}
