/*
 * Tests the favorites screen for station, route and strategy entries of city 1. favorite downloads
 * the city, opens its map and writes the given keys into the favorite_<kind>_1 preferences. It
 * then opens the favorites screen from the map and keeps the map controller in the static map, so
 * a test can pause and resume it. row and rows render adapter views directly to find rows by text,
 * while longPress works on laid-out children and answers the confirmation dialog. Each test checks
 * both the stored keys and the shown rows.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privadex.chinese.activities.Favorite;
import com.privadex.chinese.activities.MetroMap;
import com.privadex.chinese.activities.RGuideLoading;
import com.privadex.chinese.activities.ShareToAllActivity;
import com.privadex.chinese.activities.StationMapActivity;
import com.privadex.chinese.models.City;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteTest extends AppTest {
	/**
	 * Holds the map screen of the most recent favorite call. Each call replaces it, since the
	 * field is static and shared across tests.
	 */
	static ActivityController<MetroMap> map;

	/** Downloads Beijing, opens its map from the city list, stores the favorites and opens Favorite. */
	static Favorite favorite(String kind, String... keys) throws Exception {
		Activity cities = startApp();
		download(cities, 1);
		ListView list = cities.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (((City) list.getItemAtPosition(i)).getCityID() == 1) shadowOf(list).performItemClick(i);
		// The map is built from the intent that the list tap started, so it receives the city the
		// tap chose.
		map = Robolectric.buildActivity(MetroMap.class, StartApp.next(cities)).setup();
		SharedPreferences.Editor e = prefs(kind).edit();
		// Only the keys matter: each is stored with an empty value, and the shown row texts come
		// from the keys.
		for (String k : keys) e.putString(k, "");
		// commit writes synchronously, so the preferences are in place before the favorites screen
		// reads them.
		e.commit();
		map.get().findViewById(R.id.btnFavorite).performClick();
		return (Favorite) follow(map.get());
	}

	static SharedPreferences prefs(String kind) {
		// Mode 0 is private. A kind of Route, for example, gives the file favorite_Route_1.
		return app().getSharedPreferences("favorite_" + kind + "_1", 0);
	}

	static View row(Favorite f, String text) {
		ListView list = f.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row, so rows can be found before
			// the list is laid out.
			View v = list.getAdapter().getView(i, null, list);
			if (((TextView) v.findViewById(R.id.tvItem)).getText().toString().equals(text)) return v;
		}
		throw new AssertionError("no row " + text);
	}

	static Set<String> rows(Favorite f) {
		ListView list = f.findViewById(android.R.id.list);
		// Collecting into a set ignores row order and collapses duplicate texts.
		Set<String> s = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvItem)).getText().toString());
		return s;
	}

	static Set<String> set(String... s) {
		return new HashSet<>(Arrays.asList(s));
	}

	/** Long-presses a laid-out row and answers the delete dialog. */
	private static void longPress(Favorite f, String text, int button) {
		ListView list = f.findViewById(android.R.id.list);
		// Idling first lets pending layout run, because getChildAt only returns attached rows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.tvItem)).getText().toString().equals(text))
				list.getChildAt(i).performLongClick();
		// Takes the newest dialog, so the long press must have opened it. BUTTON_NEGATIVE keeps
		// the entry and BUTTON_POSITIVE deletes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String shared(Favorite f) throws Exception {
		// The next started screen must be the share screen; its content extra is the shared text.
		Intent in = StartApp.next(f);
		assertEquals(ShareToAllActivity.class.getName(), in.getComponent().getClassName());
		return in.getStringExtra("content");
	}

	@Test
	public void stationRowOpensStationMapAndLongPressRemovesIt() throws Exception {
		Favorite f = favorite("Station", "101", "103", "109");
		assertEquals(set("苹果园", "西单", "动物园"), rows(f));
		row(f, "西单").performClick();
		Intent in = StartApp.next(f);
		assertEquals(StationMapActivity.class.getName(), in.getComponent().getClassName());
		// The intent carries the stored key, not the shown station name.
		assertEquals("103", in.getStringExtra("stationid"));
		longPress(f, "西单", DialogInterface.BUTTON_POSITIVE);
		// Confirming removes only the pressed row's key from the preferences and only that row
		// from the list.
		assertEquals(set("101", "109"), prefs("Station").getAll().keySet());
		assertEquals(set("苹果园", "动物园"), rows(f));
	}

	@Test
	public void routeRowShowsWayOnMapSharesAndLongPressRemovesIt() throws Exception {
		Favorite f = favorite("Route", "101_109", "102_105");
		// Route keys are two station ids joined by an underscore, shown as the two station names
		// joined by a dash.
		f.findViewById(R.id.route).performClick();
		assertEquals(set("苹果园 - 动物园", "公主坟 - 东单"), rows(f));
		row(f, "苹果园 - 动物园").findViewById(R.id.btnShare).performClick();
		assertTrue(shared(f).startsWith("苹果园 - 动物园"));
		longPress(f, "公主坟 - 东单", DialogInterface.BUTTON_POSITIVE);
		assertEquals(set("101_109"), prefs("Route").getAll().keySet());
		// The map is paused before the row tap and resumed after, so the resumed map shows the
		// picked route. The tap also finishes the favorites screen.
		map.pause();
		row(f, "苹果园 - 动物园").performClick();
		assertTrue(f.isFinishing());
		map.resume();
		assertEquals("上车 苹果园 (1号线)\n换乘 西单 (4号线)\n下车 动物园 (4号线)",
				((TextView) map.get().findViewById(R.id.tvRoute)).getText().toString());
	}

	@Test
	public void strategyRowsShareAndDelete() throws Exception {
		Favorite f = favorite("Strategy", "##Take exit A", "##Buy a card first");
		// Strategy keys show nothing on the default tab. On the strategy tab they appear without
		// their ## prefix.
		assertEquals(set(), rows(f));
		f.findViewById(R.id.strategy).performClick();
		assertEquals(set("Take exit A", "Buy a card first"), rows(f));
		row(f, "Take exit A").findViewById(R.id.btnShare).performClick();
		// Sharing appends two spaces and the msginfo text to the entry.
		assertEquals("Take exit A  " + f.getString(R.string.msginfo), shared(f));
		row(f, "Take exit A").findViewById(R.id.btnDelete).performClick();
		assertEquals(set("##Buy a card first"), prefs("Strategy").getAll().keySet());
		assertEquals(set("Buy a card first"), rows(f));
	}

	@Test
	public void strategyLongPressCancelKeepsAndConfirmRemovesExactKey() throws Exception {
		// The bare ## key has empty text and shows no row, yet it stays stored. Deletion must
		// remove only the pressed row's exact key.
		Favorite f = favorite("Strategy", "##Exit B, then left", "##Car 3", "##");
		f.findViewById(R.id.strategy).performClick();
		assertEquals(set("Exit B, then left", "Car 3"), rows(f));
		longPress(f, "Car 3", DialogInterface.BUTTON_NEGATIVE);
		// Cancelling leaves all three keys in place.
		assertEquals(3, prefs("Strategy").getAll().size());
		longPress(f, "Car 3", DialogInterface.BUTTON_POSITIVE);
		assertEquals(set("##Exit B, then left", "##"), prefs("Strategy").getAll().keySet());
		assertEquals(set("Exit B, then left"), rows(f));
	}

	@Test
	public void favoriteWithoutCitiesHandsOffToLoading() throws Exception {
		// Started directly with a city id and no cities loaded, the screen finishes itself and
		// starts the loading screen instead.
		Favorite f = Robolectric.buildActivity(Favorite.class, new Intent().putExtra("city_id", 1)).setup().get();
		assertTrue(f.isFinishing());
		assertEquals(RGuideLoading.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}
}
