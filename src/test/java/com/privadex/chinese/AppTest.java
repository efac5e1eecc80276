/*
 * Base class for Robolectric tests of the whole app. Before each test it starts a TransitServer
 * and nulls the static mSingleton of DownloadManager and StationManager, so no state carries over.
 * Helpers then start the app from RGuideLoading, follow started activities, poll for conditions,
 * and find and click the city list's rows.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.privadex.chinese.activities.RGuideLoading;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.DownloadManager;
import com.privadex.chinese.util.StationManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import transitserver.TransitServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric with the transit server stand-in, from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static TransitServer server;

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startServerAndResetSingletons() throws Exception {
		server = TransitServer.start();
		// Uses reflection because mSingleton is private; the next getSingleton call builds a fresh
		// instance.
		for (Class<?> c : new Class<?>[] { DownloadManager.class, StationManager.class }) {
			Field f = c.getDeclaredField("mSingleton");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app and the screen the loading screen hands on to. */
	protected static Activity startApp() throws Exception {
		return StartApp.follow(StartApp.next(Robolectric.buildActivity(RGuideLoading.class).setup().get()));
	}

	/**
	 * Turns the activity started by from into a running screen and returns it, as startApp does
	 * for the loading screen.
	 */
	protected static Activity follow(Activity from) throws Exception {
		return StartApp.follow(StartApp.next(from));
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 600 rounds of 50 ms, about 30 seconds. Each round runs pending main-looper work,
		// so posted callbacks can change the condition. The final assert fails the test if the
		// condition still does not hold.
		for (int i = 0; i < 600 && !condition.call(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	/** The list row of a city, as the list's adapter draws it. */
	protected static View row(Activity cityList, int cityID) {
		ListView list = (ListView) cityList.findViewById(android.R.id.list);
		// A null convertView makes the adapter draw a fresh row from the City's current state, and
		// a missing id ends in the AssertionError below.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((City) list.getAdapter().getItem(i)).getCityID() == cityID) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row for city " + cityID);
	}

	/** Downloads a city with its row button in the city list and waits until it is done. */
	protected static City download(Activity cityList, int cityID) throws Exception {
		final City city = DownloadManager.getSingleton().getCityByID(cityID);
		// The row button is clicked only once the state reaches ServerParsed. The next wait ends
		// when the City reaches phase 2, downloaded.
		waitUntil(() -> DownloadManager.getSingleton().getState() == DownloadManager.State.ServerParsed);
		row(cityList, cityID).findViewById(R.id.item_btn).performClick();
		waitUntil(() -> city.getDownloadingPhase() == 2);
		return city;
	}
}
