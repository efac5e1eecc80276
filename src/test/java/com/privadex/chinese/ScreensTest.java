/*
 * Tests screen flows around the downloaded Beijing map. The map loads its local page and opens
 * settings and favorites, a stored current city starts straight on its map, and a broadcast
 * produces the registerApp log entry. The static helpers map, opens, text and back are also
 * imported by other tests.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privadex.chinese.activities.Favorite;
import com.privadex.chinese.activities.MetroMap;
import com.privadex.chinese.activities.Setting;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

	/** Downloads Beijing from the city list at start and opens its map by tapping its row. */
	static MetroMap map() throws Exception {
		Activity list = startApp();
		download(list, 1);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		int i = 0;
		while (((City) lv.getAdapter().getItem(i)).getCityID() != 1) i++;
		shadowOf(lv).performItemClick(i);
		return (MetroMap) follow(list);
	}

	/** Clicks a view and returns the intent of the screen it starts, checking its class. */
	static Intent opens(Activity from, int id, Class<?> cls) throws Exception {
		from.findViewById(id).performClick();
		// StartApp.next returns the intent the click started, and the class check makes a wrong
		// target fail right here.
		Intent i = StartApp.next(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void back(Activity a) {
		// Only key down is sent. Idling runs what it posted, such as a dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mapShowsCityMapAndOpensSettingsAndFavorites() throws Exception {
		MetroMap map = map();
		String url = shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl();
		// The WebView loads the simplified map page from local storage through a file URL.
		assertEquals("file://" + Constants.getDataPath(map) + "/1/1_b/route_map_v5.htm", url);
		assertTrue(new File(url.substring(7)).exists());
		assertEquals(1, opens(map, R.id.btnSetting, Setting.class).getIntExtra("city_id", -1));
		assertEquals(1, opens(map, R.id.btnFavorite, Favorite.class).getIntExtra("city_id", -1));
	}

	@Test
	public void storedCityWithMapOnDiskStartsOnItsMap() throws Exception {
		download(startApp(), 1);
		// With city 1 stored as current_city, the second start opens MetroMap for it.
		app().getSharedPreferences("SettingInfo", 0).edit().putInt("current_city", 1).commit();
		Activity screen = startApp();
		assertTrue(screen instanceof MetroMap);
		assertEquals(1, screen.getIntent().getIntExtra("city_id", -1));
		// the loading screen's position thread ends with it
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("RGuideLoading$PositionThread")));
	}

	@Test
	public void wechatBroadcastRegistersTheApp() {
		app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		// The first log entry under the WXAPI tag must be the registration call.
		assertEquals("registerApp YOUR_WECHAT_APP_ID", ShadowLog.getLogsForTag("WXAPI").get(0).msg);
	}
}
