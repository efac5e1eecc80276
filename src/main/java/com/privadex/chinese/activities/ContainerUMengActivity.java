/*
 * Shows a UMeng exchange list on a screen with no title bar. It binds an exchange data service and
 * a view manager to a container layout and a list view taken from the layout. The service comes
 * from Setting.preloadDataService when one is set; otherwise a new one is built. An adapter
 * listener restyles each item's action button, and the back button closes the screen.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.privadex.chinese.R;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.controller.XpListenersCenter.FitType;
import com.umeng.newxp.view.ExchangeViewManager;

public class ContainerUMengActivity extends Activity{
    public interface Listener{
        void onAdd(ExchangeDataService service,ExchangeViewManager manager);
    }
	public static Listener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umeng_example_xp_container_activity);
		
		// This is a static library flag, so setting it here affects every exchange view created
		// later in the process, not only this one. It is set before addView runs.
		ExchangeConstants.CONTAINER_AUTOEXPANDED = true;
		
		ViewGroup fatherLayout = (ViewGroup)findViewById(R.id.ad);
		ListView listView = (ListView)findViewById(R.id.list);
     	ExchangeDataService service =  Setting.preloadDataService!=null?Setting.preloadDataService:new ExchangeDataService("");
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this,service);

		// Sets the action button text for each item type
		XpListenersCenter.AdapterListener al = new XpListenersCenter.AdapterListener() {
			@Override
			public void onFitType(View itemview, FitType fitType) {
				Button actionButton = (Button) itemview.findViewById(R.id.umeng_xp_ad_action_btn);
				// Black text is applied before the switch, so it holds for every fit type. A type
				// the switch does not list keeps whatever label the item layout already had.
				actionButton.setTextColor(Color.BLACK);
				switch (fitType) {
				case OPEN:
					actionButton.setText("打开");
					break;
				case DOWNLOAD:
					actionButton.setText("下载");
					break;
				case BROWSE:
					actionButton.setText("浏览");
					break;
				case PHONE:
					actionButton.setText("拨打");
					break;
				case NEW:
					actionButton.setText("New");
					break;

				}

			}
		};

		// The manager fills the container and the list from the service, calling the adapter
		// listener as each item view is fitted.
		exchangeViewManager.addView(fatherLayout,listView,al);

		// 返回
		Button btnBack = (Button) findViewById(R.id.btnBack_about);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
