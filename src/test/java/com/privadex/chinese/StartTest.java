/*
 * Checks the launcher screen RGuideLoading in two cases. With every asset read failing through the
 * UnreadableAssets shadow, it must toast an error and finish. Normally it must unpack the bundled
 * city data to storage and hand on to CityList, whose first row shows Beijing with local version 0
 * and a 下载 (download) button.
 */
package com.privadex.chinese;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.privadex.chinese.activities.CityList;
import com.privadex.chinese.activities.RGuideLoading;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DownloadManager;

import android.content.res.AssetManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	/** Assets that can't be read. */
	@Implements(AssetManager.class)
	public static class UnreadableAssets extends ShadowArscAssetManager14 {
		/**
		 * Every AssetManager.open call throws, so any data the loading screen reads from assets
		 * fails to load.
		 */
		@Implementation
		protected InputStream open(String fileName) throws IOException {
			throw new IOException("unreadable " + fileName);
		}
	}

	@Test
	@Config(shadows = UnreadableAssets.class)
	public void dataThatCannotBePreparedIsReportedAndLoadingCloses() throws Exception {
		RGuideLoading loading = Robolectric.buildActivity(RGuideLoading.class).setup().get();
		// The failure shows only as the toast and the screen closing, so the test waits for the
		// close before reading the toast.
		waitUntil(loading::isFinishing);
		assertEquals("Error occured while preparing data.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startUnpacksBundledCitiesAndShowsThemInCityList() throws Exception {
		RGuideLoading loading = Robolectric.buildActivity(RGuideLoading.class).setup().get();
		// Back must be consumed during loading, returning true, without stopping the hand-off to
		// the next screen.
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Activity screen = follow(loading);

		assertTrue(screen instanceof CityList);
		assertTrue(new File(Constants.getSd_data_path() + "/cmi/city.rgd").exists());
		City beijing = DownloadManager.getSingleton().getCityByID(1);
		assertEquals("北京", ((TextView) row(screen, 1).findViewById(R.id.item_cityname)).getText().toString());
		assertEquals("Beijing", beijing.getCityNameEn());
		assertNotNull(beijing.getCityBitmap());
		// Version 0 together with the 下载 button text is how a city whose data is not on the device
		// is listed.
		assertEquals(0f, Float.parseFloat(beijing.getLocalVersion()), 0f);
		assertEquals("下载", ((TextView) row(screen, 1).findViewById(R.id.item_btn)).getText().toString());
	}
}
