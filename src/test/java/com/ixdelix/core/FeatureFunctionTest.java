/*
 * Unit checks of FeatureFunction's static helpers, run under Robolectric so Android classes are
 * available. They cover phone and number validation, version comparison, building form parameters,
 * time parsing and formatting, ages, distances and prices. Each test calls a helper directly with
 * fixed inputs, or inputs derived from the current time, and compares exact results; no state is
 * shared between tests.
 */
package com.ixdelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.global.FeatureFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** The checks and formats of FeatureFunction that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFunctionTest {

	@Test
	public void inputChecksAcceptOnlyMobileNumbersAndPositiveWholeNumbers() {
		assertTrue(FeatureFunction.isMobileNum("13812345678"));
		// Each rejected string is also the assertion message, so a failure names its case: a
		// second digit of 2, ten or twelve digits, a letter, empty and null.
		for (String bad : new String[] { "12812345678", "1381234567", "138123456789", "1381234567a", "", null }) {
			assertFalse(bad, FeatureFunction.isMobileNum(bad));
		}
		assertTrue(FeatureFunction.isPositiveNum("12"));
		// Zero, a leading zero, a sign and a decimal point all fail.
		for (String bad : new String[] { "0", "012", "-3", "1.5", "", null }) {
			assertFalse(bad, FeatureFunction.isPositiveNum(bad));
		}
	}

	@Test
	public void versionIsNewerOnlyWhenANumberedPartIsGreater() {
		// Parts compare as numbers, not text: 10 beats 9 here although "10" sorts before "9" as a
		// string.
		assertTrue(FeatureFunction.compareVersion("1.10", "1.9"));
		assertTrue(FeatureFunction.compareVersion("2.0", "1.9.9"));
		assertTrue(FeatureFunction.compareVersion("1.0.1", "1.0"));
		// 1.0.0 does not count as older than 1.0, while 1.0.1 does count as newer than 1.0.
		assertFalse(FeatureFunction.compareVersion("1.0", "1.0.0"));
		assertFalse(FeatureFunction.compareVersion("1.9", "1.10"));
		assertFalse(FeatureFunction.compareVersion("", "1.0"));
	}

	@Test
	public void formParamsKeepEmptyValuesAndLeavePicturesOut() {
		// Four keys go in and only the list-valued picture key is dropped, so three remain.
		Map<String, String> form = FeatureFunction.spellParams(Arrays.asList(new ParamsKey(true, "phone", "13812345678"),
				new ParamsKey(true, "invitecode", ""), new ParamsKey(false, "remark", (String) null),
				new ParamsKey(true, "picture", new ArrayList<MorePicture>())));
		assertEquals(3, form.size());
		assertEquals("13812345678", form.get("phone"));
		// Empty required values still go out, so the server's own check answers for them.
		assertEquals("", form.get("invitecode"));
		// A null value comes out as an empty string, even when the first constructor argument is
		// false.
		assertEquals("", form.get("remark"));
		// A null list gives an empty map.
		assertTrue(FeatureFunction.spellParams(null).isEmpty());
	}

	@Test
	public void timeTextAndSecondsRoundTrip() {
		long seconds = FeatureFunction.getTimeStamp("2026-03-05 08:30");
		assertEquals("2026-03-05 08:30", FeatureFunction.formatLongTimeToString(seconds));
		assertEquals("2026-03-05 08:30:00", FeatureFunction.formatAllLongTimeToString(seconds));
		// A slash-separated date parses to midnight of the same day: 08:30 is 8*3600 + 30*60 =
		// 30600 seconds later than midnight.
		assertEquals(seconds - 8 * 3600 - 30 * 60, FeatureFunction.getTimeStamp("2026/03/05"));
		assertEquals(seconds * 1000, FeatureFunction.getBirthdayTimeStamp("2026-03-05 08:30"));
		// Month 13 and non-date text both give 0.
		assertEquals(0, FeatureFunction.getTimeStamp("2026-13-05"));
		assertEquals(0, FeatureFunction.getTimeStamp("soon"));
		// 08:30 becomes milliseconds since midnight: (8*60 + 30) * 60000 = 30,600,000; text it
		// cannot read gives -1.
		assertEquals((8 * 60 + 30) * 60000L, FeatureFunction.getShortLongTime("08:30"));
		assertEquals(-1, FeatureFunction.getShortLongTime("8点半"));

		long now = System.currentTimeMillis();
		assertEquals(FeatureFunction.formatDate(new Date(now), "HH:mm"), FeatureFunction.getTime(now));
		// The extra second keeps the elapsed time strictly past the 5-minute and 3-day marks, so
		// the few milliseconds this call takes cannot change the text.
		assertEquals("5分钟前", FeatureFunction.calculaterReleasedTime(null, new Date(now - 5 * 60000 - 1000)));
		assertEquals("3天前", FeatureFunction.calculaterReleasedTime(null, new Date(now - 3 * 86400000L - 1000)));
	}

	@Test
	public void ageCountsWholeYearsUpToTheBirthday() {
		// A birthday exactly N years ago today gives N, and one a day later has not yet come
		// round, so it gives N - 1.
		for (int years = 1; years <= 4; years++) {
			Calendar born = Calendar.getInstance();
			born.add(Calendar.YEAR, -years);
			String birthday = FeatureFunction.formatDate(born.getTime(), "yyyy-MM-dd");
			assertEquals(birthday, years, FeatureFunction.dateToAge(birthday));
			born.add(Calendar.DAY_OF_MONTH, 1);
			birthday = FeatureFunction.formatDate(born.getTime(), "yyyy-MM-dd");
			assertEquals(birthday, years - 1, FeatureFunction.dateToAge(birthday));
		}
		assertEquals(0, FeatureFunction.dateToAge("unknown"));
	}

	@Test
	public void distancesAndPricesAreShownAsTheListsShowThem() {
		// Below 1000 the value is rounded to whole metres; from 1000 up it is km with one decimal,
		// so 1234 gives 1.2km. Non-numeric text passes through unchanged, and null gives an empty
		// string.
		assertEquals("850m", FeatureFunction.convertDistance("850.4"));
		assertEquals("1.2km", FeatureFunction.convertDistance("1234"));
		assertEquals("far", FeatureFunction.convertDistance("far"));
		assertEquals("", FeatureFunction.convertDistance(null));
		assertEquals("12.50", FeatureFunction.formatPrice(12.5));
		// 0.1 + 0.2 is 0.30000000000000004 as a double; the two-decimal format still gives 0.30.
		assertEquals("0.30", FeatureFunction.formatPrice(0.1 + 0.2));
	}
}
