/*
 * Posts a user-edited message to Tencent Weibo through the Tencent SDK, using OAuth 1.0, with the
 * text prefilled from the "content" extra. When the QQWeibo preferences hold no cached
 * credentials, it fetches a request token and opens the SDK's authorize web view. onActivityResult
 * then exchanges the authorized token for access credentials and caches them. With cached values,
 * the OAuth object is rebuilt from them directly. The send button posts the text and closes the
 * screen only on a success reply.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privadex.chinese.R;
import com.privadex.chinese.util.DownloadManager;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import org.json.JSONObject;

public class QQWeiboActivity extends Activity {
	private OAuthV1 oAuth;
	private String oauthCallback = "null";
	private String oauthConsumerKey = "YOUR_CONSUMER_KEY";
	private String oauthConsumerSecret = "YOUR_CONSUMER_SECRET";
	private EditText editTxt;
	private DownloadManager mDM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDM = DownloadManager.getSingleton();
		if (mDM.size()==0) {
			Intent intent = new Intent();
			intent.setClass(this, RGuideLoading.class);
			startActivity(intent);
			finish();
		}else{
			setContentView(R.layout.weibo_share);
			Bundle bd = getIntent().getExtras();
			content = bd.getString("content");
			SharedPreferences sp_IsAccess = getSharedPreferences("QQWeibo", MODE_PRIVATE);
			// "-1" is the default that marks a missing entry.
			String accessToken = sp_IsAccess.getString("accessToken", "-1");
			String accessSecret = sp_IsAccess.getString("accessSecret", "-1");
			String verifier = sp_IsAccess.getString("verifier", "-1");
			// Authorization runs only when all three entries are missing. If any one is cached,
			// the cached branch is used.
			if (accessToken.equals("-1") && verifier.equals("-1")
					&& accessSecret.equals("-1")) {
				oAuth = new OAuthV1(oauthCallback);
				oAuth.setOauthConsumerKey(oauthConsumerKey);
				oAuth.setOauthConsumerSecret(oauthConsumerSecret);
				OAuthV1Client.getQHttpClient().shutdownConnection(); // HTTP reset

				OAuthV1Client.setQHttpClient(new QHttpClient());
				try {
					oAuth = OAuthV1Client.requestToken(oAuth);
				} catch (Exception e) {
					// Without a request token authorization can't succeed.
					e.printStackTrace();
					Toast.makeText(this, R.string.networkerr, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				Intent intent = new Intent(this, OAuthV1AuthorizeWebView.class);
				intent.putExtra("oauth", oAuth);
				// Request code 1 is matched in onActivityResult, which also requires result code 1
				// before exchanging the token.
				startActivityForResult(intent, 1);

			} else {
				oAuth = new OAuthV1("null");
				oAuth.setOauthConsumerKey(oauthConsumerKey);
				oAuth.setOauthConsumerSecret(oauthConsumerSecret);
				try {
					// A failure here is only printed. The cached verifier, token and secret set
					// below replace what the request returned anyway.
					oAuth = OAuthV1Client.requestToken(oAuth);
				} catch (Exception e) {
					e.printStackTrace();
				}
				oAuth.setOauthVerifier(verifier);
				oAuth.setOauthToken(accessToken);
				oAuth.setOauthTokenSecret(accessSecret);
			}

			Button btn = (Button) findViewById(R.id.btnSend);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					TAPI tAPI = new TAPI("1.0");
					try {
						// Posts the edited text with a "json" reply format. The last argument is
						// the client IP passed to the API.
						String result = tAPI.add(oAuth, "json",
								editTxt.getText().toString(), "127.0.0.1");// result就是返回的json输出了
						JSONObject json = new JSONObject(result);
						// Success requires msg "ok" and ret equal to integer 0. Any other reply
						// leaves the screen open with no message.
						if (json.get("msg").equals("ok")
								&& json.get("ret").equals(0)) {
							Toast.makeText(
									QQWeiboActivity.this,
									getResources().getString(
											R.string.sendsuccess),
									Toast.LENGTH_SHORT).show();
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(QQWeiboActivity.this, R.string.networkerr, Toast.LENGTH_SHORT).show();
					}
					// The connection is shut down after every attempt, whether the post succeeded,
					// failed or threw.
					tAPI.shutdownConnection();
				}
			});

			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// editTxt is assigned after the send listener is attached. That order works because
			// the listener reads it only when clicked.
			editTxt = (EditText) findViewById(R.id.edtContent);
			editTxt.setText(content);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the shared SDK client's connection before finishing, since authorization may
		// still be using it.
		OAuthV1Client.getQHttpClient().shutdownConnection();
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			oAuth = (OAuthV1) data.getExtras()
					.getSerializable("oauth");
			try {
				// If the exchange throws, nothing is cached and the screen closes, so the next
				// launch runs authorization again.
				oAuth = OAuthV1Client.accessToken(oAuth);
				SharedPreferences sp = getSharedPreferences("QQWeibo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("accessToken", oAuth.getOauthToken());
				editor.putString("accessSecret",
						oAuth.getOauthTokenSecret());
				editor.putString("verifier", oAuth.getOauthVerifier());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.networkerr, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
	/**
	 * Holds the "content" extra, which is set in onCreate and copied into the edit box.
	 */
	private String content ;
}
