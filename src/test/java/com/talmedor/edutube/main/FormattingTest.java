/*
 * Checks how AppManager picks a localized string from a JSON map of language codes, and how it
 * turns Unix times and video lengths into text.
 */
package com.talmedor.edutube.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talmedor.edutube.AppTestCase;

import org.junit.Test;

public class FormattingTest extends AppTestCase {

	@Test
	public void localizedTextTakesTheAppLanguageThenEnglishThenTheFirst() {
		AppManager appManager = AppManager.getInstance(mContext);
		// The app language is saved before the lookups, so "zh" is the first choice.
		PreferenceUtils.getInstance(mContext).saveValueForKey(AppSetting.PREFS_LANGUAGE, "zh");

		assertEquals("數字", appManager.getLocalizedString("{\"en\":\"Numbers\",\"zh\":\"數字\"}"));
		// An empty "zh" value counts as missing, so English wins over the "cn" entry that comes
		// before it.
		assertEquals("Numbers", appManager.getLocalizedString("{\"cn\":\"数字\",\"en\":\"Numbers\",\"zh\":\"\"}"));
		assertEquals("数字", appManager.getLocalizedString("{\"cn\":\"数字\"}"));
		// Text that is not a JSON object, or only the start of one, comes back unchanged.
		assertEquals("Numbers", appManager.getLocalizedString("Numbers"));
		assertEquals("{Numbers", appManager.getLocalizedString("{Numbers"));
		assertNull(appManager.getLocalizedString(null));
	}

	@Test
	public void timesTakeSecondsOrMillisecondsAndVideoTimesTheHourFormatFromAnHour() {
		AppManager appManager = AppManager.getInstance(mContext);

		// 2024-01-01 00:00:00 UTC, shown in GMT+8
		assertEquals("2024-01-01 08:00:00", appManager.convertUnixTimestampToString(1704067200L));
		// The same instant given in milliseconds gives the same text.
		assertEquals("2024-01-01 08:00:00", appManager.convertUnixTimestampToString(1704067200000L));

		assertEquals("59:59", appManager.formatVideoTime(3599, appManager.getVideoTimeFormat(3599)));
		// 3909 s is 1 h 5 min 9 s; from one hour up the format gains an hours field, while 3599 s
		// stays mm:ss.
		assertEquals("01:05:09", appManager.formatVideoTime(3909, appManager.getVideoTimeFormat(3909)));
		assertEquals(AppSetting.VIDEO_UNKNOWN_TIME, appManager.formatVideoTime(0, appManager.getVideoTimeFormat(0)));
	}
}
