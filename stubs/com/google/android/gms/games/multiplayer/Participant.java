// Stand-in for the games service's room participant.
package com.google.android.gms.games.multiplayer;

public class Participant {
	private final String participantId;

	public Participant(String participantId) {
		this.participantId = participantId;
	}

	public String getParticipantId() {
		return participantId;
	}
}
