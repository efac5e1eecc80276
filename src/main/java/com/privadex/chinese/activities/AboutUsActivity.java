/*
 * Shows a static about screen whose back button simply closes it. When the DownloadManager
 * singleton holds no entries, it first launches RGuideLoading and finishes itself. Flurry sessions
 * are opened in onStart and closed in onStop, with one page event logged per start.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.privadex.chinese.R;
import com.privadex.chinese.util.DownloadManager;

public class AboutUsActivity extends Activity {
    private DownloadManager mDM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_us);
        mDM = DownloadManager.getSingleton();
        // An empty manager sends the user to RGuideLoading, and finish() takes this screen off the
        // back stack. The rest of onCreate still runs after that.
        if (mDM.size()==0) {
        	Intent i = new Intent();
    		i.setClass(this, RGuideLoading.class);
    		startActivity(i);
    		finish();
        	
        }
        
        
        Button btnBack = (Button) findViewById(R.id.btnBack_about);
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    }

    @Override
	protected void onStart() {
		super.onStart();
		// Each session started here is ended in onStop, so it covers the time the screen is
		// visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("关于我们页面");
		
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
}
