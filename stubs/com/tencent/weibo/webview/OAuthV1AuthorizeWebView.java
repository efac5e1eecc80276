// Stand-in for the Tencent Weibo SDK: authorization screen that approves at once and returns the OAuth with a verifier.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.util.UUID;

public class OAuthV1AuthorizeWebView extends Activity {
	private static final int RESULT_AUTHORIZED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV1 oauth = (OAuthV1) getIntent().getSerializableExtra("oauth");
		oauth.setOauthVerifier(UUID.randomUUID().toString().substring(0, 8));
		Intent result = new Intent();
		result.putExtra("oauth", oauth);
		setResult(RESULT_AUTHORIZED, result);
		finish();
	}
}
