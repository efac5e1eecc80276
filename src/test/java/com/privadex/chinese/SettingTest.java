/*
 * Tests the settings screen reached from the Beijing map. setting taps the map's settings button
 * and follows the intent; pickLanguage chooses an item in the language dialog. updateToast taps
 * update and polls for a toast, and addSendApp adds a package manager entry for plain-text
 * ACTION_SEND. The tests cover language switching and its persistence under language_key, leaving
 * with or without changes, update checks against the test server, contact mail filtering, city
 * selection, and the share, more-apps and about screens.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privadex.chinese.activities.AboutUsActivity;
import com.privadex.chinese.activities.CityList;
import com.privadex.chinese.activities.ContainerUMengActivity;
import com.privadex.chinese.activities.MetroMap;
import com.privadex.chinese.activities.Setting;
import com.privadex.chinese.activities.ShareToAllActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import transitserver.TransitServer;

import static com.privadex.chinese.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {

	private static Setting setting(MetroMap map) throws Exception {
		// opens checks the target class, and StartApp.follow turns that intent into the running
		// Setting screen.
		return (Setting) StartApp.follow(opens(map, R.id.btnSetting, Setting.class));
	}

	private static Setting setting() throws Exception {
		return setting(map());
	}

	private static String language() {
		// Returns null when no language_key is stored.
		return app().getSharedPreferences("SettingInfo", 0).getString("language_key", null);
	}

	private static void pickLanguage(Setting s, int which) {
		s.findViewById(R.id.select_lag).performClick();
		// Item 1 picks traditional Chinese (stored as ZHT) and item 2 picks English (stored as
		// EN).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers an app that takes ACTION_SEND text. */
	private static void addSendApp(String pkg, String name) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = name;
		// The entry answers an ACTION_SEND intent of type text/plain, which is how the contact
		// test makes a send app visible.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
	}

	private static void updateToast(Setting s, int message) throws Exception {
		s.findViewById(R.id.update).performClick();
		// Polls because the update result arrives later; it passes once the latest toast shows the
		// given message.
		waitUntil(() -> s.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void englishSwitchesTextsAtOnceIsKeptAndBackReopensMap() throws Exception {
		Setting s = setting();
		// laid out on a 480x800 screen, the rows below Back are shown
		View root = s.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// A zero height would mean the row was not laid out within the screen.
		assertTrue(s.findViewById(R.id.select_lag).getHeight() > 0);
		assertTrue(s.findViewById(R.id.update).getHeight() > 0);
		pickLanguage(s, 2);
		// The texts change on the open screen without restarting it.
		assertEquals("English", text(s, R.id.txtLanguage));
		assertEquals("Beijing", text(s, R.id.txtSelectCity));
		assertEquals("Back", text(s, R.id.back_main_btn));
		assertEquals("EN", language());
		back(s);
		// Back after a language change starts MetroMap anew.
		assertEquals(MetroMap.class.getName(), StartApp.next(s).getComponent().getClassName());
		// a new process starts in the device's language
		Resources r = app().getResources();
		Configuration c = r.getConfiguration();
		c.locale = Locale.SIMPLIFIED_CHINESE;
		r.updateConfiguration(c, r.getDisplayMetrics());
		Activity list = startApp();
		// On the next start the stored EN overrides the simplified Chinese configuration.
		assertEquals(Locale.ENGLISH, list.getResources().getConfiguration().locale);
		assertEquals("Beijing", ((TextView) row(list, 1).findViewById(R.id.item_cityname)).getText().toString());
	}

	@Test
	public void leavingWithoutChangeOnlyClosesAndTraditionalReopensZhtMap() throws Exception {
		MetroMap map = map();
		Setting s = setting(map);
		s.findViewById(R.id.back_main_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		// Leaving without a change only finishes the screen; no other screen is started.
		assertNull(shadowOf(s).getNextStartedActivity());
		s = setting(map);
		pickLanguage(s, 1);
		assertEquals("ZHT", language());
		s.findViewById(R.id.back_main_btn).performClick();
		Activity zht = follow(s);
		String url = shadowOf((WebView) zht.findViewById(R.id.webview)).getLastLoadedUrl();
		// After picking traditional Chinese, the reopened map loads the _zht page.
		assertTrue(url, url.endsWith("/1/1_b/route_map_v5_zht.htm"));
	}

	@Test
	public void checkForUpdateTellsNewestOpensNewerOrReportsNetworkError() throws Exception {
		Setting s = setting();
		updateToast(s, R.string.latestversion);
		// A newer server version makes the update tap start a VIEW intent for the download page
		// instead of showing a toast.
		server.latestVersion = "7.0";
		s.findViewById(R.id.update).performClick();
		Intent view = StartApp.next(s);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.transit-app.example/download/", view.getDataString());
		// With the server stopped, the check reports networkerr. The server is restarted so later
		// tests have it.
		server.stop();
		updateToast(s, R.string.networkerr);
		server = TransitServer.start();
	}

	@Test
	public void contactUsOffersOnlyMailAppsWithAddressSubjectAndCity() throws Exception {
		Setting s = setting();
		addSendApp("com.example.chat", "com.example.chat.Share");
		s.findViewById(R.id.contact_us).performClick();
		// With only a non-mail send app registered, the screen shows plsinstallemailapp instead of
		// a chooser.
		assertEquals(s.getString(R.string.plsinstallemailapp), ShadowToast.getTextOfLatestToast());
		addSendApp("com.google.android.gm", "com.google.android.gm.Compose");
		s.findViewById(R.id.contact_us).performClick();
		Intent chooser = StartApp.next(s);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps one mail intent bound to the registered mail package and has no extra
		// initial intents.
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		assertEquals("com.google.android.gm", mail.getPackage());
		assertArrayEquals(new String[] { "app@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Contact SubwayApp", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body names the current city in brackets.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("[北京]"));
	}

	@Test
	public void selectCityOpensCityListWhoseBackReturnsToSettings() throws Exception {
		Setting s = setting();
		Activity list = StartApp.follow(opens(s, R.id.selectCity, CityList.class));
		// CityList learns it came from Set, so back returns to Setting with city 1.
		assertEquals("Set", list.getIntent().getStringExtra("from_where"));
		back(list);
		Intent i = StartApp.next(list);
		assertEquals(Setting.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("city_id", -1));
	}

	@Test
	public void shareMoreAppsAndAboutUsOpenTheirScreens() throws Exception {
		Setting s = setting();
		Activity share = StartApp.follow(opens(s, R.id.shareapp, ShareToAllActivity.class));
		assertEquals(s.getString(R.string.shareappcontent), text(share, R.id.tvContent));
		Activity more = StartApp.follow(opens(s, R.id.more_app, ContainerUMengActivity.class));
		// The more-apps list starts empty.
		assertEquals(0, ((ListView) more.findViewById(R.id.list)).getAdapter().getCount());
		Activity about = StartApp.follow(opens(s, R.id.about_us, AboutUsActivity.class));
		// The about screen's back button finishes it.
		about.findViewById(R.id.btnBack_about).performClick();
		assertTrue(about.isFinishing());
	}
}
