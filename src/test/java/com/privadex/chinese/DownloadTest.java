/*
 * Exercises city downloads against the test server. A city-list row button and the city main
 * screen's button each fetch a city. The same buttons cancel a running download. The server's city
 * list supplies names, images, fares and versions. A city counts as downloaded only when has finds
 * its .rgd file and both route map pages under the data path. read loads any file under that path
 * as UTF-8 text.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privadex.chinese.activities.MetroMap;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.privadex.chinese.CityListTest.*;
import static org.junit.Assert.*;

public class DownloadTest extends AppTest {

	@Test
	public void rowButtonDownloadsCityFromServer() throws Exception {
		Activity l = startApp();
		download(l, 1);
		// The stored AndroidVersion is awaited with waitUntil rather than asserted at once, so the
		// check passes even if the version is recorded after the files.
		assertTrue(read("1/1_b/route_map_v5.htm").contains("西单"));
		assertTrue(has(1));
		waitUntil(() -> db("AndroidVersion", 1) == 1f);
		// Once the city is current, its row button reads latest and is disabled, so the same
		// download cannot be started again.
		TextView b = (TextView) row(l, 1).findViewById(R.id.item_btn);
		assertEquals(l.getString(R.string.latest), b.getText().toString());
		assertFalse(b.isEnabled());
	}

	@Test
	public void mainButtonDownloadsCityAndOffersToOpenIt() throws Exception {
		startApp();
		waitParsed();
		final Activity m = main(2);
		final Button b = (Button) m.findViewById(R.id.city_Down_operating);
		b.performClick();
		// While the download runs, the same button reads cancel. The test then polls until the
		// button offers to open the city, which marks completion.
		assertEquals(m.getString(R.string.cancel), b.getText().toString());
		waitUntil(() -> m.getString(R.string.openlocationcity).equals(b.getText().toString()));
		assertTrue(has(2));
		assertEquals(1f, db("AndroidVersion", 2), 0f);
		// A second press on the finished button starts the map screen, checked through the intent
		// that StartApp.next returns.
		b.performClick();
		assertEquals(MetroMap.class.getName(), StartApp.next(m).getComponent().getClassName());
	}

	@Test
	public void sameButtonsCancelDownloads() throws Exception {
		Activity l = startApp();
		waitParsed();
		View b1 = row(l, 1).findViewById(R.id.item_btn), b2 = row(l, 2).findViewById(R.id.item_btn);
		// City 1 is left downloading while city 2 is started and cancelled at once by a second
		// press on its row button, which returns that button to the download label.
		b1.performClick();
		b2.performClick();
		b2.performClick();
		assertEquals(l.getString(R.string.download), text(row(l, 2), R.id.item_btn));
		// Waits for city 1's downloading phase to reach 2 before the main-screen part starts.
		waitUntil(() -> city(1).getDownloadingPhase() == 2);
		Activity m = main(99);
		Button b = (Button) m.findViewById(R.id.city_Down_operating);
		// City 99 is started and cancelled from its main screen the same way. After cancel the
		// button reads stardowndata again.
		b.performClick();
		b.performClick();
		assertEquals(m.getString(R.string.stardowndata), b.getText().toString());
		// The sleep and idle let any work still running after cancel finish. Neither cancelled
		// city may then have files on disk or a nonzero stored version.
		Thread.sleep(1500);
		idle();
		for (int id : new int[] { 2, 99 }) {
			assertFalse(has(id));
			assertEquals(0f, db("AndroidVersion", id), 0f);
		}
	}

	@Test
	public void serverListAddsCitiesFaresAndVersions() throws Exception {
		startApp();
		waitParsed();
		City gz = city(3);
		assertEquals("Guangzhou", gz.getCityNameEn());
		assertNotNull(gz.getCityBitmap());
		assertNotNull(gz.getCityBitmapWhite());
		assertNotNull(gz.getCityBitmapLine());
		// Fares from the server list are stored per city: a card fare of 3 for city 1 and a
		// student fare of 1.5 for city 2.
		assertEquals(3f, db("RateCard", 1), 0f);
		assertEquals(1.5f, db("RateStudent", 2), 0f);
		assertTrue(read("cmi/cityData.cd").contains("Guangzhou"));
		assertTrue(read("cmi/cityData.cd").contains("广州"));
		try (FileWriter w = new FileWriter(Constants.getDataPath(app()) + "/cmi/dataversion.vsp")) {
			w.write("1,0.5\n");
		}
		startServerAndResetSingletons();
		Activity l = startApp();
		waitParsed();
		assertEquals(l.getString(R.string.updata), text(row(l, 1), R.id.item_btn));
		assertEquals(l.getString(R.string.download), text(row(l, 2), R.id.item_btn));
	}

	private static boolean has(int id) {
		// For id 2 this checks <data>/2/2.rgd, <data>/2/2_b/route_map_v5.htm and
		// <data>/2/2_b/route_map_v5_zht.htm; all three must exist.
		String d = Constants.getSd_data_path() + "/" + id + "/" + id;
		return new File(d + ".rgd").exists() && new File(d + "_b/route_map_v5.htm").exists() && new File(d + "_b/route_map_v5_zht.htm").exists();
	}

	private static String read(String f) throws Exception {
		// The path is relative to the data directory and decoded as UTF-8, so the Chinese station
		// names in the checks compare correctly.
		return new String(Files.readAllBytes(Paths.get(Constants.getSd_data_path(), f)), StandardCharsets.UTF_8);
	}
}
