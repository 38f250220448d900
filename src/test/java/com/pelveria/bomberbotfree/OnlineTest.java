package com.pelveria.bomberbotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.screens.GameScreen;
import com.pelveria.bomberbotfree.screens.LobbyScreen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 9 and 10: Quick Game and invitations through the games service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineTest {
	private static final int Quick = 1, MobileYes = 1, Ready = 0;

	private static void quickGame(Device d) {
		for (Device.Player p : d.players) {
			d.until(10, () -> p.screen() instanceof StartMenuFree);
		}
		for (Device.Player p : d.players) {
			d.tap(p, Device.<float[][]>get(p.screen(), "buttonHitBox")[Quick]);
			d.tap(p, Device.<float[][]>get(p.screen(), "mobileHitBox")[MobileYes]); // Robolectric's network is mobile data
			assertTrue(p.screen() instanceof LobbyScreen);
		}
	}

	private static boolean readyShown(Device.Player p) {
		return p.screen() instanceof LobbyScreen && Device.<TextTexture[]>get(p.screen(), "buttons")[Ready].getVisibility();
	}

	@Test
	public void fourPlayersMeetChooseAMapAndPlay() {
		Device d = new Device(4);
		quickGame(d);
		Device.Player first = d.player(1);
		assertTrue(d.until(60, () -> readyShown(first)));
		d.tap(first, Device.<float[][]>get(first.screen(), "buttonHitBox")[Ready]);
		assertTrue(d.until(30, () -> d.players.stream().allMatch(p -> p.screen() instanceof GameScreen)));
		int hosts = 0;
		for (Device.Player p : d.players) {
			hosts += p.main.host ? 1 : 0;
			assertEquals(first.main.getLevel(), p.main.getLevel());
		}
		assertEquals(1, hosts);

		int bot = first.main.getGameRoom().getGameSession().getPlayers()[0].botNumber;
		assertTrue(d.until(20, () -> Device.<Integer>get(first.screen(), "mode") == GameScreen.Game));
		float x = d.player(2).main.getBomberbotArray()[bot].x, y = d.player(2).main.getBomberbotArray()[bot].y;
		int away = bot == 0 || bot == 2 ? KeyEvent.KEYCODE_D : KeyEvent.KEYCODE_A;
		first.key(away, true);
		d.seconds(0.5);
		first.key(away, false);
		d.seconds(0.5);
		for (Device.Player p : d.players) {
			assertTrue(p.main.getBomberbotArray()[bot].x != x || p.main.getBomberbotArray()[bot].y != y);
		}
	}
}
