/*
 * Runs the settings screen. It reads a city id and coordinates from the launching intent, wires
 * each settings row to its action, and passes those values on to the map, city list and share
 * screens. If the download manager holds no cities, it opens RGuideLoading and closes instead.
 * Choosing a language rewrites the resource configuration, stores a language code in shared
 * preferences, inflates the layout again and wires it up again through initListeners. The update
 * check runs on a worker thread that reports to the static handler created in onCreate.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.privadex.chinese.R;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Setting extends Activity {
	/**
	 * city_id and both coordinates are read once from the launching extras and forwarded unchanged
	 * whenever this screen starts MetroMap or CityList.
	 */
	private int city_id;
	private double mdLatitude;
	private double mdLongitude;
	Button btnBack;
	private ProgressDialog mPDialog;
	/**
	 * Singleton that supplies the city count checked in onCreate and the city names looked up by
	 * city_id.
	 */
	private DownloadManager mDM;	
	/**
	 * Static so GetLatestVersionThread can reach it through the class; it is assigned in onCreate
	 * before any update click can start that thread.
	 */
	private static Handler mHandler;
	public static ExchangeDataService preloadDataService;
	private AdView adView;
	
	/**
	 * Locale captured in onCreate; back navigation compares the current locale with it to decide
	 * whether MetroMap must be started again in the new language.
	 */
	private Locale mPreviousLocale;
	/**
	 * Starts true; while false, back relaunches MetroMap even if the locale is unchanged.
	 */
	private boolean isDownZip = true;
	/**
	 * The dialog index picks mLocales[which] and the label shows langs[which], so this array and
	 * R.array.langs must keep the same order.
	 */
	private static final Locale[] mLocales = { Locale.SIMPLIFIED_CHINESE,
			Locale.TRADITIONAL_CHINESE, Locale.ENGLISH };
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.set);
		mDM=DownloadManager.getSingleton();
		// With no cities loaded, the screen hands over to RGuideLoading and finishes, so the
		// extras, listeners and handler are never set up.
		if (mDM.size() == 0) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(Setting.this, RGuideLoading.class);
			Setting.this.startActivity(intent);
			finish();
		}		
		else {
			final Resources resources = getResources();
			final Configuration config = resources.getConfiguration();
			// Taken before any language change so back navigation can detect one.
			mPreviousLocale = config.locale;
			
			// Bundle.getInt and getDouble return 0 or 0.0 for a missing key.
			Bundle bundle = this.getIntent().getExtras();
			city_id = bundle.getInt("city_id");
			mdLatitude = bundle.getDouble("latitude");
			mdLongitude = bundle.getDouble("longitude");
			this.initListeners();		
			// Created on the main thread, so handleMessage runs there and may dismiss dialogs and
			// start activities. A null "urlapp" is ignored, an empty string means the app is
			// already up to date, "networkerr" means the check failed, and any other value is
			// opened as a URI with ACTION_VIEW.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					// Dismissed before the url is inspected, so the dialog closes in every case,
					// including a null url.
					Setting.this.mPDialog.dismiss();
					Bundle bundle = msg.getData();
					String url = bundle.getString("urlapp");
					if (url == null)
						return;
					if (url.equals("")) {
						Toast.makeText(Setting.this,
								R.string.latestversion,
								Toast.LENGTH_SHORT).show();
					} else if (url.equals("networkerr")) {
						Toast.makeText(Setting.this,
								R.string.networkerr,
								Toast.LENGTH_SHORT).show();
					} else {
						Uri updateUri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								updateUri);
						startActivity(intent);
						
					}
				}
			};
		}		
	}
	@Override
	protected void onDestroy() {
		finish();
		// The ad view only exists once initListeners() has run
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches need the back key. On a match the screen finishes and starts MetroMap with
		// clear-top and the three stored values. super.onKeyDown is still called for every key.
		final Resources resources = getResources();
		final Configuration config = resources.getConfiguration();
		final Locale mLocale = config.locale;
		
		if((keyCode == KeyEvent.KEYCODE_BACK && !isDownZip)
				|| (keyCode == KeyEvent.KEYCODE_BACK && !mLocale.equals(mPreviousLocale))){
			finish();			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("city_id", city_id);
			bundle.putDouble("latitude", mdLatitude);
			bundle.putDouble("longitude", mdLongitude);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(Setting.this, MetroMap.class);
			Setting.this.startActivity(intent);
		}
			
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		// This session is closed by onEndSession in onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.logEvent("设置页面");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("static-access")
	private void initListeners() {
		// adView is only assigned here; onDestroy checks it for null. A language change runs
		// this again, so the previous ad view is released first.
		if (adView != null) {
			adView.destroy();
		}
		// The banner is added to the admobView container of the current layout, so after a
		// language change it goes into the newly inflated container.
		adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
			  LinearLayout layout = (LinearLayout)findViewById(R.id.admobView);
			  layout.addView(adView);
			  AdRequest request = new AdRequest();
			  adView.loadAd(request);

			  
		btnBack = (Button) findViewById(R.id.back_main_btn);
		// Applies the same relaunch rule as the back key, but finishes first and always finishes,
		// even when MetroMap is not started.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Resources resources = getResources();
				final Configuration config = resources.getConfiguration();
				final Locale mLocale = config.locale;
				
				Setting.this.finish();
				
				if(!mLocale.equals(mPreviousLocale) || !isDownZip ){
					
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("city_id", city_id);
					bundle.putDouble("latitude", mdLatitude);
					bundle.putDouble("longitude", mdLongitude);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(Setting.this, MetroMap.class);
					Setting.this.startActivity(intent);
				}
				
			}
		});
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.select_lag);
		
		rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
					
				builder.setTitle(R.string.selectlang)
							.setCancelable(true)
							.setItems(R.array.langs, new DialogInterface.OnClickListener() {
								
								
								public void onClick(DialogInterface dialog, int which) {
									final Resources resources = getResources();
									final Configuration config = resources.getConfiguration();
									final DisplayMetrics dm = resources.getDisplayMetrics();
									// The shared configuration is changed in place and pushed
									// back, so the resource lookups that follow load strings in
									// the chosen locale.
									config.locale = mLocales[which];
									resources.updateConfiguration(config, dm);


									// The layout is inflated again so its texts load in the new
									// language. The new views have no listeners, which is why
									// initListeners() runs again below.
									setContentView(R.layout.set);
									TextView txtLanguage = (TextView)findViewById(R.id.txtLanguage);
									String[] langs = getResources().getStringArray(R.array.langs);
									txtLanguage.setText(langs[which]);
									// Simplified Chinese stores "ZHS", traditional Chinese "ZHT"
									// and English "EN".
									if ( mLocales[which].equals(Locale.SIMPLIFIED_CHINESE)){
										SharedPreferences sp_set_language = Setting.this.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp_set_language.edit(); 
										editor.putString("language_key", "ZHS");
										// commit writes synchronously, so the code is stored
										// before the listeners are wired up again.
										editor.commit();											
									}else{
										SharedPreferences sp_set_language = Setting.this.getSharedPreferences("SettingInfo", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp_set_language.edit(); 
										editor.putString("language_key", mLocales[which].equals(Locale.ENGLISH) ? "EN" : "ZHT");
										editor.commit();
									}
									// Wires the new views and loads a new banner.
									Setting.this.initListeners();			
								}
								
							});
				
				AlertDialog alertDialog = builder.create();
			    alertDialog.show();
			}
		
		});						
		LinearLayout ll = (LinearLayout) findViewById(R.id.about_us);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, AboutUsActivity.class);
				Setting.this.startActivity(intent);
			}
		});
		
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.contact_us);
		ll1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				
			    PackageManager pm = getPackageManager();
			    List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
			    // If no app handles plain-text ACTION_SEND, the click does nothing and shows no
			    // toast.
			    if (!resInfo.isEmpty()){
			        List<Intent> targetedShareIntents = new ArrayList<Intent>();
			        for (ResolveInfo info : resInfo) {
			            Intent targeted = new Intent(Intent.ACTION_SEND);
			            targeted.setType("text/plain");
			            ActivityInfo activityInfo = info.activityInfo;
			            // Only offer mail apps
			            boolean sendByEmail=activityInfo.packageName.contains("gm") ||activityInfo.name.contains("mail");
			            if(!sendByEmail)
			            	continue;
			            			            
			            String[]tos={"app@mail.example"};
			            targeted.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			            targeted.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact SubwayApp");
    		            	    		           
			            String currentAppText = "【地铁大全_Android_6.2.9 - SubwayApp】\n";//To set some text to share 
			            // The message body names the current city, looked up through mDM by
			            // city_id.
			            currentAppText += "["+mDM.getCityByID(city_id).getCityName(Setting.this) + "]\n";
			            
			            targeted.putExtra(android.content.Intent.EXTRA_TEXT, currentAppText);
				                
			            // Pinning each intent to its package makes the chooser list only the
			            // filtered mail apps.
			            targeted.setPackage(activityInfo.packageName);
			            
			            targetedShareIntents.add(targeted);
			        }
			        // Handlers existed but none passed the mail filter, so the user is asked to
			        // install a mail app.
			        if(targetedShareIntents.size()==0)
			        {
			        	Toast.makeText(Setting.this, getResources().getString(R.string.plsinstallemailapp), Toast.LENGTH_SHORT).show();
			        	return;
			        }
			        // The first targeted intent becomes the chooser's base and the rest go in
			        // EXTRA_INITIAL_INTENTS. With three mail apps, one is the base and two are
			        // extras, so each appears once.
			        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.selectemailtosend)); 
			        if(chooserIntent == null){
			        	return ;
			        }
			        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{})); 
			        try{            
			        	startActivity(chooserIntent);
			        	return ;
			        }catch(android.content.ActivityNotFoundException ex){
			        	Toast.makeText(Setting.this, getResources().getString(R.string.plsinstallemailapp), Toast.LENGTH_SHORT).show();	
			        		
			        	return ;
			        }
	
			    }
			}
		});
		TextView txtLanguage = (TextView)findViewById(R.id.txtLanguage);
		String[] langs = getResources().getStringArray(R.array.langs);
		// Defaults to the first entry when the current locale matches none of mLocales. For
		// example, en_US is not equal to Locale.ENGLISH, so the label would show langs[0].
		int which = 0;
		final Resources resources = getResources();
		final Configuration config = resources.getConfiguration();
		for(int i = 0;i<mLocales.length;i++ ){
			if(config.locale.equals(mLocales[i])){
				which = i;
				break;
			}
		}
		txtLanguage.setText(langs[which]);
		
		TextView txtSelectCity =(TextView)findViewById(R.id.txtSelectCity);
		txtSelectCity.setText(mDM.getCityByID(city_id).getCityName(this));
		
		
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.shareapp);
		ll2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Setting.this,
						ShareToAllActivity.class);
				Bundle bundle = new Bundle();
				// The share screen receives the coordinates as strings plus the share text, but no
				// city id.
				bundle.putString("latitude", String.valueOf(mdLatitude));
				bundle.putString("longitude", String.valueOf(mdLongitude));
				bundle.putString(
						"content",
						getResources().getString(R.string.shareappcontent));
				intent.putExtras(bundle);
				Setting.this.startActivity(intent);
			}
		});
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.update);
		ll3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is made on each click. The handler dismisses whichever one mPDialog
				// holds when the result arrives.
				mPDialog = new ProgressDialog(Setting.this);
				mPDialog.setTitle(R.string.checkingupdate);
				mPDialog.setMessage(getResources().getString(
						R.string.checkingupdatefromserver));
				mPDialog.setCanceledOnTouchOutside(false);
				mPDialog.show();
				// The version lookup runs off the main thread; its result comes back through
				// mHandler.
				GetLatestVersionThread gvThread = new GetLatestVersionThread();
				gvThread.start();

			}
		});
		RelativeLayout rlSelectCity = (RelativeLayout) findViewById(R.id.selectCity);
		rlSelectCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, CityList.class);
				Bundle bundle = new Bundle();
				bundle.putInt("city_id",city_id);
				// Passes from_where "Set" with the three values. This screen finishes right after
				// starting CityList, so it is not left behind it.
				bundle.putString("from_where", "Set");
				bundle.putDouble("latitude", mdLatitude);
				bundle.putDouble("longitude", mdLongitude);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Setting.this.startActivity(intent);
				Setting.this.finish();
			}
		});
		LinearLayout ll4 = (LinearLayout) findViewById(R.id.more_app);
		ll4.setOnClickListener(new OnClickListener() {
		
			public void onClick(View v) {
				// Opens ContainerUMengActivity with no extras.
				Intent i = new Intent();
	            i.setClass(Setting.this, ContainerUMengActivity.class);
	                
	            startActivity(i);
			}
		});
	}
	
	/**
	 * 取得最新版本的线程
	 */
	private class GetLatestVersionThread extends Thread {
		@Override
		public void run() {
			// The result from Constants goes under "urlapp", the only key handleMessage reads, and
			// is sent to the handler on the main thread.
			String updateUrl = Constants.getLatestVersionUrl();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("urlapp", updateUrl);
			msg.setData(bundle);
			Setting.mHandler.sendMessage(msg);
		}
	}

}
