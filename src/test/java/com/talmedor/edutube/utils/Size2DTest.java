package com.talmedor.edutube.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Chat messages, stickers and the database keep a size as its string; reading the string back
 * must give the same size.
 */
public class Size2DTest {

	@Test
	public void theStringOfASizeReadsBackAsTheSameSize() {
		Size2D sticker = new Size2D("160x120");
		assertEquals(160f, sticker.getWidth(), 0f);
		assertEquals(120f, sticker.getHeight(), 0f);
		assertEquals("160x120", sticker.toString());

		// an image that could not be decoded has the size -1x-1
		assertEquals("-1x-1", new Size2D(new Size2D(-1, -1).toString()).toString());
		assertEquals("12.5x80", new Size2D("12.5x80").toString());
	}

	@Test
	public void noSizeReadsAsZero() {
		assertEquals("0x0", new Size2D((String) null).toString());
		assertEquals("0x0", new Size2D("").toString());
		assertEquals("0x0", new Size2D("120").toString());
	}
}
