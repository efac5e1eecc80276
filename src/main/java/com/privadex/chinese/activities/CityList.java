/*
 * Shows the cities held by the shared DownloadManager singleton as a list. From it the user can
 * start, cancel or update each city's data download, open a downloaded city's map, or delete a
 * city's local data with a long press. onCreate builds the rows from the manager, adding header
 * rows whose city ID is -1, and registers MyHandler as the manager's city handler so that
 * progress, errors and deletion results come back as messages that refresh the adapter. The
 * adapter, its button listener and the deletion thread change phase and version fields on City
 * objects taken from the manager, then redraw the list through the static adapter. If the manager
 * holds no cities, the screen opens the loading activity instead and finishes.
 */
package com.privadex.chinese.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.privadex.chinese.R;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DBAdapter;
import com.privadex.chinese.util.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class CityList extends ListActivity {

	/**
	 * Static so the static adapter's button listener and DeleteCityDataThread can reach it. It is
	 * assigned in onCreate only when the manager already has cities.
	 */
	public static MyHandler myHandler;
	/**
	 * Static so the nested static adapter can call the manager without holding a reference to the
	 * activity.
	 */
	private static DownloadManager mDM;

	// / 将获取的数据 放在 list 对象里面
	private ArrayList<City> cityListItems;

	/**
	 * Coordinates are read from the incoming intent and passed unchanged to whichever activity
	 * this screen opens next.
	 */
	private double mdLatitude;
	private double mdLongitude;
	// 标识列表项的View
	private static ListViewButtonAdapter listItemAdapter;
	private Vibrator vibrator;
	private Context context;
	private ProgressDialog loadPDialog;
	/**
	 * The city the user currently has selected. Its data may not be deleted, and it is handed back
	 * when returning to the main or settings screen.
	 */
	private int city_id;
	/**
	 * One of "RM", "Set" or "Load". It chooses where the back button and back key lead.
	 */
	private String fromWhere;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDM = DownloadManager.getSingleton();
		// An empty manager means no city list has been loaded yet, so the else branch sends the
		// user to the loading screen.
		if (mDM.size() != 0) {
			myHandler = new MyHandler();
			setContentView(R.layout.city_list);
			// Tells the manager that this list, not the main activity, is now in front.
			mDM.setMbIsInMainActivity(false);
			Button backButton = (Button) this.findViewById(R.id.list_back);
			Bundle bundle = this.getIntent().getExtras();
			city_id = bundle.getInt("city_id");
			fromWhere = bundle.getString("from_where");
			mdLatitude = bundle.getDouble("latitude");
			mdLongitude = bundle.getDouble("longitude");
			// When arriving from the loading screen there is no earlier screen to return to, so
			// the back button and its label are hidden.
			if (fromWhere.equals("Load")) {
				TextView tv = (TextView) this.findViewById(R.id.list_back_tv);
				tv.setVisibility(View.GONE);
				this.findViewById(R.id.list_back).setVisibility(View.GONE);
			}
			// Routes the manager's download messages to this screen's handler.
			mDM.setCityHandler(myHandler);
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (fromWhere.equals("RM")) {
						openActivityRguideMain();
					} else if (fromWhere.equals("Set")) {
						openActivitySetting();
					}

				}
			});
			context = this;
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			ListView vncListView = (ListView) findViewById(android.R.id.list);
			vncListView.setDivider(getResources().getDrawable(R.drawable.div));
			vncListView.setDividerHeight(2);
			cityListItems = new ArrayList<City>();
			// Reads the same city_id extra again, with -2 as the fallback when it is absent. If
			// several cities share the ID, the loop keeps the last one.
			int localCityId = bundle.getInt("city_id", -2);
			City matched = null;
			for (int i = 0; i < mDM.size(); i++) {
				City city = mDM.get(i);
				if (city.getCityID() == localCityId) {
					matched = city;
				}
			}
			// Numbers the rows in the order they are laid out. With no matched city, the "all
			// cities" header gets 0 and manager cities get 1, 2, 3…, which equal their row
			// indices.
			int listPosition = 0;
			if (matched != null) {
				City grouplabel = new City(-1, getResources().getString(
						R.string.currentcity), 0, "", "", "", listPosition);
				listPosition++;
				cityListItems.add(grouplabel);
				matched.setPositioninList(listPosition);
				cityListItems.add(matched);
				listPosition++;
			}
			City grouplabel = new City(-1,
					getResources().getString(R.string.allcity), 0, "", "", "",
					listPosition);
			cityListItems.add(grouplabel);
			for (int i = 0; i < mDM.size(); i++) {
				listPosition++;
				City city = mDM.get(i);
				city.setPositioninList(listPosition);
				// The matched city already appears under the current-city header, so it is left
				// out of the full list to avoid showing it twice.
				if (matched != null) {
					if (city.getCityID() != matched.getCityID())
						cityListItems.add(city);
				} else {
					cityListItems.add(city);
				}
			}
			// The adapter keeps this same list, so changing a City in it and then calling
			// notifyDataSetChanged is enough to redraw that row.
			listItemAdapter = new ListViewButtonAdapter(this, cityListItems);
			vncListView.setAdapter(listItemAdapter);
			// ListView事件监听
			vncListView
					.setOnItemLongClickListener(new OnItemLongClickListener() {

						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Copied into a final local so the dialog callbacks below can use the
							// tapped row.
							final int index = position;
							vibrator.vibrate(100);
							// The currently selected city's data cannot be deleted, so only an
							// informational dialog is shown. The version checks that follow parse
							// the string with Float.valueOf, so a non-numeric version throws here.
							if (cityListItems.get(index).getCityID() == city_id) {
								Builder builder = new AlertDialog.Builder(
										CityList.this);
								builder.setTitle(R.string.note)
										.setCancelable(true)
										.setMessage(
												getResources()
														.getString(
																R.string.citydatecannotdelete))
										.setPositiveButton(
												getResources().getString(
														R.string.ok), null);
								builder.show();
							} else if (Float.valueOf(cityListItems.get(index)
									.getLocalVersion()) > 0) {
								// A local version above zero means data is on disk, so deletion is
								// offered behind a confirmation.
								Builder builder = new AlertDialog.Builder(
										CityList.this);
								builder.setTitle(
										getResources().getString(
												R.string.deletedate))
										.setCancelable(true)
										.setNegativeButton(
												getResources().getString(
														R.string.cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												})
										.setPositiveButton(
												getResources().getString(
														R.string.ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Checks the selected city again before deleting,
														// then shows a spinner that the handler dismisses
														// when message 100 arrives.
														if (cityListItems.get(
																index)
																.getCityID() != city_id) {
															loadPDialog = new ProgressDialog(
																	CityList.this);
															loadPDialog
																	.setProgressStyle(ProgressDialog.STYLE_SPINNER);
															loadPDialog
																	.setMessage(getResources()
																			.getString(
																					R.string.deleting));
															loadPDialog
																	.setCanceledOnTouchOutside(false);
															loadPDialog.show();
															// Deletion runs off the UI thread, and the result
															// comes back through myHandler.
															new DeleteCityDataThread(
																	cityListItems
																			.get(index))
																	.start();
														}
													}
												});
								builder.show();

							} else if (Float.valueOf(cityListItems.get(index)
									.getLocalVersion()) == 0) {
								// Version 0 means nothing was downloaded. A negative version, such
								// as "-1", matches none of the branches, and no dialog appears.
								Builder builder = new AlertDialog.Builder(
										CityList.this);
								builder.setTitle(R.string.note)
										.setCancelable(true)
										.setMessage(
												getResources()
														.getString(
																R.string.citydatenotdownload))
										.setPositiveButton(
												getResources().getString(
														R.string.ok), null);
								builder.show();
							}
							// Returning true consumes the long press, so no row click follows.
							return true;
						}
					});
		} else {
			// With no cities known, control passes to the loading activity, and this one is
			// removed from the back stack.
			Intent intent = new Intent();
			intent.setClass(this, RGuideLoading.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for back presses handled here so the system does not also run its default
		// back behaviour. Other keys fall through to the superclass.
		boolean flag = true;
		// Arriving from the main or settings screen, back reopens that screen instead of simply
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && fromWhere.equals("RM")) {
			openActivityRguideMain();

		} else if (keyCode == KeyEvent.KEYCODE_BACK && fromWhere.equals("Set")) {
			openActivitySetting();

		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& fromWhere.equals("Load") && mDM.getDownloadQueue().equals("")) {
			// Arriving from the loading screen with an empty download queue, back asks for a plain
			// exit confirmation before finishing.
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name)
					.setCancelable(true)
					.setMessage(getResources().getString(R.string.exit))
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CityList.this.finish();
								}
							});
			builder.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& fromWhere.equals("Load") && !mDM.getDownloadQueue().equals("")) {
			// Same as the branch above, except that when the download queue is not empty a
			// different exit message is shown.
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name)
					.setCancelable(true)
					.setMessage(getResources().getString(R.string.exit_in_down))
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CityList.this.finish();
								}
							});
			builder.show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Opens the main screen with the selected city and the coordinates. CLEAR_TOP reuses an
	 * existing instance on the task and drops the activities above it, and finish removes this
	 * list.
	 */
	private void openActivityRguideMain() {
		Intent intent = new Intent().setClass(this, RguideMain.class);
		// 创建Bundle 对象
		Bundle bundle = new Bundle();
		bundle.putInt("city_id", city_id);
		bundle.putDouble("latitude", mdLatitude);
		bundle.putDouble("longitude", mdLongitude);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the settings screen in the same way as openActivityRguideMain, with the same extras
	 * and flag.
	 */
	private void openActivitySetting() {
		Intent intent = new Intent().setClass(this, Setting.class);
		// 创建Bundle 对象
		Bundle bundle = new Bundle();
		bundle.putInt("city_id", city_id);
		bundle.putDouble("latitude", mdLatitude);
		bundle.putDouble("longitude", mdLongitude);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired with the activity's own resume and
		// pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session and logs a page-view event. onStop ends the session.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		// 使用logEvent 到log打点
		FlurryAgent.logEvent("城市列表下载页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Runs on the UI thread that created it, so message handling can touch views. Code 100 comes
	 * from DeleteCityDataThread, and the other codes arrive through the handler registered with
	 * the manager.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {

				switch (msg.what) {
				case 1:
					listItemAdapter.notifyDataSetChanged();
					break;
				case 2:
					listItemAdapter.notifyDataSetChanged();
					break;
				// Code 99 shows a network error, and code 101 shows a server-busy notice. Both
				// still refresh the list so the rows show the current download phases.
				case 99:
					Toast.makeText(CityList.this,
							getResources().getString(R.string.networkerr),
							Toast.LENGTH_SHORT).show();
					listItemAdapter.notifyDataSetChanged();
					break;
				case 100:
					// loadPDialog is created just before DeleteCityDataThread starts, and that
					// thread is the only shown sender of code 100.
					loadPDialog.dismiss();
					Toast.makeText(CityList.this,
							getResources().getString(R.string.deletsuccess),
							Toast.LENGTH_SHORT).show();
					listItemAdapter.notifyDataSetChanged();
					break;
				case 101:
					Toast.makeText(CityList.this,
							getResources().getString(R.string.serverbusy),
							Toast.LENGTH_SHORT).show();
					listItemAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}

			}
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Header rows never reach this method, because the adapter disables rows whose ID is -1.
		City city = (City) listItemAdapter.getItem(position);
		int city_id = city.getCityID();
		// For city 5 the three required files are <data path>/5/5_b/route_map_v5.htm, <data
		// path>/5/5_b/route_map_v5_zht.htm and <data path>/5/5.rgd.
		File htmFile = new File(Constants.getSd_data_path() + "/" + city_id
				+ "/" + city_id + "_b" + "/route_map_v5.htm");
		File htm_zht_File = new File(Constants.getSd_data_path() + "/"
				+ city_id + "/" + city_id + "_b" + "/route_map_v5_zht.htm");
		File SQLite_File = new File(Constants.getSd_data_path() + "/" + city_id
				+ "/" + city_id + ".rgd");

		// If any file is missing, a version below 1 only shows a toast. A version above 1 also
		// resets the city to phase -1 and version "0". A version of exactly 1 takes neither
		// branch.
		if (!htmFile.exists() || !htm_zht_File.exists() || !SQLite_File.exists()) {
			if (Float.parseFloat(city.getLocalVersion()) < 1) {
				Toast.makeText(this,
						getResources().getString(R.string.nodownloadcitydata),
						Toast.LENGTH_SHORT).show();
			} else if (Float.parseFloat(city.getLocalVersion()) > 1) {
				Toast.makeText(this,
						getResources().getString(R.string.nodownloadcitydata),
						Toast.LENGTH_SHORT).show();
				city.setDownloading(-1);
				city.setLocalVersion("0");
				listItemAdapter.notifyDataSetChanged();
			}
		} else if (htmFile.exists() && htm_zht_File.exists()
				&& SQLite_File.exists()) {
			// All three files exist and the version is positive, so the city's map opens with the
			// city's own ID and this screen finishes.
			if (Float.parseFloat(city.getLocalVersion()) > 0) {
				Intent intent = new Intent().setClass(this, MetroMap.class);
				// 创建Bundle 对象
				Bundle bundle = new Bundle();
				bundle.putInt("city_id", city.getCityID());
				bundle.putDouble("latitude", mdLatitude);
				bundle.putDouble("longitude", mdLongitude);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (Float.parseFloat(city.getLocalVersion()) == 0) {
				Toast.makeText(this,
						getResources().getString(R.string.nodownloadcitydata),
						Toast.LENGTH_SHORT).show();
				city.setDownloading(-1);
				city.setLocalVersion("-1");
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Static, so it holds no activity reference. It reaches the manager and the handler through
	 * CityList's static fields.
	 */
	static class ListViewButtonAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<City> mCityStateInfos;
		private Context context;
		/**
		 * View holder for the items in the list
		 */
		protected final class ViewHolder {
			TextView tvCName;
			TextView tvAlpha;
			LinearLayout ll;
			ImageView ivCity;
			ProgressBar pbPro;
			Button btnDown;
			RelativeLayout rl;
		}

		/**
		 * Constructor
		 * 
		 * @param c
		 * @param itemList
		 */
		public ListViewButtonAdapter(Context c, ArrayList<City> itemList) {
			this.mCityStateInfos = itemList;
			this.mInflater = LayoutInflater.from(c);
			this.context = c;
		}

		@Override
		public int getCount() {
			return mCityStateInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mCityStateInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows with city ID -1 are the group headers, and disabling them makes them
			// unclickable.
			City city = (City) getItem(position);
			if (city.getCityID() == -1) {
				return false;
			} else {
				return true;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their looked-up child views in a ViewHolder stored as the view's
			// tag, which avoids repeated findViewById calls.
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.city_item, null);

				holder.tvCName = (TextView) convertView
						.findViewById(R.id.item_cityname);
				holder.ivCity = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				holder.pbPro = (ProgressBar) convertView
						.findViewById(R.id.list_progressBar);
				holder.btnDown = (Button) convertView.findViewById(R.id.item_btn);
				holder.tvAlpha = (TextView) convertView
						.findViewById(R.id.tv_alpha);
				holder.rl = (RelativeLayout) convertView
						.findViewById(R.id.layout_search_item);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.item_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			City city = (City) getItem(position);
			// A header row shows only the header text and hides the whole city layout.
			if (city.getCityID() == -1) {
				holder.tvAlpha.setVisibility(View.VISIBLE);
				holder.tvAlpha.setText(city.getCityName(context));
				holder.rl.setVisibility(View.GONE);
			} else {
				holder.tvAlpha.setVisibility(View.GONE);
				holder.rl.setVisibility(View.VISIBLE);
				holder.ivCity.setImageBitmap(city.getCityBitmap());
				holder.tvCName.setText(city.getCityName(context));
				holder.pbPro.setProgress(city.getDownloadProgress());
				// Stores the row position on the button, which lvButtonListener parses back to
				// find the City.
				holder.btnDown.setTag(position);
				if (city.isProgressVisible()) {
					holder.ll.setVisibility(View.VISIBLE);
				} else {
					holder.ll.setVisibility(View.INVISIBLE);
				}

				// The phase picks the button state. Phases 1 and 0 show Cancel with progress
				// visible. Phase 2 shows a disabled "latest". Phase -2 shows Download. Phase -1
				// depends on the versions.
				switch (city.getDownloadingPhase()) {
				case 1:
					holder.ll.setVisibility(View.VISIBLE);
					holder.btnDown.setText(context.getResources().getString(
							R.string.cancel));
					holder.btnDown.setBackgroundResource(R.drawable.bt_white_stat);
					holder.btnDown.setTextColor(Color.BLACK);
					holder.btnDown.setEnabled(true);
					break;
				case 2:
					holder.btnDown.setBackgroundResource(R.drawable.bt_gary_unclick);
					holder.btnDown.setTextColor(Color.GRAY);
					holder.btnDown.setText(context.getResources().getString(
							R.string.latest));
					holder.btnDown.setEnabled(false);
					holder.ll.setVisibility(View.INVISIBLE);
					break;
				case -1:
					// A null, empty or zero local version is treated as not downloaded, so
					// Download is offered.
					if (city.getLocalVersion() == null
							|| city.getLocalVersion().equals("")
							|| Float.valueOf(city.getLocalVersion()) == 0) {
						holder.btnDown.setText(context.getResources().getString(
								R.string.download));
						holder.btnDown.setBackgroundResource(R.drawable.bt_white_stat);
						holder.btnDown.setTextColor(Color.BLACK);
						holder.btnDown.setEnabled(true);
						holder.ll.setVisibility(View.INVISIBLE);
					} else {
						// Versions are compared only once the server list has been parsed. For
						// example, local "1.0" against server "1.2" offers an update, while before
						// parsing the button shows a disabled "latest".
						if (mDM.getState() == DownloadManager.State.ServerParsed) {
							if (Float.valueOf(city.getLocalVersion()) >= Float
									.valueOf(city.getServerVersion())) {
								holder.btnDown
										.setBackgroundResource(R.drawable.bt_gary_unclick);
								holder.btnDown.setTextColor(Color.GRAY);
								holder.btnDown
										.setText(context.getResources()
												.getString(R.string.latest));
								holder.btnDown.setEnabled(false);
							} else {
								holder.btnDown
										.setBackgroundResource(R.drawable.bt_white_stat);
								holder.btnDown
										.setText(context.getResources()
												.getString(R.string.updata));
								holder.btnDown.setTextColor(Color.BLACK);
								holder.btnDown.setEnabled(true);
								holder.ll.setVisibility(View.INVISIBLE);
							}
						} else {
							holder.btnDown
									.setBackgroundResource(R.drawable.bt_gary_unclick);
							holder.btnDown.setTextColor(Color.GRAY);
							holder.btnDown
									.setText(context.getResources().getString(
											R.string.latest));
							holder.btnDown.setEnabled(false);
						}

					}
					break;
				case -2:
					holder.btnDown.setText(context.getResources().getString(
							R.string.download));
					holder.btnDown.setBackgroundResource(R.drawable.bt_white_stat);
					holder.btnDown.setTextColor(Color.BLACK);
					holder.btnDown.setEnabled(true);
					holder.ll.setVisibility(View.INVISIBLE);
					break;
				case 0:
					holder.ll.setVisibility(View.VISIBLE);
					holder.btnDown.setText(context.getResources().getString(
							R.string.cancel));
					holder.btnDown.setBackgroundResource(R.drawable.bt_white_stat);
					holder.btnDown.setTextColor(Color.BLACK);
					holder.btnDown.setEnabled(true);
					break;
				}

				// A new listener is attached on every bind, so recycled buttons never keep a stale
				// one.
				holder.btnDown.setOnClickListener(new lvButtonListener());
			}
			return convertView;
		}

		/**
		 * ListView Item setOnClickListener
		 */
		protected class lvButtonListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				// Registers this screen's handler again so download messages arrive here.
				mDM.setCityHandler(myHandler);
				City cityClicked = (City) listItemAdapter.getItem(position);
				if (cityClicked.getDownloadingPhase() == 1) {
					cityClicked.setDownloading(-2);
					cityClicked.setProgressVisible(false);
				} else if (cityClicked.getDownloadingPhase() == -1) {
					cityClicked.setDownloading(0);
					cityClicked.setProgressVisible(true);
				} else if (cityClicked.getDownloadingPhase() == 0) {
					cityClicked.setDownloading(-1);
					cityClicked.setProgressVisible(false);
				}
				notifyDataSetChanged();
				// Starts the manager only if it is idle, which avoids starting a second run.
				if (mDM.isDownloading() == false) {
					mDM.startDownloading(context);
				}
			}
		}
	}

	/**
	 * Removes a city's downloaded directory, resets the City to not downloaded, saves the new
	 * version, and then reports code 100.
	 */
	private class DeleteCityDataThread extends Thread {
		private City myCity;

		public DeleteCityDataThread(City city) {
			this.myCity = city;
		}

		@Override
		public void run() {
			File cityDataPath = new File(Constants.getSd_data_path() + "/"
					+ myCity.getCityID());

			// Deletes the whole <data path>/<city id> directory, which covers both the htm folder
			// and the .rgd file checked in onListItemClick.
			Constants.deleteDir(cityDataPath);

			// Version "0" and phase -1 make the row show Download again when the handler redraws
			// the list.
			myCity.setLocalVersion("0");
			myCity.setDownloading(-1);
			upDateCityVer(myCity);
			Message msg = new Message();
			msg.what = 100;
			// The handler delivers this message on the UI thread, where the spinner is dismissed.
			CityList.myHandler.sendMessage(msg);
		}

		private void upDateCityVer(City city) {
			// Opens the database for the "city" table, writes the city's local version as a float,
			// and closes the database again on each call.
			DBAdapter db = new DBAdapter(context);
			db.open("city");
			db.upDateCityVerInfo(city.getCityID(),
					Float.valueOf(city.getLocalVersion()));
			db.close();
		}
	}
}
