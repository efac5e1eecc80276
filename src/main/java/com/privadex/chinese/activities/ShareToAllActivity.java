/*
 * Shows the "content" text from the intent, with two buttons. One hands the same text to
 * QQWeiboActivity under the same extra key; the other closes this screen.
 */
package com.privadex.chinese.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privadex.chinese.R;

/**
 * Shows a text to share and shares it to Tencent Weibo.
 */
public class ShareToAllActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_to_all);
		// The intent must carry extras, otherwise getExtras returns null and this line throws.
		// content is final so that both click handlers can capture it.
		final String content = getIntent().getExtras().getString("content");
		((TextView) findViewById(R.id.tvContent)).setText(content);

		Button btnWeibo = (Button) findViewById(R.id.btnShareWeibo);
		btnWeibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareToAllActivity.this, QQWeiboActivity.class);
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
