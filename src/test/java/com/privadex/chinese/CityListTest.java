/*
 * Tests the city list screen reached from RGuideLoading, RguideMain or Setting. It covers the
 * header rows, and what a tap or long press does for downloaded, missing and current cities. It
 * also covers the back key for each opener, and the row button's text and enabled state for each
 * download phase and version. Helpers find rows by city id, click them through the ListView,
 * answer dialogs, and read the City table straight from its database.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privadex.chinese.activities.MetroMap;
import com.privadex.chinese.activities.RguideMain;
import com.privadex.chinese.activities.Setting;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CityListTest extends AppTest {

	/**
	 * Position 0 is a disabled header. A tap on city 2, which has no data, only toasts, while city
	 * 1 opens MetroMap with its id once downloaded.
	 */
	@Test
	public void listShowsCitiesAndRowTapOpensDownloadedCityOnly() throws Exception {
		Activity l = startApp();
		assertEquals(l.getString(R.string.allcity), text(item(l, 0), R.id.tv_alpha));
		assertFalse(list(l).getAdapter().isEnabled(0));
		assertEquals("上海", text(row(l, 2), R.id.item_cityname));
		assertNotNull(((BitmapDrawable) ((ImageView) row(l, 99).findViewById(R.id.ItemImage)).getDrawable()).getBitmap());
		tap(l, 2);
		assertEquals(l.getString(R.string.nodownloadcitydata), ShadowToast.getTextOfLatestToast());
		download(l, 1);
		tap(l, 1);
		assertNext(l, MetroMap.class, 1);
	}

	/**
	 * Started from the loading screen, back asks to exit and OK finishes the list. Opened from
	 * RguideMain or Setting, back or list_back returns there with the same city_id.
	 */
	@Test
	public void backAsksAtStartElseReturnsToOpener() throws Exception {
		Activity l = startApp();
		l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(l.getString(R.string.exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok();
		assertTrue(l.isFinishing());
		l = listFrom(main(2));
		l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNext(l, RguideMain.class, 2);
		Activity set = Robolectric.buildActivity(Setting.class, new Intent(app(), Setting.class).putExtra("city_id", 1)).setup().get();
		set.findViewById(R.id.selectCity).performClick();
		l = follow(set);
		l.findViewById(R.id.list_back).performClick();
		assertNext(l, Setting.class, 1);
	}

	/**
	 * Opened from RguideMain with city 2, the header reads currentcity and position 1 holds that
	 * same City instance. City 2 cannot be deleted because it is current, and 99 has no data.
	 * Deleting downloaded city 1 removes <data>/1, sets its AndroidVersion to 0, and turns its
	 * button back to download.
	 */
	@Test
	public void longPressDeletesDownloadedCityButNotCurrentOrMissingOne() throws Exception {
		startApp();
		final Activity l = listFrom(main(2));
		assertEquals(l.getString(R.string.currentcity), text(item(l, 0), R.id.tv_alpha));
		assertSame(city(2), list(l).getAdapter().getItem(1));
		press(l, 2);
		assertEquals(l.getString(R.string.citydatecannotdelete), message());
		press(l, 99);
		assertEquals(l.getString(R.string.citydatenotdownload), message());
		download(l, 1);
		press(l, 1);
		assertEquals(l.getString(R.string.deletedate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ok();
		waitUntil(() -> l.getString(R.string.deletsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Constants.getSd_data_path() + "/1").exists());
		assertEquals(0f, db("AndroidVersion", 1), 0f);
		assertEquals(l.getString(R.string.download), text(row(l, 1), R.id.item_btn));
	}

	/**
	 * Each call sets city 1's phase and local version and checks its button. Phases 0 and 1 offer
	 * cancel and phase 2 shows latest, disabled. Phase -2 with any version, and -1 with "0", offer
	 * download; -1 with "1.0" shows latest. "0.5" offers an update while server data is parsed,
	 * but not once the state is LocalFilled.
	 */
	@Test
	public void rowButtonFollowsPhaseAndVersions() throws Exception {
		Activity l = startApp();
		waitParsed();
		button(l, 0, "0", R.string.cancel, true);
		button(l, 1, "0", R.string.cancel, true);
		button(l, 2, "0", R.string.latest, false);
		button(l, -2, "1.0", R.string.download, true);
		button(l, -1, "0", R.string.download, true);
		button(l, -1, "1.0", R.string.latest, false);
		button(l, -1, "0.5", R.string.updata, true);
		DownloadManager.getSingleton().setState(DownloadManager.State.LocalFilled);
		button(l, -1, "0.5", R.string.latest, false);
	}

	/**
	 * A tap on city 1 leaves version "0.5" alone. With phase -2 it resets the version to "0" and
	 * the phase to -1. With empty database and map files in place it sets the version to "-1". The
	 * three taps add three toasts in all, the last being nodownloadcitydata, and no screen is
	 * started.
	 */
	@Test
	public void rowTapChecksFilesAndVersion() throws Exception {
		Activity l = startApp();
		City c = city(1);
		int n = ShadowToast.shownToastCount();
		c.setLocalVersion("0.5");
		tap(l, 1);
		assertEquals("0.5", c.getLocalVersion());
		c.setLocalVersion("2");
		c.setDownloading(-2);
		tap(l, 1);
		assertEquals("0", c.getLocalVersion());
		assertEquals(-1, c.getDownloadingPhase());
		String d = Constants.getSd_data_path() + "/1/";
		new File(d + "1_b").mkdirs();
		for (String f : new String[] { "1.rgd", "1_b/route_map_v5.htm", "1_b/route_map_v5_zht.htm" })
			new File(d + f).createNewFile();
		tap(l, 1);
		assertEquals("-1", c.getLocalVersion());
		assertEquals(n + 3, ShadowToast.shownToastCount());
		assertEquals(l.getString(R.string.nodownloadcitydata), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	private static void button(Activity l, int phase, String ver, int text, boolean enabled) {
		city(1).setDownloading(phase);
		city(1).setLocalVersion(ver);
		// The row is drawn only after both changes, so the button reflects them.
		TextView b = (TextView) row(l, 1).findViewById(R.id.item_btn);
		assertEquals(l.getString(text), b.getText().toString());
		assertEquals(enabled, b.isEnabled());
	}

	private static ListView list(Activity l) {
		return (ListView) l.findViewById(android.R.id.list);
	}

	private static View item(Activity l, int pos) {
		return list(l).getAdapter().getView(pos, null, list(l));
	}

	private static int pos(Activity l, int id) {
		// Position of the city with this id in the adapter, with header rows counted.
		for (int i = 0;; i++)
			if (((City) list(l).getAdapter().getItem(i)).getCityID() == id) return i;
	}

	private static void tap(Activity l, int id) {
		// Clicks the row as the ListView would, then runs posted work so a started activity or
		// toast is recorded.
		list(l).performItemClick(row(l, id), pos(l, id), pos(l, id));
		idle();
	}

	private static void press(Activity l, int id) {
		// consumed, so no row click follows
		assertTrue(list(l).getOnItemLongClickListener().onItemLongClick(list(l), row(l, id), pos(l, id), pos(l, id)));
		idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		// Clicks OK on the newest dialog and runs whatever that click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void assertNext(Activity from, Class<?> to, int id) throws Exception {
		// StartApp.next gives the intent that from started; its target class and its city_id extra
		// must match.
		Intent i = StartApp.next(from);
		assertEquals(to.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getIntExtra("city_id", 0));
	}

	private static Activity listFrom(Activity main) throws Exception {
		// bt_more_city starts the list from RguideMain; follow creates that list and returns it.
		main.findViewById(R.id.bt_more_city).performClick();
		return follow(main);
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static City city(int id) {
		return DownloadManager.getSingleton().getCityByID(id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void waitParsed() throws Exception {
		waitUntil(() -> DownloadManager.getSingleton().getState() == DownloadManager.State.ServerParsed);
	}

	/**
	 * Builds RguideMain for the given city_id through its full lifecycle up to resume.
	 */
	static Activity main(int id) {
		return Robolectric.buildActivity(RguideMain.class, new Intent(app(), RguideMain.class).putExtra("city_id", id)).setup().get();
	}

	static float db(String col, int id) {
		// Reads <data>/cmi/city.rgd, the file DBAdapter.open("city") uses, so the assertions see
		// what the app wrote.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(Constants.getSd_data_path() + "/cmi/city.rgd", null, SQLiteDatabase.OPEN_READONLY);
		// col is pasted into the SQL, so only column names written in the tests belong here; the
		// id is bound as a parameter.
		try (Cursor c = d.rawQuery("SELECT " + col + " FROM City WHERE CityID = ?", new String[] { "" + id })) {
			c.moveToFirst();
			return c.getFloat(0);
		} finally {
			d.close();
		}
	}
}
