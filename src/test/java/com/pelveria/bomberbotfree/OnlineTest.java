/*
 * Runs two to four app instances in one Device and drives them through online play. It covers
 * Quick Game matching into a lobby, choosing a map and playing with one host, peers that leave,
 * and invitations sent through GameRoom and accepted from the inbox or at sign-in. It also plays a
 * full match to three wins and checks the leaderboard score and achievement it reports. quickGame
 * takes every player to the lobby, and readyShown is the signal that the lobby has matched
 * opponents. Reported results are read back from Games.Leaderboards.scores and
 * Games.Achievements.unlocked.
 */
package com.pelveria.bomberbotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.net.GameSession;

import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.screens.GameScreen;
import com.pelveria.bomberbotfree.screens.LobbyScreen;
import com.pelveria.bomberbotfree.screens.PracticeScreen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Quick Game and invitations through the games service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineTest {
	/**
	 * Practice, Quick and InviteBox index the start menu's buttonHitBox, MobileYes the mobile-data
	 * popup's mobileHitBox, Ready the lobby's buttons and Go the practice map choice's buttons.
	 */
	private static final int Practice = 0, Quick = 1, InviteBox = 4, MobileYes = 1, Ready = 0, Go = 2;

	/**
	 * Every player must reach the menu before any of them taps Quick; then each player in turn
	 * taps Quick and the plain Yes at index 1 and must be in the lobby at once.
	 */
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

	/**
	 * True once the current screen is the lobby and its Ready button is visible; getVisibility
	 * returns a boolean here.
	 */
	private static boolean readyShown(Device.Player p) {
		return p.screen() instanceof LobbyScreen && Device.<TextTexture[]>get(p.screen(), "buttons")[Ready].getVisibility();
	}

	@Test
	public void fourPlayersMeetChooseAMapAndPlay() {
		Device d = new Device(4);
		quickGame(d);
		Device.Player first = d.player(1);
		// Matching four players can take a while, so up to 60 seconds are allowed for the first
		// player's Ready button to appear.
		assertTrue(d.until(60, () -> readyShown(first)));
		// Only the first player taps Ready; every instance must then reach GameScreen within 30
		// seconds.
		d.tap(first, Device.<float[][]>get(first.screen(), "buttonHitBox")[Ready]);
		assertTrue(d.until(30, () -> d.players.stream().allMatch(p -> p.screen() instanceof GameScreen)));
		// Exactly one instance may be host, and every instance must play the same level as the
		// first player.
		int hosts = 0;
		for (Device.Player p : d.players) {
			hosts += p.main.host ? 1 : 0;
			assertEquals(first.main.getLevel(), p.main.getLevel());
		}
		assertEquals(1, hosts);

		// The first player's own session lists this player at index 0, and its botNumber indexes
		// the bot array in every instance.
		int bot = first.main.getGameRoom().getGameSession().getPlayers()[0].botNumber;
		// Input counts only once the first screen's mode is GameScreen.Game.
		assertTrue(d.until(20, () -> Device.<Integer>get(first.screen(), "mode") == GameScreen.Game));
		float x = d.player(2).main.getBomberbotArray()[bot].x, y = d.player(2).main.getBomberbotArray()[bot].y;
		// Each bot starts in a corner, so it moves right when it is on the left half of the screen
		// and left otherwise, for example D when x is below 400 on the 800-wide screen.
		int away = x < Device.WIDTH / 2 ? KeyEvent.KEYCODE_D : KeyEvent.KEYCODE_A; // away from its corner
		first.key(away, true);
		d.seconds(0.5);
		first.key(away, false);
		d.seconds(0.5);
		// Every instance, the first included, must see that bot away from its start, so the move
		// has to reach the other players over the session.
		for (Device.Player p : d.players) {
			assertTrue(p.main.getBomberbotArray()[bot].x != x || p.main.getBomberbotArray()[bot].y != y);
		}
	}

	@Test
	public void twoPlayersMeetAfterTheLobbyAsksForFewerOpponents() {
		Device d = new Device(2);
		quickGame(d);
		// With only two players the lobby may first wait for more opponents; once either player
		// shows Ready, each room must hold exactly two participants.
		assertTrue(d.until(60, () -> readyShown(d.player(1)) || readyShown(d.player(2))));
		for (Device.Player p : d.players) {
			assertEquals(2, p.main.getGameRoom().myRoom.getParticipants().size());
		}
	}

	@Test
	public void aPeerThatLeavesBeforeItConnectsOrIsUnknownEndsNothing() {
		Device d = new Device(2);
		quickGame(d);
		Device.Player p = d.player(1);
		assertTrue(d.until(60, () -> readyShown(p)));
		GameSession session = p.main.getGameRoom().getGameSession();
		com.google.android.gms.games.multiplayer.realtime.Room room = p.main.getGameRoom().myRoom;
		// One ID joins and then leaves, and another leaves without ever joining; the player must
		// stay in the lobby, and the session must still report a connected player.
		session.onPeerJoined(room, List.of("joined-then-gone"));
		session.onPeersDisconnected(room, List.of("joined-then-gone", "never-joined"));
		// Two frames give the session time to handle both events before the checks.
		d.frames(2);
		assertTrue(p.screen() instanceof LobbyScreen);
		assertTrue(session.anyPlayersConnected());
	}

	/** Another instance invites player 2 through GameRoom, as the paid edition's Invite Players does. */
	private static void invite(Device d) {
		// Player 1 becomes the inviter: host and both test flags are turned off and Quick Game is
		// cleared before startInviteGame.
		Main inviter = d.player(1).main;
		inviter.host = false;
		inviter.getGameRoom().test = false;
		inviter.getDataCoordinator().test = false;
		inviter.getGameRoom().setQuickGame(false);
		inviter.getGameRoom().startInviteGame();
		ArrayList<String> players = new ArrayList<>(List.of(d.player(2).main.getApiClient().getPlayerId()));
		// Answers request code 10000 through Main's onActivityResult, with player 2's ID in the
		// players extra, as the chosen players.
		inviter.onActivityResult(10000, Activity.RESULT_OK, new Intent().putStringArrayListExtra("players", players));
		d.frames(2);
	}

	@Test
	public void anInvitationLightsTheEnvelopeAndIsAcceptedFromTheBox() {
		Device d = new Device(2);
		Device.Player invitee = d.player(2);
		d.until(10, () -> invitee.screen() instanceof StartMenuFree);
		invite(d);
		// The menu's envelope becomes visible once the invitation reaches player 2.
		assertTrue(Device.<ColorRenderable>get(invitee.screen(), "envelope").visible);
		d.tap(invitee, Device.<float[][]>get(invitee.screen(), "buttonHitBox")[InviteBox]);
		// The invitation box starts an activity for a result instead of joining the game itself.
		assertTrue(org.robolectric.Shadows.shadowOf(invitee.main).getNextStartedActivityForResult() != null);
		// The invitation inbox answers with the invitation the player picked.
		Invitation picked = Games.RealTimeMultiplayer.getConnectionHint(invitee.main.getApiClient().getPlayerId()).getParcelable("invitation");
		// Request code 10001, with the invitation extra, is how Main receives the invitation the
		// player picked.
		invitee.main.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("invitation", picked));
		assertTrue(d.until(30, () -> d.players.stream().allMatch(p -> p.screen() instanceof LobbyScreen
				&& p.main.getGameRoom().getGameSession().anyPlayersConnected())));
	}

	@Test
	public void anInvitationHandedOverAtSignInIsJoinedAfterPractice() {
		Device d = new Device(2);
		Device.Player invitee = d.player(2);
		d.until(10, () -> invitee.screen() instanceof StartMenuFree);
		// Player 2 plays a practice game first, then presses Back twice to return through the map
		// choice to the menu.
		d.tap(invitee, Device.<float[][]>get(invitee.screen(), "buttonHitBox")[Practice]);
		d.tap(invitee, Device.<float[][]>get(invitee.screen(), "buttonHitBox")[Go]);
		assertTrue(invitee.screen() instanceof PracticeScreen);
		d.press(invitee, KeyEvent.KEYCODE_BACK);
		d.press(invitee, KeyEvent.KEYCODE_BACK);
		assertTrue(d.until(10, () -> invitee.screen() instanceof StartMenuFree));
		// Player 2 is signed out when the invitation is sent, so signing in must hand it over and
		// bring both players into a connected lobby.
		invitee.main.getApiClient().disconnect();
		invite(d);
		invitee.main.beginUserInitiatedSignIn();
		assertTrue(d.until(30, () -> d.players.stream().allMatch(p -> p.screen() instanceof LobbyScreen
				&& p.main.getGameRoom().getGameSession().anyPlayersConnected())));
	}

	@Test
	public void aPlayerWhoLeavesTheLobbyIsSeenToLeave() {
		Device d = new Device(3);
		quickGame(d);
		Device.Player leaver = d.player(3);
		// Every instance must see a connected peer first, so that the leave shows up as a change
		// of status.
		assertTrue(d.until(60, () -> d.players.stream().allMatch(p -> p.main.getGameRoom().getGameSession().anyPlayersConnected())));
		String id = leaver.main.getGameRoom().myId;
		d.press(leaver, KeyEvent.KEYCODE_BACK);
		assertTrue(leaver.screen() instanceof StartMenuFree);
		d.frames(2);
		// Both players who stay must each list the leaver's participant ID with status
		// Disconnected.
		for (Device.Player p : d.players.subList(0, 2)) {
			boolean seen = false;
			for (GameSession.Player other : p.main.getGameRoom().getGameSession().getPlayers()) {
				seen |= id.equals(other.participantId) && other.status == GameSession.Player.Disconnected;
			}
			assertTrue(seen);
		}
	}

	@Test
	public void aMatchRunsToThreeWinsIsSubmittedAndReturnsToTheLobby() {
		Device d = new Device(2);
		quickGame(d);
		Device.Player loser = d.player(1), winner = d.player(2);
		assertTrue(d.until(60, () -> readyShown(loser) && readyShown(winner)));
		// One tap of Ready from the loser starts the match for both players.
		d.tap(loser, Device.<float[][]>get(loser.screen(), "buttonHitBox")[Ready]);
		// In each round the loser bombs itself, so the winner takes all three rounds and the
		// match.
		for (int round = 1; round <= 3; round++) {
			assertTrue(d.until(60, () -> loser.screen() instanceof GameScreen
					&& Device.<Integer>get(loser.screen(), "mode") == GameScreen.Game));
			d.seconds(0.5); // a key held from before the round does not count, so the player presses it in play
			d.press(loser, KeyEvent.KEYCODE_K); // a bomb under its own bot
			// The round is over once mode is no longer GameScreen.Game.
			assertTrue(d.until(20, () -> Device.<Integer>get(loser.screen(), "mode") != GameScreen.Game));
		}
		assertTrue(d.until(60, () -> d.players.stream().allMatch(p -> p.screen() instanceof LobbyScreen)));
		// Once both players are back in the lobby, exactly one match win must be on
		// leaderboard_match_wins and achievement_perfect_match must be unlocked.
		assertEquals(Long.valueOf(1), Games.Leaderboards.scores.get("leaderboard_match_wins"));
		assertTrue(Games.Achievements.unlocked.contains("achievement_perfect_match"));
	}
}
