package com.privadex.chinese;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.privadex.chinese.activities.AddCommentActivity;
import com.privadex.chinese.activities.Favorite;
import com.privadex.chinese.activities.QQWeiboActivity;
import com.privadex.chinese.activities.ShareToAllActivity;
import com.privadex.chinese.activities.StationMapActivity;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import transitserver.TransitServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareCommentTest extends AppTest {

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A press that raises no toast still returns the previous toast's text, so each check below
	 * uses inputs that provoke a different message.
	 */
	private static String toastAfterOk(Activity a) {
		a.findViewById(R.id.btnOk).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void commentFromFavoriteStationReachesServer() throws Exception {
		// The running server instance is reused across tests, so older comments are dropped before
		// the size check below.
		server.comments.clear();
		Favorite f = FavoriteTest.favorite("Station", "103");
		FavoriteTest.row(f, "西单").performClick();
		Activity station = follow(f);
		assertTrue(station instanceof StationMapActivity);
		assertEquals("西单", ((TextView) station.findViewById(R.id.tvStationName)).getText().toString());
		station.findViewById(R.id.btnComment).performClick();
		Activity add = follow(station);
		assertTrue(add instanceof AddCommentActivity);
		set(add, R.id.edtName, "Li");
		set(add, R.id.edtContent, "123456789");
		// Nine characters are rejected while ten pass the length rule, so the empty name is only
		// reported once the content has ten.
		assertEquals(add.getString(R.string.contentmorethan10char), toastAfterOk(add));
		set(add, R.id.edtName, "");
		set(add, R.id.edtContent, "1234567890");
		assertEquals(add.getString(R.string.entername), toastAfterOk(add));
		set(add, R.id.edtName, "Li");
		// With the server down the post must end in networkerr and leave no dialog showing.
		server.stop();
		add.findViewById(R.id.btnOk).performClick();
		waitUntil(() -> add.getString(R.string.networkerr).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// stop cleared the running instance, so start builds a new server and the field must take
		// it.
		server = TransitServer.start();
		add.findViewById(R.id.btnOk).performClick();
		String audited = add.getString(R.string.commenttobeaudited);
		// The post completes later, so the test polls until the audit notice dialog is showing.
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && audited.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		assertEquals(1, server.comments.size());
		JSONObject json = new JSONObject(server.comments.get(0));
		assertEquals("1234567890", json.getString("content"));
		assertEquals("Li", json.getString("username"));
		assertEquals(1, json.getInt("cityid"));
		assertEquals("103", json.getString("stationid"));
	}

	@Test
	public void weiboAuthorizesOnceKeepsTokensAndSends() throws Exception {
		startApp();
		Activity share = Robolectric.buildActivity(ShareToAllActivity.class,
				new Intent(app(), ShareToAllActivity.class).putExtra("content", "Line 1 to Xidan")).setup().get();
		share.findViewById(R.id.btnShareWeibo).performClick();
		QQWeiboActivity qq = (QQWeiboActivity) follow(share);
		assertEquals("Line 1 to Xidan", ((EditText) qq.findViewById(R.id.edtContent)).getText().toString());
		// Without saved tokens the screen first asks for authorization, using request code 1.
		ShadowActivity.IntentForResult auth = shadowOf(qq).getNextStartedActivityForResult();
		assertEquals(1, auth.requestCode);
		assertEquals(OAuthV1AuthorizeWebView.class.getName(), auth.intent.getComponent().getClassName());
		ShadowActivity web = shadowOf(StartApp.follow(auth.intent));
		shadowOf(qq).receiveResult(auth.intent, web.getResultCode(), web.getResultIntent());
		SharedPreferences sp = app().getSharedPreferences("QQWeibo", 0);
		assertEquals(((OAuthV1) web.getResultIntent().getSerializableExtra("oauth")).getOauthVerifier(),
				sp.getString("verifier", null));
		assertNotNull(sp.getString("accessToken", null));
		assertNotNull(sp.getString("accessSecret", null));
		qq.findViewById(R.id.btnSend).performClick();
		assertEquals(qq.getString(R.string.sendsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(qq.isFinishing());

		while (shadowOf(share).getNextStartedActivity() != null);
		// The loop above empties share's queue of started intents, so follow picks up the intent
		// from this second press.
		share.findViewById(R.id.btnShareWeibo).performClick();
		QQWeiboActivity again = (QQWeiboActivity) follow(share);
		// The stored tokens mean no authorization screen is started this time.
		assertNull(shadowOf(again).getNextStartedActivity());
		((EditText) again.findViewById(R.id.edtContent)).setText("");
		// Empty content must not count as sent, so the screen stays open.
		again.findViewById(R.id.btnSend).performClick();
		assertFalse(again.isFinishing());
	}
}
