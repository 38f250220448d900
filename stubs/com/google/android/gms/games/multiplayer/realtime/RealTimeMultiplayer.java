// Stand-in for the games service's real-time multiplayer: a small relay between the clients of
// one JVM. It forms rooms by auto-match or invitation and passes on the bytes that the game code
// sends; it answers nothing by itself. Every callback is posted to the main looper.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayer {

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	/** Status for a client that is in no room. Unreliable sends answer 0 or this status, not a token. */
	private static final int NOT_IN_ROOM = 7004;
	/** Status for a message to a participant that is not in the room. */
	private static final int PEER_NOT_CONNECTED = 7003;
	/** Status for an invitation that is no longer open. */
	private static final int INVALID_INVITATION = 6002;

	private static final class Member {
		final GoogleApiClient client;
		final RoomConfig config;
		final String participantId;
		Room room;
		int token;
		boolean connected;

		Member(GoogleApiClient client, RoomConfig config) {
			this.client = client;
			this.config = config;
			this.participantId = participantId(client.getPlayerId());
		}
	}

	private final Map<GoogleApiClient, Member> members = new HashMap<>();
	private final List<Member> waiting = new ArrayList<>();
	private final Map<String, Room> invitations = new HashMap<>();
	private final Map<String, String> invitees = new HashMap<>();
	private final Map<String, OnInvitationReceivedListener> inviteListeners = new HashMap<>();
	private int rooms;

	static String participantId(String playerId) {
		return "p_" + playerId;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * The player counts are dropped here, unlike the games service, whose opponent picker is
	 * limited by them.
	 */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
	}

	public void create(GoogleApiClient client, RoomConfig config) {
		Member m = enter(client, config, new Room("room" + (++rooms)));
		post(() -> config.updateListener.onRoomCreated(0, m.room));
		for (String playerId : config.invitees) {
			String id = "invitation" + rooms + "_" + playerId;
			invitations.put(id, m.room);
			invitees.put(id, playerId);
			OnInvitationReceivedListener listener = inviteListeners.get(playerId);
			if (listener != null) {
				post(() -> listener.onInvitationReceived(new Invitation(id)));
			}
		}
		if (config.autoMatchCriteria != null) {
			waiting.add(m);
			match(config.variant);
		}
	}

	public void join(GoogleApiClient client, RoomConfig config) {
		Room room = invitations.remove(config.invitationId);
		if (room == null) {
			// A stale invitation yields a placeholder room here, unlike the games service, which
			// can pass null when joining fails.
			post(() -> config.updateListener.onJoinedRoom(INVALID_INVITATION, new Room("none")));
			return;
		}
		invitees.remove(config.invitationId);
		Member m = enter(client, config, room);
		post(() -> config.updateListener.onJoinedRoom(0, room));
		meet(room, Collections.singletonList(m));
	}

	public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
		Member m = members.get(client);
		if (m == null || !m.room.getRoomId().equals(roomId)) {
			return;
		}
		members.remove(client);
		waiting.remove(m);
		Room room = m.room;
		post(() -> listener.onLeftRoom(0, room.getRoomId()));
		room.participants.removeIf(p -> p.getParticipantId().equals(m.participantId));
		List<String> gone = Collections.singletonList(m.participantId);
		for (Member o : inRoom(room)) {
			post(() -> o.config.statusListener.onPeerLeft(room, gone));
			post(() -> o.config.statusListener.onPeersDisconnected(room, gone));
		}
	}

	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] message,
			String roomId, String recipientParticipantId) {
		Member m = members.get(client);
		if (m == null) {
			post(() -> callback.onRealTimeMessageSent(NOT_IN_ROOM, -1, recipientParticipantId));
			return -1;
		}
		int token = ++m.token;
		boolean sent = deliver(m, message, recipientParticipantId);
		int status = sent ? 0 : PEER_NOT_CONNECTED;
		post(() -> callback.onRealTimeMessageSent(status, token, recipientParticipantId));
		return token;
	}

	public int sendUnreliableMessage(GoogleApiClient client, byte[] message, String roomId, String recipientParticipantId) {
		Member m = members.get(client);
		if (m == null) {
			return NOT_IN_ROOM;
		}
		deliver(m, message, recipientParticipantId);
		return 0;
	}

	public int sendUnreliableMessageToOthers(GoogleApiClient client, byte[] message, String roomId) {
		Member m = members.get(client);
		if (m == null) {
			return NOT_IN_ROOM;
		}
		for (Member o : inRoom(m.room)) {
			if (o != m) {
				deliver(m, message, o.participantId);
			}
		}
		return 0;
	}

	/** Used by Games.Invitations. A null listener unregisters. */
	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		if (listener == null) {
			inviteListeners.remove(client.getPlayerId());
		} else {
			inviteListeners.put(client.getPlayerId(), listener);
		}
	}

	/** Used by GoogleApiClient: an invitation still open for the player, handed over at sign-in. */
	public Bundle getConnectionHint(String playerId) {
		// The games service's RealTimeMultiplayer has neither this method nor isInvitationOpen.
		for (Map.Entry<String, String> e : invitees.entrySet()) {
			if (e.getValue().equals(playerId)) {
				Bundle hint = new Bundle();
				hint.putParcelable("invitation", new Invitation(e.getKey()));
				return hint;
			}
		}
		return null;
	}

	/** Whether an invitation can still be accepted. */
	public boolean isInvitationOpen(String invitationId) {
		return invitations.containsKey(invitationId);
	}

	private Member enter(GoogleApiClient client, RoomConfig config, Room room) {
		Member old = members.get(client);
		if (old != null) {
			leave(client, config.updateListener, old.room.getRoomId());
		}
		Member m = new Member(client, config);
		m.room = room;
		room.participants.add(new Participant(m.participantId));
		members.put(client, m);
		return m;
	}

	private List<Member> inRoom(Room room) {
		List<Member> list = new ArrayList<>();
		for (Member m : members.values()) {
			if (m.room == room) {
				list.add(m);
			}
		}
		return list;
	}

	private boolean deliver(Member from, byte[] message, String recipientParticipantId) {
		for (Member to : inRoom(from.room)) {
			if (to.participantId.equals(recipientParticipantId) && to.config.messageListener != null) {
				RealTimeMessage rtm = new RealTimeMessage(from.participantId, message.clone());
				post(() -> to.config.messageListener.onRealTimeMessageReceived(rtm));
				return true;
			}
		}
		return false;
	}

	/**
	 * Forms a room of the largest group of waiting players of this variant whose minimum and maximum
	 * opponents all allow that size.
	 */
	private void match(int variant) {
		for (int size = waiting.size(); size >= 2; size--) {
			List<Member> group = new ArrayList<>();
			for (Member m : waiting) {
				Bundle c = m.config.autoMatchCriteria;
				if (m.config.variant == variant && group.size() < size
						&& c.getInt("min_automatch_players") + 1 <= size && c.getInt("max_automatch_players") + 1 >= size) {
					group.add(m);
				}
			}
			if (group.size() == size) {
				waiting.removeAll(group);
				Room room = group.get(0).room;
				for (Member m : group.subList(1, size)) {
					m.room.participants.clear();
					m.room = room;
					room.participants.add(new Participant(m.participantId));
				}
				meet(room, group.subList(1, size));
				return;
			}
		}
	}

	/** Each member learns of the others that joined, then all connect. */
	private void meet(Room room, List<Member> newcomers) {
		List<Member> all = inRoom(room);
		Map<Member, List<String>> peers = new HashMap<>();
		for (Member m : all) {
			List<String> ids = new ArrayList<>();
			for (Member o : newcomers.contains(m) ? all : newcomers) {
				if (o != m) {
					ids.add(o.participantId);
				}
			}
			peers.put(m, ids);
			post(() -> m.config.statusListener.onPeerJoined(room, ids));
		}
		for (Member m : all) {
			boolean first = !m.connected;
			m.connected = true;
			post(() -> {
				if (first) {
					m.config.statusListener.onConnectedToRoom(room);
				}
				m.config.statusListener.onPeersConnected(room, peers.get(m));
				if (first) {
					m.config.updateListener.onRoomConnected(0, room);
				}
			});
		}
	}
}
