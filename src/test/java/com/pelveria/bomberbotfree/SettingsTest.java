/*
 * Checks the settings screens in one app instance. Music volume and vibration are saved and
 * survive a new Device. The controller pad can be dragged, also across a two-finger pinch, and its
 * position is saved and used in play. A key remap refuses a key that is already in use and saves a
 * new one, and the colour box and its presets save and apply a bot colour. drag and touch2 send
 * raw MotionEvents and run a frame after each, and d and p are replaced when a test restarts the
 * app.
 */
package com.pelveria.bomberbotfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.screens.ControllerMenuScreen;
import com.pelveria.bomberbotfree.screens.CustomMenuScreen;
import com.pelveria.bomberbotfree.screens.KeyMapScreen;
import com.pelveria.bomberbotfree.screens.OptionsMenuScreen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Options, controller layout, key map and bot colour. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {
	/**
	 * MenuOptions indexes buttonHitBox; MenuColour is not an index, since menu() taps the single
	 * boxHitBox for it.
	 */
	private static final int MenuOptions = 2, MenuColour = 8;
	/**
	 * Indices into the options screen's buttonHitBox array.
	 */
	private static final int OptionsController = 0, OptionsKeys = 1, OptionsVibrate = 2;

	/**
	 * These fields are not final because the restart test assigns a new Device and player.
	 */
	private Device d = new Device(1);
	private Device.Player p = d.player(1);

	private void menu(int button) {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.tap(p, button == MenuColour ? Device.<float[]>get(p.screen(), "boxHitBox")
				: Device.<float[][]>get(p.screen(), "buttonHitBox")[button]);
	}

	private void tap(String field, int index) {
		d.tap(p, Device.<float[][]>get(p.screen(), field)[index]);
	}

	/**
	 * Down, move and up each run one frame, so the screen handles each step in a frame of its own.
	 */
	private void drag(float[] from, float dx, float dy) {
		p.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		d.frames(1);
		p.touch(MotionEvent.ACTION_MOVE, from[0] + dx, from[1] + dy);
		d.frames(1);
		p.touch(MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
		d.frames(1);
	}

	@Test
	public void optionsAreSavedAppliedAndKeptAfterARestart() {
		menu(MenuOptions);
		assertTrue(p.screen() instanceof OptionsMenuScreen);
		float[] music = Device.<float[][]>get(p.screen(), "sliderHitBox")[0];
		drag(music, -1000, 0); // all the way down
		// Tapping the vibrate option turns vibration off, which allowVibrate must show once Back
		// has left the options.
		tap("buttonHitBox", OptionsVibrate);
		d.press(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.screen() instanceof StartMenuFree);
		assertFalse(p.main.allowVibrate);
		assertEquals(0f, p.main.getSaveData().getData("musicVolume", -1f), 0.001f);
		// The first app is paused, stopped and destroyed before a second Device starts, so the
		// second app must load its options from storage.
		p.controller.pause().stop().destroy();

		d = new Device(1);
		p = d.player(1);
		assertFalse(p.main.allowVibrate);
		assertEquals(0f, p.main.getSaveData().getData("musicVolumePercent", -1f), 0.001f);
		menu(MenuOptions);
		// The options screen opens the controller layout with button 0 and the key map with button
		// 1.
		tap("buttonHitBox", OptionsController);
		assertTrue(p.screen() instanceof ControllerMenuScreen);
		d.press(p, KeyEvent.KEYCODE_BACK);
		tap("buttonHitBox", OptionsKeys);
		assertTrue(p.screen() instanceof KeyMapScreen);
	}

	@Test
	public void aDraggedPadIsSavedAndUsedInTheGame() {
		menu(MenuOptions);
		tap("buttonHitBox", OptionsController);
		float[] pad = Device.get(p.screen(), "dpadHitBox");
		float x = pad[0];
		// Dragging the pad 50 to the left moves it.
		drag(pad, -50, 0);
		tap("textHitBox", 1); // Save
		assertTrue(p.screen() instanceof OptionsMenuScreen);
		float[] used = Device.get(p.main.getControllerHandler(), "dpadHitBox");
		// The game's controller and the saved dpadX must both show the new x, within half a pixel.
		assertEquals(x - 50, used[0], 0.5f);
		assertEquals(x - 50, p.main.getSaveData().getData("dpadX", 0f), 0.5f);
	}

	/** A touch with two fingers; action is given for the pointer at index. */
	private void touch2(int action, int index, float x0, float y0, float x1, float y1) {
		// Pointer IDs 0 and 1, since a new PointerProperties has id 0 and only the second one is
		// changed.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = x0; coords[0].y = y0; coords[1].x = x1; coords[1].y = y1;
		long t = android.os.SystemClock.uptimeMillis();
		// The action is combined with the pointer index shifted by ACTION_POINTER_INDEX_SHIFT, as
		// Android encodes POINTER_DOWN and POINTER_UP, and the pointer count is 2.
		MotionEvent e = MotionEvent.obtain(t, t, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// The event goes straight to the activity and is then recycled, and one frame runs.
		p.main.dispatchTouchEvent(e);
		e.recycle();
		d.frames(1);
	}

	@Test
	public void aDragAfterAPinchGoesOnFromTheFingerThatStays() {
		menu(MenuOptions);
		tap("buttonHitBox", OptionsController);
		float[] pad = Device.get(p.screen(), "dpadHitBox");
		float x = pad[0], y = pad[1];
		p.touch(MotionEvent.ACTION_DOWN, x, y);
		// A second finger lands 100 to the right of the first finger, which is already on the pad.
		touch2(MotionEvent.ACTION_POINTER_DOWN, 1, x, y, x + 100, y);
		touch2(MotionEvent.ACTION_MOVE, 0, x + 30, y, x + 130, y); // both fingers move in the pinch
		// Finger 1 lifts, which leaves finger 0 at x + 30.
		touch2(MotionEvent.ACTION_POINTER_UP, 1, x + 30, y, x + 130, y);
		float before = Device.<float[]>get(p.screen(), "dpadHitBox")[0];
		// Moving finger 0 from x + 30 to x + 40 must move the pad by 10 from where it stood, so
		// the drag goes on without a jump.
		p.touch(MotionEvent.ACTION_MOVE, x + 40, y);
		assertEquals(before + 10, Device.<float[]>get(p.screen(), "dpadHitBox")[0], 0.5f);
	}

	@Test
	public void aNewKeyIsSavedAndUsedAndADuplicateIsRefused() {
		menu(MenuOptions);
		tap("buttonHitBox", OptionsKeys);
		KeyMapScreen keys = (KeyMapScreen) p.screen();
		// The key boxes are read by the field name keyBox.
		com.pelveria.bomberbotfree.menugraphics.InputBox[] boxes = Device.get(keys, "keyBox");
		d.tap(p, boxes[1].getHitBox()); // Down
		d.press(p, KeyEvent.KEYCODE_A); // already Left's key
		d.frames(2);
		// The refusal shows in info, and the box stays open for another key, which Z then
		// supplies.
		assertEquals("Key already in use.", ((com.pelveria.bomberbotfree.menugraphics.TextTexture) Device.get(keys, "info")).getString());
		d.press(p, KeyEvent.KEYCODE_Z);
		tap("buttonHitBox", 0); // Save
		assertTrue(p.screen() instanceof OptionsMenuScreen);
		// Save stores Z as buttonDown and ends key mapping on the keyboard handler.
		assertEquals(KeyEvent.KEYCODE_Z, p.main.getSaveData().getData("buttonDown", 0));
		assertFalse(p.main.getKeyboardHandler().keyMapping);

		d.press(p, KeyEvent.KEYCODE_Z); // moves the options selection down from none
		// A selection of -1 means nothing is selected; Z now acts as Down.
		assertNotEquals(-1, (int) Device.get(p.screen(), "selection"));
	}

	@Test
	public void theBotBoxAnswersWhereItIsDrawn() {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		BoxDraw box = Device.get(p.screen(), "botBox");
		// The box's y counts up from the bottom and marks its centre, so its top in touch
		// coordinates is HEIGHT minus y minus half the height; with HEIGHT 480, y 100 and height
		// 60, the top is 350 and the bottom 410.
		float top = Device.HEIGHT - box.getY() - box.getHeight() / 2, bottom = top + box.getHeight();
		// A touch 20 above the top misses, while a touch 15 above the bottom falls inside and
		// opens the colour menu.
		d.tap(p, box.getX(), top - 20);
		assertTrue(p.screen() instanceof StartMenuFree);
		d.tap(p, box.getX(), bottom - 15);
		assertTrue(p.screen() instanceof CustomMenuScreen);
	}

	@Test
	public void aChosenColourIsSavedAndShown() {
		menu(MenuColour);
		assertTrue(p.screen() instanceof CustomMenuScreen);
		Object presets = Device.get(p.screen(), "bp");
		float[][] boxes = Device.get(presets, "buttonHitBox");
		// The presets object, read by the field name bp, has 16 buttons.
		assertEquals(16, boxes.length);
		// Preset 5 is saved as botColor and becomes the bot's baseColor, and the screen returns to
		// the menu.
		d.tap(p, boxes[5]);
		assertTrue(p.screen() instanceof StartMenuFree);
		assertArrayEquals(p.main.botColors[5], p.main.getSaveData().getData("botColor", new float[0]), 0f);
		assertArrayEquals(p.main.botColors[5], p.main.getBomberbotArray()[0].baseColor, 0f);
	}
}
