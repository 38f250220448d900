/*
 * Checks start-up. The intro leads to the signed-in menu on its own or is skipped by Back, a touch
 * or the bomb key, and Back on the bare menu finishes the activity. A rebuilt BotRect keeps facing
 * left, and saved data is read back by a second Device.
 */
package com.pelveria.bomberbotfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.graphics.BotRect;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.screens.IntroScreen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start, intro, main menu, saved data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	@Test
	public void introRunsOnToTheMenuSignedIn() {
		Device d = new Device(1);
		Device.Player p = d.player(1);
		// The intro comes first and must give way to the menu within 10 seconds, with sign-in
		// done.
		assertTrue(p.screen() instanceof IntroScreen);
		assertTrue(d.until(10, () -> p.screen() instanceof StartMenuFree));
		assertTrue(p.main.signedIn());
	}

	@Test
	public void introIsSkippedByBackTouchOrKey() {
		Device d = new Device(3);
		// Ten frames into the intro, each of the three players skips it a different way.
		d.frames(10);
		d.press(d.player(1), KeyEvent.KEYCODE_BACK);
		d.tap(d.player(2), 100, 100);
		d.press(d.player(3), KeyEvent.KEYCODE_K); // the default bomb key
		for (Device.Player p : d.players) {
			assertTrue(p.screen() instanceof StartMenuFree);
		}
	}

	@Test
	public void backOnTheBareMenuClosesTheApp() {
		Device d = new Device(1);
		Device.Player p = d.player(1);
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.press(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.main.isFinishing());
	}

	@Test
	public void aBotRebuiltAsTheIntroDoesStillFacesLeft() {
		Device d = new Device(1);
		BomberBot bot = d.player(1).main.getBomberbotArray()[0];
		// The BotRect is built from player 1's first bot and Main's blank sprite.
		BotRect rect = new BotRect(bot, d.player(1).main.getBlankSprite());
		ColorRenderable[] side = Device.get(rect, "r2");
		float facingRight = side[0].x;
		// Drawing with true turns the bot to face left, which moves side[0]; assignAttributes must
		// not undo that turn.
		rect.draw(Device.GL, 2, true);
		float facingLeft = side[0].x;
		assertNotEquals(facingRight, facingLeft, 0.001f);
		rect.assignAttributes();
		rect.draw(Device.GL, 2, true);
		assertEquals(facingLeft, side[0].x, 0.001f);
	}

	@Test
	public void savedDataSurvivesARestart() {
		Device d = new Device(1);
		float[] color = d.player(1).main.getSaveData().getData("botColor", new float[0]);
		// The first app is shut down fully before the second starts, so the colour must come from
		// storage.
		d.player(1).controller.pause().stop().destroy();
		Device again = new Device(1);
		assertArrayEquals(color, again.player(1).main.getSaveData().getData("botColor", new float[0]), 0f);
	}
}
