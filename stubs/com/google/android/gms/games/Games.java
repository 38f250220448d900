// Stand-in for the games service's entry points. Submitted scores and unlocked achievements are
// kept in memory; the views are plain Intents; real-time multiplayer and invitations go through
// the in-process relay of multiplayer.realtime.RealTimeMultiplayer.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	public static final com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer RealTimeMultiplayer =
			new com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer();

	public static final class Players {
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return client.getPlayerId();
		}
	}

	public static final class Leaderboards {
		/** The best score submitted to each leaderboard id. */
		public static final Map<String, Long> scores = new HashMap<>();

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// The larger score always stays here, unlike the games service, where a leaderboard
			// can rank lower scores as better.
			scores.merge(leaderboardId, score, Math::max);
		}
	}

	public static final class Achievements {
		public static final Set<String> unlocked = new HashSet<>();

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}
	}

	public static final class Invitations {
		public static Intent getInvitationInboxIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
		}

		public static void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
			RealTimeMultiplayer.registerInvitationListener(client, listener);
		}

		public static void unregisterInvitationListener(GoogleApiClient client) {
			RealTimeMultiplayer.registerInvitationListener(client, null);
		}
	}
}
