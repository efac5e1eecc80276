package com.privadex.chinese;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.privadex.chinese.activities.CityList;
import com.privadex.chinese.activities.RGuideLoading;
import com.privadex.chinese.models.City;
import com.privadex.chinese.util.Constants;
import com.privadex.chinese.util.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void startUnpacksBundledCitiesAndShowsThemInCityList() throws Exception {
		RGuideLoading loading = Robolectric.buildActivity(RGuideLoading.class).setup().get();
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Activity screen = follow(loading);

		assertTrue(screen instanceof CityList);
		assertTrue(new File(Constants.getSd_data_path() + "/cmi/city.rgd").exists());
		City beijing = DownloadManager.getSingleton().getCityByID(1);
		assertEquals("北京", ((TextView) row(screen, 1).findViewById(R.id.item_cityname)).getText().toString());
		assertEquals("Beijing", beijing.getCityNameEn());
		assertNotNull(beijing.getCityBitmap());
		assertEquals(0f, Float.parseFloat(beijing.getLocalVersion()), 0f);
		assertEquals("下载", ((TextView) row(screen, 1).findViewById(R.id.item_btn)).getText().toString());
	}
}
