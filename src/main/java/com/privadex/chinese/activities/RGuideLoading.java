/*
 * Loading screen: it sets the UI locale, makes sure the bundled city data is unpacked, finds the
 * user's city from location, and then opens the map, the city list or the main guide screen.
 * onCreate starts three threads that share this activity's fields. FileExists copies and extracts
 * the bundled zip when needed, records whether the saved city's route map exists, and starts
 * DMInitThread, which loads city data into the DownloadManager singleton. PositionThread reads
 * coordinates from the application object and matches the resolved place name against that city
 * list. WaitForReadyThread polls the flags the other threads set and picks the next screen;
 * mHandler shows their toasts on the main thread.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.flurry.android.FlurryAgent;
import com.privadex.chinese.R;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DownloadManager;
import com.privadex.chinese.util.PhoneInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RGuideLoading extends Activity {

	/**
	 * Place name from Constants.getAddress; PositionThread lowercases it while matching, and it
	 * stays null when no coordinates were found.
	 */
	private String msPositionedCityName;
	/**
	 * Set by FileExists only when a saved city (city_id >= 0) has a simplified or traditional
	 * route map file on disk.
	 */
	private boolean mbFileReady = false;
	/**
	 * City ID whose English name equals the positioned name; stays -1 if nothing matches, and it
	 * is passed on to RguideMain.
	 */
	private int miPositionedCityID = -1;
	/**
	 * Set true by FileExists when it starts copying; it only changes what the back key shows.
	 */
	private boolean isCopyFile = false;
	/**
	 * Set by PositionThread when the place name matches a city, or equals "taiwan".
	 */
	private boolean mbIsGetCityName = false;
	/**
	 * Set by DMInitThread after local city data is parsed; WaitForReadyThread waits on it before
	 * its fallback choices.
	 */
	private boolean mbDMisOk = false;
	
	/**
	 * -1 means no fix; PositionThread stores only positive values, and the wait logic tests for
	 * -1.
	 */
	private double mdLatitude = -1;
	private double mdLongitude = -1;
	/**
	 * -2 until onCreate loads "current_city", which defaults to -1; any negative value means no
	 * saved city.
	 */
	private int city_id = -2;
	
	/**
	 * Assigned from the DownloadManager singleton by both PositionThread and DMInitThread.
	 */
	private DownloadManager mDM;
	private Context context;
	
	public LocationClient mLocClient;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		String lan = Locale.getDefault().toString();
		int width = PhoneInfoUtil.getScreenWidth(this);
		int height = PhoneInfoUtil.getScreenHeight(this);
		String height_width = height + "X" + width;
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("IMEI", Constants.getPhoneIMEI());
		articleParams.put("语言", lan);
		articleParams.put("分辨率", height_width);
		// Logs the fields as they are right now, so the coordinates read -1_-1 until
		// PositionThread has stored a fix.
		articleParams.put("地理坐标", mdLongitude + "_" + mdLatitude);
		articleParams.put("城市", city_id+"");

		FlurryAgent.logEvent("登陆页面", articleParams, true);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		
		context = this;
		//百度地图	
		mLocClient = ((MyLocation) this.getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);				// 打开gps
		option.setCoorType("gcj02");//返回国测局经纬度坐标
