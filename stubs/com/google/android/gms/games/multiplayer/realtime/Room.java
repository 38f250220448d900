// Stand-in for the games service's room: its id and members. The stand-in cannot estimate an
// auto-match wait, so it answers -1.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
	private final String roomId;
	final ArrayList<Participant> participants = new ArrayList<>();

	Room(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getParticipantId(String playerId) {
		return RealTimeMultiplayer.participantId(playerId);
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<>(participants);
	}

	public int getAutoMatchWaitEstimateSeconds() {
		return -1;
	}
}
