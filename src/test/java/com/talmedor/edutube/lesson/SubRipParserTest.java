/*
 * Checks that SubRip text, with Unix or Windows line ends, becomes a list of items with times in
 * seconds, and that a block that cannot be read as an item is dropped.
 */
package com.talmedor.edutube.lesson;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubRipParserTest {

	@Test
	public void aSmallSubtitleFileGivesItsItemsInSeconds() {
		// as LessonVideoActivity hands it on: the file's lines joined with "\n"
		String content = "1\n00:00:00,000 --> 00:00:05,250\nHello and welcome!\n\n"
				+ "not an item\n\n"
				+ "3\n01:04:12,119-->01:04:20,000\nFirst line\nsecond line\n\n";
		// The middle block has neither a number nor a time line, so it yields no item and two
		// items remain.
		List<SubRipItem> items = SubRipParser.parseSubRipContent(content);

		assertEquals(2, items.size());
		assertEquals(1, items.get(0).getItemNumber());
		assertEquals(0.0, items.get(0).getStartTime(), 1e-9);
		assertEquals(5.25, items.get(0).getEndTime(), 1e-9);
		assertEquals("Hello and welcome!", items.get(0).getText());
		// the number is kept with its gap; only the first text line is shown
		assertEquals(3, items.get(1).getItemNumber());
		// 01:04:12,119 is 3600 + 4 × 60 + 12 + 0.119 = 3852.119 s, and the arrow with no spaces
		// around it is still read.
		assertEquals(3852.119, items.get(1).getStartTime(), 1e-9);
		assertEquals(3860.0, items.get(1).getEndTime(), 1e-9);
		assertEquals("First line", items.get(1).getText());
	}

	@Test
	public void windowsLineEndsParseAsWell() {
		// Blocks split by \r\n\r\n must still come apart, and no \r may stay on the end of an
		// item's text.
		List<SubRipItem> items = SubRipParser.parseSubRipContent(
				"1\r\n00:00:06,000 --> 00:00:14,000\r\nGood morning.\r\n\r\n2\r\n00:00:16,000 --> 00:00:28,000\r\nGoodbye.\r\n");

		assertEquals(2, items.size());
		assertEquals(2, items.get(1).getItemNumber());
		assertEquals(6.0, items.get(0).getStartTime(), 1e-9);
		assertEquals("Good morning.", items.get(0).getText());
		assertEquals("Goodbye.", items.get(1).getText());
	}
}