//		bd09ll百度经纬度
//		bd09墨卡托
		option.setScanSpan(5 * 1000);	//设置定时定位的时间间隔。单位毫秒
		option.setPriority(2);
		option.disableCache(true);//禁止启用缓存定位
		mLocClient.setLocOption(option);  
		mLocClient.start();
		TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Stored before onStart runs, so the analytics event in onStart can include it.
		Constants.setPhoneIMEI(phone.getDeviceId());
		Constants.getDataPath(context);
		
		SharedPreferences settings = getSharedPreferences("SettingInfo", MODE_PRIVATE);
		this.city_id = settings.getInt("current_city", -1);
		
		// "null" is the literal default string for a missing key. Any value other than ZHS, ZHT, EN
		// or "null" leaves the system locale as it is.
		String language = settings.getString("language_key", "null");
		
		Resources resources = getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
		
		if (language.equals("ZHS"))
		{
			config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
			resources.updateConfiguration(config, dm);
		} 
		else if (language.equals("ZHT"))
		{
			config.locale = Locale.TRADITIONAL_CHINESE; // 繁体中文
			resources.updateConfiguration(config, dm);
		}
		else if (language.equals("EN"))
		{
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, dm);
		}
		else if(language.equals("null"))
		{
			config.locale = Locale.getDefault();
			String lag = Locale.getDefault().toString();
			if (config.locale.equals(Locale.CHINA) || config.locale.equals(Locale.CHINESE) || config.locale.equals(Locale.SIMPLIFIED_CHINESE))
			{
				config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
				resources.updateConfiguration(config, dm);
			} 
			else if (config.locale.equals(Locale.TRADITIONAL_CHINESE) || config.locale.equals(Locale.TAIWAN) || lag.equals("zh_HK"))
			{
				config.locale = Locale.TRADITIONAL_CHINESE; // 繁体中文
				resources.updateConfiguration(config, dm);
			} 
			else
			{
				// With no saved language and a non-Chinese system locale, the saved city picks the
				// script. For example, an English system with city_id 98 gets traditional Chinese,
				// and with city_id 5 it gets simplified Chinese.
				if (this.city_id == 99 || this.city_id == 98 || this.city_id == 97)
				{
					config.locale = Locale.TRADITIONAL_CHINESE; // 繁体中文
					resources.updateConfiguration(config, dm);
				}
				else
				{
					config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
					resources.updateConfiguration(config, dm);
				}
			}
		}
	
		
		Constants.setCacheDir_path(Constants.getCachePath(this));
		// The three threads run at the same time. Only FileExists depends on work done here, since
		// it reads city_id and the data paths set above.
		FileExists fe = new FileExists();
		fe.start();
		
		PositionThread positionThread = new PositionThread();
		positionThread.start();
		
		WaitForReadyThread wfThread = new WaitForReadyThread();
		wfThread.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. A notice appears only while the bundled data is being
		// copied.
		boolean bReturn = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isCopyFile) {
			Toast.makeText(this, getResources().getString(R.string.copyfilebacknotify), Toast.LENGTH_LONG).show();
			
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && !isCopyFile)
		{	
			// Back key is swallowed while loading.
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	private void openMapActivity() {
		Intent intent = new Intent().setClass(this, MetroMap.class);
		Bundle bundle = new Bundle();
		// Passes the saved city_id. This route is taken only when mbFileReady is true, which needs
		// city_id >= 0.
		bundle.putInt("city_id", city_id);
		bundle.putDouble("latitude", mdLatitude);
		bundle.putDouble("longitude", mdLongitude);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		 overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();

	}
	private void openCityListActivity() {
		Intent intent = new Intent().setClass(this, CityList.class);
		Bundle bundle = new Bundle();
		// -1 and "Load" tell CityList that no city was chosen and that it was opened from this
		// screen.
		bundle.putInt("city_id", -1);
		bundle.putString("from_where", "Load");
		bundle.putDouble("latitude", mdLatitude);
		bundle.putDouble("longitude", mdLongitude);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		 overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();

	}
	private void openRguideMainActivity(String strCity) {
		Intent intent = new Intent().setClass(this, RguideMain.class);
		Bundle bundle = new Bundle();
		// Sends the positioned city ID rather than the saved one. The coordinate keys here are
		// capitalised, unlike the other two routes.
		bundle.putInt("city_id", miPositionedCityID);
		bundle.putDouble("Latitude", mdLatitude);
		bundle.putDouble("Longitude", mdLongitude);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Created while the activity is built on the main thread, so the toasts sent from FileExists
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				Toast.makeText(RGuideLoading.this, getResources().getString(R.string.copyfilewaitnotify), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The data could not be prepared: say so and close, as the app can't go on.
				Toast.makeText(RGuideLoading.this,
						"Error occured while preparing data.",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}			
			super.handleMessage(msg);
		}
	}; 
	
	class WaitForReadyThread extends Thread	
	{
		private int mSleptTime;
		public void run()
		{
			mSleptTime = 0;
			
			// Ends once this screen is finishing: after it opened the next one, or when the data
			// could not be prepared.
			while (!isFinishing())
			{	
				// Keeps waiting while five counted seconds have not passed, and longer if
				// DMInitThread has not set mbDMisOk. mSleptTime goes up only in the sleeping
				// branch, so it reaches 5 after five sleeps.
				if ((mSleptTime <= 4) || !mbDMisOk)
				{
					// Early exit: the map opens only when the route file is ready and both
					// coordinates are known; otherwise one more second is counted.
					if (!mbFileReady || (mdLatitude == -1) || (mdLongitude == -1))
					{
						try 
						{
							WaitForReadyThread.sleep(1000);			
							mSleptTime++;
						}catch (InterruptedException e) {	
						}
					}
					else
					{
						// One more second's pause before the map opens.
						try 
						{
							WaitForReadyThread.sleep(1000);			
						}catch (InterruptedException e) {	
						}
						openMapActivity();
						break;
					}
				}
				else
				{
					// After the wait, a ready route file opens the map even without a location
					// fix.
					if (mbFileReady )
					{
						openMapActivity();
						break;
					}
					else
					{
						// Example: city_id -1, no matched name, and a city list that is not Empty
						// opens CityList. If PositionThread matched a name instead, the next
						// branch opens RguideMain with miPositionedCityID.
						if (!mbIsGetCityName && (city_id<0) && mDM.getState() != DownloadManager.State.Empty)
						{						
							openCityListActivity();
							break;
						}
						else if (mbIsGetCityName && (city_id<0))
						{
							openRguideMainActivity(msPositionedCityName);
							break;
						}
						else if(mbIsGetCityName && (city_id > -1))
						{
							openRguideMainActivity(msPositionedCityName);
							break;
						}
						else if(!mbIsGetCityName && (city_id > -1)&& (mDM.getState() != DownloadManager.State.Empty))
						{
							openCityListActivity();
							break;
						}
					}
				}
			
			}
		}
	}
	
	class FileExists extends Thread
	{
		public void run()
		{
			File sdfile = new File(Constants.getSd_data_path() + "/cmi.zip");
			File file_rGuideDB = new File(Constants.getSd_data_path() + "/cmi/" + "city.rgd");
			File file_cmi_ver = new File(Constants.getSd_data_path() + "/cmi/" + "6.28");
			String fileName = "cmi.zip";
			// Copies again if the city database or the version marker file is missing.
			if (!file_rGuideDB.exists() || !file_cmi_ver.exists()) {
				isCopyFile = true;
				Message msg = new Message();
				msg.what = 1;
				// Message 1 makes mHandler show the please-wait toast.
				mHandler.sendMessage(msg);
				AssetManager am = getAssets();
				int result = 0;
				try {
					File metro_path = new File(Constants.getSd_data_path());
					if(metro_path.exists())
					{
						// Removes the whole data directory first, so no old files mix with the new
						// extract. sdfile's parent is that same directory, so mkdirs below creates
						// it again.
						Constants.deleteDir(new File(Constants.getSd_data_path()));
					}
					File parFile = new File(sdfile.getParent());
					if (!parFile.exists()) {
						parFile.mkdirs();
					}
					byte buf[] = new byte[1024];
					int len;
					// Streams the asset in 1 KB chunks; try-with-resources closes both streams
					// even if a read or write fails.
					try (OutputStream out = new FileOutputStream(sdfile); InputStream in = am.open(fileName)) {
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					}
					result = Constants.extractZipFile(Constants
							.getSd_data_path() + "/cmi.zip", city_id, true);
					// DMInitThread starts only when extraction reports a positive result;
					// otherwise the screen reports the error and closes.
					if (result > 0) {
						DMInitThread dmThread = new DMInitThread();
						dmThread.start();
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (IOException e1) {
					mHandler.sendEmptyMessage(2);
				}

			}
			else
			{
				// Start DownloadManager.
				DMInitThread dmThread = new DMInitThread();
				dmThread.start();
			}
			// Runs only after any copy and extraction have finished, so WaitForReadyThread sees
			// mbFileReady as false until then.
			if (city_id >= 0) {
				File htmFile = new File(Constants.getDataPath(RGuideLoading.this) + "/" + city_id + "/"
						+ city_id + "_b/route_map_v5.htm");
				File htm_zht_File = new File(Constants.getDataPath(RGuideLoading.this) + "/" + city_id + "/"
						+ city_id + "_b/route_map_v5_zht.htm");
				// Either the simplified or the traditional route map is enough to count the city
				// as ready.
				if (htmFile.exists() || htm_zht_File.exists()) {
					mbFileReady = true;
				} else
					mbFileReady = false;
			} else
				mbFileReady = false;
		}
	}
	
	class PositionThread extends Thread
	{
		public void run()
		{
			int n = 0;
			 
            // Prepares a Looper for this worker thread before the polling starts.
            Looper.prepare();
            while(true)
            {
            		if (((MyLocation)RGuideLoading.this.getApplication()).latitude > 0 && ((MyLocation)RGuideLoading.this.getApplication()).longitude > 0)
    				{
            			mdLatitude = ((MyLocation)RGuideLoading.this.getApplication()).latitude;
            			mdLongitude = ((MyLocation)RGuideLoading.this.getApplication()).longitude;
    					break;
    				}
    				else 
    				{
    					// Checks four times with three 500 ms sleeps (n goes 0, 1, 2, 3), about
    					// 1.5 seconds in all, then gives up and leaves the coordinates at -1.
    					if (n <= 2)
    					{
    						try {
    							this.sleep(500);
    							n++;
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    					}
    					else
    						break;
    				}
            }
			if (mdLatitude != -1 && mdLongitude != -1)
			{
				double[] param = {mdLatitude, mdLongitude};
				// "err" and the empty string from getAddress are treated below the same as no
				// name.
				msPositionedCityName = Constants.getAddress(context, param);
			}
			while(!isFinishing())
			{
				mDM = DownloadManager.getSingleton();
				// Sleeps 500 ms at a time until the city list is not Empty. city_id 0 takes this
				// branch too; a positive saved city only sleeps until the screen finishes.
				if (city_id <= 0 && mDM.getState() != DownloadManager.State.Empty)
				{
					if(msPositionedCityName != null && !msPositionedCityName.equals("") && !msPositionedCityName.equals("err"))
					 {
					 for(int i = 0;i < mDM.size();i++)
					 {
						 City city = mDM.get(i);
						 String cityName = city.getCityNameEn();
						 cityName = cityName.toLowerCase();
						 // Matching ignores case: both sides are lowercased and compared with
						 // equals.
						 msPositionedCityName = msPositionedCityName.toLowerCase();
						 if(cityName.equals(msPositionedCityName))
						 {
							 miPositionedCityID = city.getCityID();
							 mbIsGetCityName = true;
							 break;
						 }
						 else if(msPositionedCityName.equals("taiwan"))
				         {
				        	 mbIsGetCityName = true;
				         }
					 }
					 Resources resources = RGuideLoading.this.getResources();
					 Configuration config = resources.getConfiguration();
					 DisplayMetrics dm = resources.getDisplayMetrics();
					 // A Chinese system locale stays simplified. Otherwise a positioned city ID of
					 // 97, 98 or 99 switches to traditional Chinese.
					 if (config.locale.equals(Locale.CHINESE) || config.locale.equals(Locale.CHINA) || config.locale.equals(Locale.SIMPLIFIED_CHINESE))
					 {
						 config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
						 resources.updateConfiguration(config, dm);
					 }
					 else if(miPositionedCityID == 97 || miPositionedCityID == 98 || miPositionedCityID == 99)
					 {
						 config.locale = Locale.TRADITIONAL_CHINESE; // 繁体中文
						 resources.updateConfiguration(config, dm);
					 }
					 // Matching runs once, after the first pass over a list that is not Empty.
					 break;
					 }
					 else
					 {
						 mbIsGetCityName = false;
						 break;
					 }
				}
				else
				{
					try {
						this.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
	}
		
	class DMInitThread extends Thread
	{
		public void run()
		{
			mDM = DownloadManager.getSingleton();

			mDM.parseLocalCityData(context, "city");
			mDM.getCityVersionStamp(context);
			// Set before the network list download, so WaitForReadyThread can go on without
			// waiting for downloadParseCityList to return.
			mbDMisOk = true;
			
			mDM.downloadParseCityList(context);
		}
	}
}
