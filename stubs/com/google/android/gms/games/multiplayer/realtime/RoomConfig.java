// Stand-in for the games service's room configuration.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	final RoomUpdateListener updateListener;
	RoomStatusUpdateListener statusListener;
	RealTimeMessageReceivedListener messageListener;
	Bundle autoMatchCriteria;
	int variant;
	final ArrayList<String> invitees = new ArrayList<>();
	String invitationId;

	private RoomConfig(RoomUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * The bit mask is ignored, unlike the games service, which never matches players whose masks
	 * share a bit.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		return criteria;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(new RoomConfig(listener));
	}

	public static final class Builder {
		private final RoomConfig config;

		private Builder(RoomConfig config) {
			this.config = config;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.statusListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatchCriteria = criteria;
			return this;
		}

		public Builder setVariant(int variant) {
			config.variant = variant;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitees.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return config;
		}
	}
}
