/*
 * Drives one app instance through the free edition's main menu and checks where each button leads:
 * the how-to pages, credits, trophies and sign-in, the practice achievement, the paid-version
 * prompt for invites, the connection and mobile-data prompts for Quick Game, banner ads and their
 * rotation, and music, sound effects and vibration. Each test first waits for StartMenuFree, then
 * taps hit boxes that it reads by field name from the current screen. A renamed field or a
 * reordered button array therefore breaks these tests. Network state is set on Robolectric's
 * shadow ConnectivityManager before the menu reacts to it.
 */
package com.pelveria.bomberbotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.games.Games;
import com.pelveria.bomberbotfree.screens.AchievementScreen;
import com.pelveria.bomberbotfree.screens.CreditScreen;
import com.pelveria.bomberbotfree.screens.HowToScreen;
import com.pelveria.bomberbotfree.screens.LobbyScreen;
import com.pelveria.bomberbotfree.screens.PracticeLevelScreen;
import com.pelveria.bomberbotfree.screens.PracticeScreen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** How to play, credits, trophies, invite players, network, ads, sound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {
	/**
	 * Indices into StartMenuFree's buttonHitBox array, so they must follow the menu's button
	 * order; the other tests use 2 for Options and 4 for the invitation box.
	 */
	private static final int Practice = 0, Quick = 1, Invite = 3, HowTo = 5, Trophy = 6, Credits = 7;

	/**
	 * JUnit builds a new instance of this class for each test, so each test gets a freshly started
	 * one-player app.
	 */
	private final Device d = new Device(1);
	private final Device.Player p = d.player(1);

	/**
	 * The intro runs first, so this waits up to 10 seconds for the start menu before tapping the
	 * given button.
	 */
	private void menu(int button) {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		tap("buttonHitBox", button);
	}

	/**
	 * The field is read again on every call, so after a screen change the tap uses the new
	 * screen's hit boxes.
	 */
	private void tap(String field, int index) {
		d.tap(p, Device.<float[][]>get(p.screen(), field)[index]);
	}

	/**
	 * A type of -1 clears the active network, so there is no connection at all; any other value is
	 * a ConnectivityManager type reported as connected, for example TYPE_MOBILE for the
	 * mobile-data warning.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) p.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == -1 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void howToPagesAndCredits() {
		menu(HowTo);
		assertTrue(p.screen() instanceof HowToScreen);
		tap("buttonHitBox", 1); // next
		tap("buttonHitBox", 1);
		// Pages count from 0: two taps of next from the first page give 2, and one tap of previous
		// then gives 1.
		assertEquals(2, (int) Device.get(p.screen(), "page"));
		tap("buttonHitBox", 0); // previous
		assertEquals(1, (int) Device.get(p.screen(), "page"));
		// Back returns to the menu, so menu(Credits) finds StartMenuFree without waiting for it.
		d.press(p, KeyEvent.KEYCODE_BACK);
		menu(Credits);
		assertTrue(p.screen() instanceof CreditScreen);
		d.press(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.screen() instanceof StartMenuFree);
	}

	@Test
	public void trophiesOpenTheServiceViewsOrSignIn() {
		menu(Trophy);
		assertTrue(p.screen() instanceof AchievementScreen);
		tap("buttonHitBox", 0); // leaderboards
		// The leaderboard view is started as an activity whose intent names the leaderboard in its
		// leaderboardId extra.
		Intent shown = shadowOf(p.main).getNextStartedActivity();
		assertEquals("leaderboard_match_wins", shown.getStringExtra("leaderboardId"));
		// With the client disconnected, the achievements button must sign in again and start no
		// activity.
		p.main.getApiClient().disconnect();
		tap("buttonHitBox", 1); // achievements
		assertTrue(p.main.isSignedIn());
		assertTrue(shadowOf(p.main).getNextStartedActivity() == null);
	}

	@Test
	public void achievementsFollowTheGameRulesAndNeverInPractice() {
		menu(Practice);
		tap("buttonHitBox", 2); // Go: a first practice game earns its achievement
		assertTrue(p.screen() instanceof PracticeScreen);
		assertTrue(Games.Achievements.unlocked.contains("achievement_talkin_bout_practice"));
		// This call is made while a practice game runs and must not add demolition_expert to the
		// unlocked set.
		p.main.unlockAchievement(1);
		assertFalse(Games.Achievements.unlocked.contains("achievement_demolition_expert"));
	}

	@Test
	public void invitePlayersNeedsThePaidVersion() {
		// In the free edition Invite opens a store prompt, which the screen's store flag reports,
		// instead of an invite flow.
		menu(Invite);
		assertTrue(Device.<Boolean>get(p.screen(), "store"));
		tap("storeHitBox", 0); // Cancel
		assertFalse(Device.<Boolean>get(p.screen(), "store"));
		// Cancel closes the prompt and starts no activity; the menu is then tapped again to reopen
		// it.
		assertTrue(shadowOf(p.main).getNextStartedActivity() == null);
		tap("buttonHitBox", Invite);
		tap("storeHitBox", 1); // Store
		// Store starts an ACTION_VIEW intent, and the menu stays on screen with the prompt closed.
		Intent store = shadowOf(p.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(p.screen() instanceof StartMenuFree);
	}

	@Test
	public void quickGameAsksForAConnectionAndForMobileData() {
		network(-1);
		menu(Quick);
		// With no network, Quick opens the no-connection popup instead of the lobby.
		assertTrue(Device.<Boolean>get(p.screen(), "noConnection"));
		d.press(p, KeyEvent.KEYCODE_D); // an arrow key, then confirm, closes it
		d.press(p, KeyEvent.KEYCODE_K);
		assertFalse(Device.<Boolean>get(p.screen(), "noConnection"));
		// Reopened, the popup is closed this time by tapping OK at index 0 of popHitBox.
		tap("buttonHitBox", Quick);
		tap("popHitBox", 0); // OK
		assertFalse(Device.<Boolean>get(p.screen(), "noConnection"));

		network(ConnectivityManager.TYPE_MOBILE);
		tap("buttonHitBox", Quick);
		assertTrue(Device.<Boolean>get(p.screen(), "mobileWarn"));
		// No at index 0 returns to the menu, and Yes at index 2 opens the lobby; OnlineTest uses
		// index 1 for the plain Yes.
		tap("mobileHitBox", 0); // No
		assertTrue(p.screen() instanceof StartMenuFree);
		tap("buttonHitBox", Quick);
		tap("mobileHitBox", 2); // Yes (never ask again)
		assertTrue(p.screen() instanceof LobbyScreen);
		// The second argument of getData is the default, so this passes only if allowMobile was
		// saved as true.
		assertTrue(p.main.getSaveData().getData("allowMobile", false));
	}

	/** Practice, then Go: the banner is hidden while the practice game runs. */
	private void assertHiddenInPlay(LinearLayout banner) {
		// Practice opens the map choice and index 2 is Go; the 2 seconds let the game start before
		// the banner is checked.
		tap("buttonHitBox", Practice);
		tap("buttonHitBox", 2);
		d.seconds(2);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void aBannerShowsOnTheMenuAndHidesInPlay() {
		// The menu appears before the ad does, so 2 more seconds pass before the container is
		// expected to hold one view.
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.seconds(2);
		// adViewContainer is read by name from the object that getAdRotation returns.
		LinearLayout banner = Device.get(p.main.getAdRotation(), "adViewContainer");
		assertEquals(1, banner.getChildCount());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertHiddenInPlay(banner);
	}

	@Test
	public void aBannerHidesInPlayAfterRefreshesThatShowedNoNewAd() {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.seconds(2);
		// With the network gone, the refreshes during the next 120 seconds load no new ad, yet the
		// banner already shown must stay visible on the menu and still hide in play.
		network(-1);
		d.seconds(120);
		LinearLayout banner = Device.get(p.main.getAdRotation(), "adViewContainer");
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertHiddenInPlay(banner);
	}

	@Test
	public void bannersRotateAfter55SecondsUntilTheDailyClickLimit() {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.seconds(2);
		LinearLayout banner = Device.get(p.main.getAdRotation(), "adViewContainer");
		View first = banner.getChildAt(0);
		// At 52 seconds the banner is still the first one; after 10 more, past the 55-second mark,
		// a new view must have replaced it.
		d.seconds(50);
		assertTrue(banner.getChildAt(0) == first);
		d.seconds(10);
		View second = banner.getChildAt(0);
		assertTrue(second != null && second != first);
		// Another 60 seconds brings a third view, different from both earlier ones.
		d.seconds(60);
		View third = banner.getChildAt(0);
		assertTrue(third != second && third != first);
		// With DailyAdClicks set to 10 the daily limit is reached, so a further minute leaves the
		// third banner in place.
		p.main.getSaveData().saveData("DailyAdClicks", 10);
		d.seconds(60);
		assertTrue(banner.getChildAt(0) == third);
		assertHiddenInPlay(banner);
	}

	@Test
	public void songsEffectsAndVibration() {
		d.until(10, () -> p.screen() instanceof StartMenuFree);
		d.seconds(1);
		SoundSystem ss = p.main.getSoundSystem();
		// Song 0 is the menu song, and its MediaPlayer, read by the field name mp, must be
		// playing.
		assertEquals(0, ss.currentSong);
		assertTrue(Device.<android.media.MediaPlayer>get(ss, "mp").isPlaying());
		float[] practice = Device.<float[][]>get(p.screen(), "buttonHitBox")[Practice];
		p.touch(MotionEvent.ACTION_DOWN, practice[0], practice[1]);
		p.touch(MotionEvent.ACTION_UP, practice[0], practice[1]);
		// until returns false here because the volume never drops below 1 within the second
		// allowed.
		assertFalse(d.until(1, () -> ss.currentSongVolume < 1f)); // the menu song plays on at full volume
		assertTrue(p.screen() instanceof PracticeLevelScreen);
		p.key(KeyEvent.KEYCODE_BACK, true);
		p.key(KeyEvent.KEYCODE_BACK, false);
		assertFalse(d.until(1, () -> ss.currentSongVolume < 1f)); // and back on the menu
		assertTrue(p.screen() instanceof StartMenuFree);
		menu(Practice);
		assertTrue(p.screen() instanceof PracticeLevelScreen);
		tap("buttonHitBox", 2);
		d.seconds(2); // the menu song fades out, then the map's song starts
		// Map songs come after the menu song at index 0, so level n plays song n + 1.
		assertEquals(p.main.getLevel() + 1, ss.currentSong);
		float[][] buttons = Device.get(p.main.getControllerHandler(), "buttonHitBox");
		d.tap(p, buttons[0]); // the on-screen bomb button
		Vibrator vibrator = (Vibrator) p.main.getSystemService(Context.VIBRATOR_SERVICE);
		// The bomb button vibrates for 30 milliseconds.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		// Within 4 seconds the bomb explodes, which must play R.raw.explosion through the
		// SoundPool read by the field name sp.
		d.seconds(4);
		SoundPool pool = Device.get(ss, "sp");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.explosion));

		// After the activity is finished and paused, playSoundEffect must return 0, the stream ID
		// that SoundPool.play returns when nothing plays.
		p.main.finish();
		p.controller.pause();
		assertEquals(0, ss.playSoundEffect(SoundSystem.Explosion, 1f)); // a late effect plays nothing
	}
}
