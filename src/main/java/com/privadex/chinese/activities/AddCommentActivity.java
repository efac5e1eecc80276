/*
 * Lets the user write a comment about one station and posts it to a server as JSON. onCreate reads
 * city_id and station_id from the intent, resolves the Station to title the screen, creates a
 * UI-thread Handler and wires the buttons. Commit checks the input, builds the JSON and starts
 * CommitCommentThread, which runs commitComment and then messages the handler. mbCommentPosted is
 * the state they share: the worker writes it and the handler reads it to pick the audit dialog or
 * the error toast.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.privadex.chinese.R;
import com.privadex.chinese.models.Station;
import com.privadex.chinese.util.DownloadManager;
import com.privadex.chinese.util.StationManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class  AddCommentActivity extends Activity {
	
	private final static String commentURL = "http://rapi.transit-app.example/api/raider/";
	private DownloadManager mDM;
    private StationManager mSM;
	private int city_id;
	private int station_id;
	private Station mStation;
	private EditText medtContent = null;
	private EditText medtName = null;
	/**
	 * False until a 200 response arrives. It is written on the worker thread and read on the UI
	 * thread after message 0.
	 */
	private boolean mbCommentPosted;

	
	private Handler mHandler;
	private ProgressDialog mPDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_comment);
        mDM = DownloadManager.getSingleton();
        if (mDM.size()==0) {
        	Intent i = new Intent();
    		i.setClass(this, RGuideLoading.class);
    		startActivity(i);
    		finish();
        	
        }
        
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, and a key it lacks reads as getInt's default 0.
        city_id = extras.getInt("city_id");
        station_id = extras.getInt("station_id");
        mSM = StationManager.getSingleton();
        // The int id is turned into the string key the lookup takes, so 1203 becomes "1203".
        mStation = mSM.getStationByID(station_id+"");
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(mStation.getName(this));
        
        // Built on the UI thread, so messages sent from the worker are handled there, where
        // dialogs may be shown and dismissed.
        mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			
    			// A -1 message does nothing here. Any other message dismisses the progress dialog
    			// and shows the audit notice once the comment is posted, else the network error.
    			if(msg.what != -1){
    				if(mbCommentPosted) {
    					mPDialog.dismiss();
    					
    					AlertDialog.Builder builder = new AlertDialog.Builder(AddCommentActivity.this);
    					builder.setMessage(R.string.commenttobeaudited)
    							   .setCancelable(false)
    							   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    							           public void onClick(DialogInterface dialog, int id) {
    							        	   dialog.dismiss();
    							        	   // The dialog cannot be cancelled, so the screen
    							        	   // closes only after the user presses OK.
    							        	   AddCommentActivity.this.finish();	
    							           }
    							       });
    					AlertDialog alert = builder.create();
    					alert.show();

    				} else {
    					mPDialog.dismiss();
    					Toast.makeText(AddCommentActivity.this, R.string.networkerr, Toast.LENGTH_LONG).show();
    				}
    			}
    		}  		
    	};  
    	
        initListeners();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("添加攻略页面");
		
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void initListeners() {
	    medtContent = (EditText) findViewById(R.id.edtContent);
	    medtName = (EditText) findViewById(R.id.edtName);
	  
	   
	    Button btnBack = (Button) findViewById(R.id.list_back);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
    	Button btnCommit = (Button) findViewById(R.id.btnOk);
    	btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Content is checked first, so 9 characters of content is rejected before the name
				// is looked at. The name needs at least one character. A request is sent only when
				// both checks pass.
				if (medtContent.getText().length() < 10){
					Toast.makeText(AddCommentActivity.this, R.string.contentmorethan10char, Toast.LENGTH_LONG).show();
				}else if(medtName.getText().length() < 1){
					Toast.makeText(AddCommentActivity.this, R.string.entername, Toast.LENGTH_LONG).show();
				}
				else {
					JSONObject param = new JSONObject();
			        try {

			        	// The Editable values are written out as their text when param.toString()
			        	// runs.
			        	param.put("username", medtName.getText());
			            param.put("content", medtContent.getText());
			            param.put("cityid", city_id);	
			            // The station id comes from the resolved Station, not from the raw extra.
			            param.put("stationid", mStation.getStationID());
			        } catch (JSONException e) {
			            e.printStackTrace();
			        }
			        CommitCommentThread commitThread = new CommitCommentThread(param.toString());
			        commitThread.start();
			        // The thread is started before the dialog exists. Its message is still handled
			        // only after this click handler returns on the UI thread, by which time
			        // mPDialog is set.
			        mPDialog = new ProgressDialog(AddCommentActivity.this);
			        mPDialog.setTitle(R.string.commitingpoi);
			        mPDialog.setMessage(AddCommentActivity.this.getResources().
			        		 getString(R.string.commitingpoicontent));
			        mPDialog.show();
					
				}
			}
		});
	}
	/**
	 * msJson carries the JSON body, sent as UTF-8 to commentURL. A 200 response marks the comment
	 * posted; any other status sends -1. Protocol, IO and argument errors leave it unposted.
	 */
	protected void commitComment(String msJson) {
    	
    	// A new client is made for each call, and the finally block shuts down its connection
    	// manager whether the request succeeds, fails or throws.
    	HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(commentURL);
            httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			// The body is encoded as UTF-8, so text outside ASCII arrives in that encoding.
			StringEntity se = new StringEntity(msJson, HTTP.UTF_8);
			httpPost.setEntity(se);
            HttpResponse response = httpclient.execute(httpPost);
            // Only exactly 200 counts as posted. A 500 sends -1, which the handler ignores; run()
            // then sends 0 with the flag still false, which brings up the network-error toast.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                mbCommentPosted = true;
            } else {
            	mHandler.sendEmptyMessage(-1);
        	}
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
		} finally {
			// Releases the client's connections on every path out of the try block.
			httpclient.getConnectionManager().shutdown();
		}
    }
	
	// Posts the comment JSON in the background and then notifies the handler.
	private class CommitCommentThread extends Thread {
		private String msJson;
		public CommitCommentThread(String sJson) {
			msJson = sJson;
		}
		
		public void run() {
			
			// commitComment turns the flag true only when the server took the comment; the
			// following message 0 then brings up the audit dialog, else the error.
			mbCommentPosted = false;
			commitComment(msJson);
			// With no Runnable target passed to the constructor, Thread.run returns at once.
			super.run();		
			mHandler.sendEmptyMessage(0);
		}
	}
}
