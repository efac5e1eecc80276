/*
 * Runs the download screen for one metro city, chosen by the city_id extra, where the user can
 * download the city's map data, cancel the download, open the map, or pick another city. When the
 * DownloadManager singleton holds no cities, onCreate hands off to RGuideLoading and finishes.
 * Otherwise it registers a LoadingHandler with the manager and reads the city and coordinates from
 * the intent. It then sets the action button's label from the city's downloading phase, from
 * whether three data files exist and from whether the local version is above zero. The button's
 * label text doubles as state: its click handler compares the label with string resources to
 * decide whether to start, cancel or open. Download progress arrives as messages on
 * LoadingHandler, and the back key always asks for confirmation before finishing.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.privadex.chinese.R;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DownloadManager;
import com.privadex.chinese.util.PhoneInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RguideMain extends Activity {

    int downLoadFileSize;
    ProgressBar pb;
    TextView tv;
    String fileEx, fileNa, filename;
    /**
     * Stays -2 until onCreate reads city_id from the extras; it then builds the data file paths
     * and is passed on to MetroMap and CityList.
     */
    private int current_city = -2;
    /**
     * Both coordinates are read under the keys "Latitude"/"Longitude" but forwarded under
     * "latitude"/"longitude"; they are never changed here.
     */
    private double mdLatitude = -1;
    private double mdLongitude = -1;
    private Context context;
    /**
     * Shared singleton: this activity registers its handler and its in-main flag on it, so other
     * screens see the same download state.
     */
    private DownloadManager mDM;
    /**
     * Assigned only in onCreate's else branch, from the manager by current_city.
     */
    private City city;
    private int screenWidth;
    private int screenHeight;

    LoadingHandler handler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Session opened here and closed in onStop, so each visible period is one session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("定位所在城市的下载页面");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if download activity covered by mainactivity, will warn if user MUST
        // quit in download activity.

        boolean returncode = true;

        // A running download (phase 0 or 1) or a non-empty queue string gets the
        // exit-during-download warning; every back branch consumes the key by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ((city.getDownloadingPhase() == 0) || (city.getDownloadingPhase() == 1))) {

            // Confirming clears the manager's cancel-downloading flag and then finishes, while the
            // negative button only dismisses, so the download state is left as it was.
            AlertDialog.Builder builder = new AlertDialog.Builder(RguideMain.this);

            builder.setTitle(R.string.app_name).setCancelable(true).setMessage(getResources().getString(R.string.exit_in_down)).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDM.setMbIsCancelDownloadingCitys(false);
                    RguideMain.this.finish();
                }
            });
            builder.show();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mDM.getDownloadQueue().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RguideMain.this);

            builder.setTitle(R.string.app_name).setCancelable(true).setMessage(getResources().getString(R.string.exit_in_down)).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDM.setMbIsCancelDownloadingCitys(false);
                    RguideMain.this.finish();
                }
            });
            builder.show();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // No download involved, so the plain exit message is shown instead of the download
            // warning.
            AlertDialog.Builder builder = new AlertDialog.Builder(RguideMain.this);

            builder.setTitle(R.string.app_name).setCancelable(true).setMessage(getResources().getString(R.string.exit)).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RguideMain.this.finish();
                }
            });
            builder.show();
        } else {
            // Non-back keys keep the default handling and its return value.
            returncode = super.onKeyDown(keyCode, event);
        }
        return returncode;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // The emptiness check below decides whether the city list has been loaded yet.
        mDM = DownloadManager.getSingleton();

        // With no cities, the rest of setup is skipped and the loading screen is shown instead.
        if (mDM.size() == 0) {
            Intent intent = new Intent();
            intent.setClass(RguideMain.this, RGuideLoading.class);
            startActivity(intent);
            finish();
        } else {
            context = this;
            handler = new LoadingHandler();

            // Routes the manager's progress and completion messages to this screen; loadData sets
            // it again before each download starts.
            mDM.setCityHandler(handler);
            // Marks the main screen as active; the more-cities button clears it before leaving.
            mDM.setMbIsInMainActivity(true);
            
            screenWidth = PhoneInfoUtil.getScreenWidth(this);
            screenHeight = PhoneInfoUtil.getScreenHeight(this);
            //\u83b7\u53d6\u5c4f\u5e55\u5bc6\u5ea6
            float dspscale = getResources().getDisplayMetrics().density;
            
            // On screens under 800 pixels tall, line_info gets margins scaled by density; for
            // example, density 1.5 gives 45 px left and right and 60 px on top.
            if(screenHeight < 800){
            	RelativeLayout view = (RelativeLayout)findViewById(R.id.line_info);
            	      	
            	// Built from the view's current params, so its width and height carry over and
            	// only the margins change.
            	RelativeLayout.LayoutParams p = new  RelativeLayout.LayoutParams( view.getLayoutParams() );
            	p.setMargins((int)(30 * dspscale) , (int)(40 * dspscale), (int)(30 * dspscale), 0);
            	view.setLayoutParams( p );
            }
                   
            Bundle bundle = getIntent().getExtras();
            // Bundle.getInt and getDouble return 0 when a key is absent.
            current_city = bundle.getInt("city_id");
            mdLatitude = bundle.getDouble("Latitude");
            mdLongitude = bundle.getDouble("Longitude");

            city = mDM.getCityByID(current_city);

            TextView tv_city = (TextView) findViewById(R.id.city_name);
            tv_city.setText(city.getCityName(context));

            ImageView im = (ImageView) findViewById(R.id.logo_mtr);
            im.setImageBitmap(city.getCityBitmapWhite());

            ImageView im1 = (ImageView) findViewById(R.id.city_line);
            im1.setImageBitmap(city.getCityBitmapLine());

            final Button btnOperate = (Button) findViewById(R.id.city_Down_operating);

            // The data lives under <sd data path>/<id>/; for city 3 this is
            // .../3/3_b/route_map_v5.htm, its _zht variant, and .../3/3.rgd.
            final File htmFile = new File(Constants.getSd_data_path() + "/" + current_city + "/" + current_city + "_b/route_map_v5.htm");

            final File htm_zht_File = new File(Constants.getSd_data_path() + "/" + current_city + "/" + current_city + "_b/route_map_v5_zht.htm");

            final File station_File = new File(Constants.getSd_data_path() + "/" + current_city + "/" + current_city + ".rgd");

            // Downloading phase 0 or 1 means a download is running, -2 means not started or
            // cancelled, 2 means finished.
            if ((city.getDownloadingPhase() == 0) || (city.getDownloadingPhase() == 1)) {

                findViewById(R.id.progress_area).setVisibility(View.VISIBLE);

                btnOperate.setText(getResources().getString(R.string.cancel));
            } else if (city.getDownloadingPhase() == -2) {

                findViewById(R.id.progress_area).setVisibility(View.INVISIBLE);
                btnOperate.setText(getResources().getString(R.string.stardowndata));
            } else if (((htmFile.exists() && htm_zht_File.exists() && station_File.exists()) && Float.parseFloat(city.getLocalVersion()) > 0.0F) || (city.getDownloadingPhase() == 2)) {

                findViewById(R.id.progress_area).setVisibility(View.INVISIBLE);
                btnOperate.setText(getResources().getString(R.string.openlocationcity));
            } else if (((!htmFile.exists() || !htm_zht_File.exists() || !station_File.exists()) && Float.parseFloat(city.getLocalVersion()) > 0.0F) || (city.getDownloadingPhase() == 2)) {

                findViewById(R.id.progress_area).setVisibility(View.INVISIBLE);

                btnOperate.setText(getResources().getString(R.string.stardowndata));

            }

            Button btnCityInfo = (Button) findViewById(R.id.city_info);
            btnCityInfo.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleLineInfo();

                }
            });

            btnOperate.getPaint().setFakeBoldText(true);

            btnOperate.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The network check comes first, so while offline every label's action,
                    // including cancel and open, only shows the toast.
                    if (!(Constants.isNetworkConnected(context))) {
                        Toast.makeText(context, getResources().getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
                    } else if (btnOperate.getText().equals(getResources().getString(R.string.stardowndata))) {

                        // hide the info window and bring up the download
                        // process bar.
                        findViewById(R.id.city_info_area).setVisibility(View.GONE);
                        findViewById(R.id.progress_area).setVisibility(View.VISIBLE);
                        btnOperate.setText(getResources().getString(R.string.cancel));
                        TextView tvP = (TextView) findViewById(R.id.progress_text);
                        tvP.setText(getResources().getString(R.string.downloadingdata));
                        // The views are switched to the progress state before loadData, so the
                        // first progress message finds the bar visible.
                        loadData();

                    } else if (btnOperate.getText().equals(getResources().getString(R.string.cancel))) {

                        // Cancel here only resets the label, hides the progress area and sets the
                        // city's phase to -2; the manager reads that phase.
                        btnOperate.setText(getResources().getString(R.string.stardowndata));
                        city.setDownloading(-2);
                        findViewById(R.id.progress_area).setVisibility(View.INVISIBLE);
                    } else if (btnOperate.getText().equals(
                            getResources().getString(R.string.openlocationcity))) {
                        // The checks are repeated at click time because the label may have come
                        // from a phase-2 message; if any check fails, the click does nothing.
                        if (htmFile.exists() && htm_zht_File.exists()
                                && station_File.exists()
                                && Float.parseFloat(city.getLocalVersion()) > 0.0F) {
                            
                            // store current city information to preference
                            SharedPreferences settings = getSharedPreferences("SettingInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("current_city", current_city);
                            editor.commit();
                            
                            Intent intent = new Intent().setClass(
                                    RguideMain.this, MetroMap.class);
                            // MetroMap receives the city id and the coordinates that arrived with
                            // this screen.
                            Bundle bundle = new Bundle();
                            bundle.putInt("city_id", current_city);
                            bundle.putDouble("latitude", mdLatitude);
                            bundle.putDouble("longitude", mdLongitude);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            });

            Button btnMore = (Button) findViewById(R.id.bt_more_city);
            btnMore.getPaint().setFakeBoldText(true);
            btnMore.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The flag is cleared first, so the manager no longer treats this screen as
                    // the active one once CityList takes over.
                    mDM.setMbIsInMainActivity(false);

                    Intent intent = new Intent();
                    intent.setClass(RguideMain.this, CityList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("city_id", current_city);
                    // "RM" tells CityList which screen opened it.
                    bundle.putString("from_where", "RM");
                    bundle.putDouble("latitude", mdLatitude);
                    bundle.putDouble("longitude", mdLongitude);
                    intent.putExtras(bundle);
                    // CLEAR_TOP together with finish leaves no copy of this screen on the back
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            });

            // The bar and text are looked up last; LoadingHandler uses them for messages 0 and 1.
            pb = (ProgressBar) findViewById(R.id.ProgressBar01);
            tv = (TextView) findViewById(R.id.progress_text);

        }

    }

    /*****************************************************************************
     * Load the city metro map data
     */
    private void loadData() {
        // The city is set to phase 0 before the download starts, so onKeyDown and the button
        // already treat it as running.
        city.setDownloading(0);
        mDM.setCityHandler(handler);
        mDM.startDownloading(context);
    }

    /**
     * Shows or hides the city info area; starting a download always hides it.
     */
    private void toggleLineInfo() {
        if (findViewById(R.id.city_info_area).getVisibility() == View.GONE) {
            findViewById(R.id.city_info_area).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.city_info_area).setVisibility(View.GONE);
        }
    }

    /**
     * Built on the main thread in onCreate, so handleMessage runs on the UI thread and may touch
     * views. Codes: 2 done, 3 cancelled, -1 error, 0 and 1 progress.
     */
    class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                case 2:
                    Toast.makeText(RguideMain.this,
                            R.string.completedownzip, Toast.LENGTH_SHORT)
                            .show();

                    // On completion the progress area is hidden and the label becomes "open",
                    // which the button's click handler then acts on.
                    findViewById(R.id.progress_area).setVisibility(View.INVISIBLE);
                    Button button = (Button) findViewById(R.id.city_Down_operating);
                    button.setText(getResources().getString(R.string.openlocationcity));
                    break;
                case 3:
                    Toast.makeText(RguideMain.this,
                            getResources().getString(R.string.canceldownzip), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(RguideMain.this,
                            getResources().getString(R.string.downziperr), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // 0 is the start of a download: set the bar maximum, then fall through so 1
                    // updates the bar and the percent text.
                    // The progress is a percent.
                    pb.setMax(100);
                    // falls through to update the progress
                case 1:
                    // The percent is read from the city, not from the message; a progress of 42
                    // shows as the downloading text followed by "...42%".
                    pb.setProgress(city.getDownloadProgress());
                    tv.setText(getResources().getString(R.string.downloadingdata) + "..." +city.getDownloadProgress() + "%");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

}
