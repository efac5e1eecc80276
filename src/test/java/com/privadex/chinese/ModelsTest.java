/*
 * Checks the Line and LineStation models directly. It covers lookups by station id and route id,
 * membership, the locale-dependent line name, and that a station records each line it belongs to
 * once, in first-added order. name changes the locale of the app's resources and then asks the
 * line for its name.
 */
package com.privadex.chinese;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.privadex.chinese.models.Line;
import com.privadex.chinese.models.LineStation;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.*;

public class ModelsTest extends AppTest {

	private static LineStation ls(String station, String route) {
		LineStation s = new LineStation();
		s.setStationID(station);
		s.setLineStationRouteID(route);
		return s;
	}

	private static Line line(String chs, String cht, String en, LineStation... stations) {
		Line l = new Line();
		l.setNameChs(chs);
		l.setNameCht(cht);
		l.setNameEn(en);
		for (LineStation s : stations) l.add(s);
		return l;
	}

	/** The name under a language set as the app sets it (RGuideLoading, Setting). */
	private static String name(Line l, Locale locale) {
		Resources r = app().getResources();
		Configuration c = r.getConfiguration();
		// Setting Configuration.locale and pushing it with updateConfiguration changes the
		// app-wide resources that getName reads.
		c.locale = locale;
		r.updateConfiguration(c, r.getDisplayMetrics());
		return l.getName(app());
	}

	@Test
	public void lineFindsItsStationsAndNamesItselfByLocale() {
		LineStation a = ls("101", "11_101"), b = ls("103", "11_103");
		Line l = line("1号线", "1號線", "Line 1", a, b);
		assertSame(b, l.getLineStationByID("103"));
		// Both lookups return null for an id the line does not hold.
		assertNull(l.getLineStationByID("109"));
		assertSame(a, l.getLineStationsByRouteID("11_101"));
		assertNull(l.getLineStationsByRouteID("14_103"));
		assertTrue(l.contains(b));
		// A different station object with the same station id but another route id is not
		// contained.
		assertFalse(l.contains(ls("103", "14_103")));
		assertEquals("1號線", name(l, Locale.TRADITIONAL_CHINESE));
		assertEquals("Line 1", name(l, Locale.ENGLISH));
		assertEquals("1号线", name(l, Locale.SIMPLIFIED_CHINESE));
		// Locales other than traditional Chinese and English fall back to the simplified name, as
		// French shows.
		assertEquals("1号线", name(l, Locale.FRENCH));
		// a device's own locale is another object than the constant
		assertEquals("Line 1", name(l, new Locale("en")));
		assertEquals("1號線", name(l, new Locale("zh", "TW")));
	}

	@Test
	public void lineStationKeepsEachLineOnce() {
		LineStation s = ls("103", "11_103");
		Line l1 = line("1号线", "1號線", "Line 1", s), l4 = line("4号线", "4號線", "Line 4", ls("103", "14_103"));
		s.addLineBelongsTo(l1);
		s.addLineBelongsTo(l4);
		// Adding l1 again is ignored, and the order stays l1 then l4.
		s.addLineBelongsTo(l1);
		assertEquals(2, s.getLinesBelongsTo().size());
		assertSame(l1, s.getLinesBelongsTo().get(0));
		assertSame(l4, s.getLinesBelongsTo().get(1));
	}
}
