/*
 * Each test builds a fresh text object on an 800 by 480 screen and compares glyph positions or box
 * widths with hand-computed numbers.
 */
package com.pelveria.bomberbotfree.menugraphics;

import static org.junit.Assert.assertEquals;

import com.pelveria.bomberbotfree.util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text layout every screen draws with: lines, new text and boxed sizes. */
@RunWith(RobolectricTestRunner.class)
public class TextLayoutTest {

	@Before
	public void screen() {
		App.setScreenSize(800, 480);
	}

	@Test
	public void anEmptyLineLeavesARow() {
		MultiLineText text = new MultiLineText("ab\n\ncd");
		text.setCharSize(10);
		text.setXY(400, 240);
		float[][] glyphs = text.getDrawArray();
		// Row 0 holds a and b, and index 2 is c. The empty line adds a row, so c sits two rows of
		// 10 * ratio apart from a in y.
		assertEquals(2 * 10 * TextSpriteHolder.ratio, glyphs[0][1] - glyphs[2][1], 0.001f);
	}

	@Test
	public void newTextStaysInPlaceAndItsBoxFollows() {
		TextTexture text = new TextTexture("ab");
		text.setCharSize(10);
		text.setXY(100, 50);
		text.setBoxed(true);
		text.setText("abcd");
		// 85 = 100 - 1.5 * 10, so four glyphs 10 apart stay centred on x 100 after the text grows.
		assertEquals(85, text.getDrawArray()[0][0], 0.001f);
		assertEquals(50, text.getDrawArray()[0][1], 0.001f);
		// Gaps are 0.15 of the char size: 40 + 3 * 1.5 = 44.5.
		assertEquals(4 * 10 + 3 * 1.5f, text.getWidth(), 0.001f);
	}

	@Test
	public void boxedTextTakesTheSizeItIsGiven() {
		TextTexture text = new TextTexture("abcd");
		text.setBoxed(true);
		text.setCharSize(20);
		// 80 + 9 = 89.
		assertEquals(4 * 20 + 3 * 0.15f * 20, text.getWidth(), 0.001f);
		text.setWidth(0.5f);
		// setWidth takes a fraction of the 800-pixel screen width from the set-up, so 0.5 gives
		// 400.
		assertEquals(400, text.getWidth(), 0.01f);
		MultiLineText lines = new MultiLineText("abcd\nab");
		lines.setBoxed(true);
		lines.setWidth(0.5f);
		assertEquals(400, lines.getWidth(), 0.01f);
	}
}
