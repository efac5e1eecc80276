/*
 * Tests that a GPS fix chooses the starting city. A shadow geocoder maps every point to the
 * locality Shanghai, and startLocated sets a last known GPS location before starting, so the app
 * opens the main screen of city 2. The main-screen test covers the city name, images, info toggle,
 * back-key exit dialog and more-cities link. The last test replaces the test server with a socket
 * that never answers, so a download keeps running while back is pressed.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.privadex.chinese.activities.CityList;
import com.privadex.chinese.activities.MyLocation;
import com.privadex.chinese.activities.RguideMain;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.DownloadManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import transitserver.TransitServer;

import static com.privadex.chinese.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Config installs ShanghaiGeocoder for every test in this class.
 */
@Config(shadows = LocationTest.ShanghaiGeocoder.class)
public class LocationTest extends AppTest {

	/** Every place is in Shanghai. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.ENGLISH);
			a.setLocality("Shanghai");
			return Collections.singletonList(a);
		}
	}

	/** Starts the app with a GPS fix. */
	private static Activity startLocated() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// These coordinates only come back as the app's stored latitude; the city itself comes
		// from the geocoder.
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return startApp();
	}

	private static Bitmap bitmap(Activity a, int id) {
		// Expects the ImageView to hold a BitmapDrawable. Callers compare the bitmap by identity
		// with the City's bitmaps.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private static AlertDialog backDialog(Activity a, int message) {
		// back sends the key and idles, so the dialog already exists when fetched. Its message
		// must match the given string resource.
		back(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(message), shadowOf(d).getMessage().toString());
		return d;
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idles so work posted by the button runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locatedCityOpensItsMainScreen() throws Exception {
		Activity main = startLocated();
		assertEquals(31.23, ((MyLocation) app()).latitude, 1e-9);
		assertTrue(main instanceof RguideMain);
		// Shanghai resolves to city id 2.
		assertEquals(2, main.getIntent().getIntExtra("city_id", -1));
	}

	@Test
	public void mainScreenShowsCityTogglesInfoAsksOnBackAndOpensMoreCities() throws Exception {
		Activity main = startLocated();
		City shanghai = DownloadManager.getSingleton().getCityByID(2);
		assertEquals("上海", text(main, R.id.city_name));
		// assertSame shows the screen uses the City's own bitmap objects.
		assertSame(shanghai.getCityBitmapWhite(), bitmap(main, R.id.logo_mtr));
		assertSame(shanghai.getCityBitmapLine(), bitmap(main, R.id.city_line));
		View info = main.findViewById(R.id.city_info_area);
		// Each tap on city_info flips the info area: the first hides it, the second shows it
		// again.
		main.findViewById(R.id.city_info).performClick();
		assertEquals(View.GONE, info.getVisibility());
		main.findViewById(R.id.city_info).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		// Negative on the exit dialog keeps the app running, and the key-up back that follows must
		// not finish it either.
		press(backDialog(main, R.string.exit), DialogInterface.BUTTON_NEGATIVE);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		Intent more = opens(main, R.id.bt_more_city, CityList.class);
		// CityList is told it was opened from RM and for which city.
		assertEquals("RM", more.getStringExtra("from_where"));
		assertEquals(2, more.getIntExtra("city_id", -1));
	}

	@Test
	public void backWhileDownloadingWarnsAndOkLeaves() throws Exception {
		Activity main = startLocated();
		server.stop();
		// a server that never answers keeps the download running
		try (ServerSocket slow = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"))) {
			main.findViewById(R.id.city_Down_operating).performClick();
			// OK on the exit_in_down warning finishes the screen even while a download runs.
			press(backDialog(main, R.string.exit_in_down), DialogInterface.BUTTON_POSITIVE);
			assertTrue(main.isFinishing());
		}
		server = TransitServer.start();
	}
}
