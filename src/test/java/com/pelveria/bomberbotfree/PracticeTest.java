/*
 * Checks practice in one app instance. On the map choice, Previous and Next must wrap, Go must
 * start the chosen map, and Back must return to the map choice with that map kept. In the game a
 * bomb explodes, clears a soft block, kills the bot and lets it respawn; the pad and the mapped
 * keys move the bot, a walk into a block stops it, and a kicked bomb is set off by the detonator.
 * Tests write tiles straight into Main's state array before moving, so the tiles next to the start
 * corner are known.
 */
package com.pelveria.bomberbotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelveria.bomberbotfree.game.Bomb;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.screens.PracticeLevelScreen;
import com.pelveria.bomberbotfree.screens.PracticeScreen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The practice map choice and a game played alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PracticeTest {
	/**
	 * Indices into the map choice's buttonHitBox array.
	 */
	private static final int Previous = 0, Next = 1, Go = 2;

	private final Device d = new Device(1);
	private final Device.Player p = d.player(1);

	/**
	 * Button 0 of the start menu opens the practice map choice.
	 */
	private void toMapChoice() {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.tap(p, Device.<float[][]>get(p.screen(), "buttonHitBox")[0]);
		assertTrue(p.screen() instanceof PracticeLevelScreen);
	}

	private void tapButton(int button) {
		d.tap(p, Device.<float[][]>get(p.screen(), "buttonHitBox")[button]);
	}

	private void toGame() {
		toMapChoice();
		tapButton(Go);
		assertTrue(p.screen() instanceof PracticeScreen);
		// One second of play passes before any test gives input.
		d.seconds(1);
	}

	@Test
	public void mapChoiceWrapsStartsTheChosenMapAndIsRemembered() {
		toMapChoice();
		tapButton(Previous);
		// From the starting map, Previous gives 9 and two taps of Next go from 9 through one map
		// to 1, so the choice wraps at both ends.
		assertEquals(9, (int) Device.get(p.screen(), "miniLevel"));
		tapButton(Next);
		tapButton(Next);
		assertEquals(1, (int) Device.get(p.screen(), "miniLevel"));
		tapButton(Go);
		assertTrue(p.screen() instanceof PracticeScreen);
		// Go starts the map shown, so the level equals miniLevel.
		assertEquals(1, p.main.getLevel());
		d.press(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.screen() instanceof PracticeLevelScreen);
		assertEquals(1, (int) Device.get(p.screen(), "miniLevel"));
	}

	@Test
	public void aBombExplodesClearsASoftBlockAndTheBotRespawns() {
		toGame();
		BomberBot bot = p.main.getBomberbotArray()[0];
		byte[] state = p.main.getStateArray();
		state[2] = 12; // a soft block two tiles right of the start, within the bomb's reach
		// K is the default bomb key, and a non-zero bomb state means the bomb is armed.
		d.press(p, KeyEvent.KEYCODE_K);
		assertNotEquals(0, p.main.getBombArray()[0][0].getBombState());
		// Four seconds are past the fuse; the bot is still standing on its own bomb, so it dies
		// along with the block.
		d.seconds(4);
		assertNotEquals(12, state[2]);
		assertFalse(bot.alive);
		// Four more seconds bring the bot back.
		d.seconds(4);
		assertTrue(bot.alive);
	}

	@Test
	public void thePadAndTheMappedKeysMoveTheBot() {
		toGame();
		BomberBot bot = p.main.getBomberbotArray()[0];
		// A touch 0.9 times pad[2] to the right of pad[0], at the pad's y, presses right.
		float[] pad = Device.get(p.main.getControllerHandler(), "dpadHitBox");
		for (int tile = 1; tile <= 5; tile++) {
			p.main.getStateArray()[tile] = 1; // a clear top row from the start corner
		}
		float startX = bot.x;
		p.touch(MotionEvent.ACTION_DOWN, pad[0] + pad[2] * 0.9f, pad[1]);
		d.seconds(0.5);
		p.touch(MotionEvent.ACTION_UP, pad[0] + pad[2] * 0.9f, pad[1]);
		assertTrue(bot.x > startX);
		float x = bot.x;
		// A, the mapped left key, must then move the bot back toward its start.
		p.key(KeyEvent.KEYCODE_A, true);
		d.seconds(0.3);
		p.key(KeyEvent.KEYCODE_A, false);
		assertTrue(bot.x < x);

		p.touch(MotionEvent.ACTION_DOWN, pad[0] + pad[2] * 0.9f, pad[1]);
		d.seconds(0.2);
		p.touch(MotionEvent.ACTION_CANCEL, pad[0] + pad[2] * 0.9f, pad[1]); // the system takes the gesture
		// The first 0.3 seconds after the cancel let any movement settle; over the next 0.3
		// seconds x must not change at all.
		d.seconds(0.3);
		x = bot.x;
		d.seconds(0.3);
		assertEquals(x, bot.x, 0f);
	}

	@Test
	public void aBotWalkingIntoABlockStopsAndMarksNoBomb() {
		toGame();
		BomberBot bot = p.main.getBomberbotArray()[0];
		p.main.getStateArray()[1] = 12; // a soft block right of the start
		float x = bot.x;
		p.key(KeyEvent.KEYCODE_D, true);
		d.seconds(0.5);
		p.key(KeyEvent.KEYCODE_D, false);
		// Holding D for half a second must leave x exactly where it was.
		assertEquals(x, bot.x, 0f);
		// playerCollide stays -1 on the first bomb, so walking into a block is not taken as
		// touching a bomb.
		assertEquals(-1, p.main.getBombArray()[0][0].playerCollide);
	}

	@Test
	public void aKickSendsTheBombOnAndTheDetonatorSetsItOff() {
		toGame();
		BomberBot bot = p.main.getBomberbotArray()[0];
		Bomb bomb = p.main.getBombArray()[0][0];
		byte[] state = p.main.getStateArray();
		for (int tile = 1; tile <= 5; tile++) {
			state[tile] = 1; // a clear top row from the start corner
		}
		bot.hasKick = true; // as the kick item gives it
		bot.bombType = 1; // as the detonator item gives it
		p.key(KeyEvent.KEYCODE_D, true);
		// The bot walks right to tile 2, drops a bomb there with K, and steps back left to tile 1.
		d.until(3, () -> bot.tile == 2);
		p.key(KeyEvent.KEYCODE_D, false);
		d.press(p, KeyEvent.KEYCODE_K);
		p.key(KeyEvent.KEYCODE_A, true);
		d.until(3, () -> bot.tile == 1);
		d.seconds(0.2);
		p.key(KeyEvent.KEYCODE_A, false);
		// It walks right into the bomb with L pressed, and the bomb must be past tile 3 within a
		// second.
		p.key(KeyEvent.KEYCODE_D, true);
		d.frames(3);
		d.press(p, KeyEvent.KEYCODE_L);
		p.key(KeyEvent.KEYCODE_D, false);
		assertTrue(d.until(1, () -> bomb.tile > 3));
		d.press(p, KeyEvent.KEYCODE_I);
		assertTrue(d.until(0.5, () -> bomb.getBombState() == 0));
		assertTrue(bot.alive);
	}
}
