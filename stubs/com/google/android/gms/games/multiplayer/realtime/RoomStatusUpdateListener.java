// Stand-in for the games service's room status listener.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/**
 * The service's listener declares more callbacks, such as onRoomConnecting.
 */
public interface RoomStatusUpdateListener {
	void onPeerJoined(Room room, List<String> participantIds);

	void onPeerLeft(Room room, List<String> participantIds);

	void onConnectedToRoom(Room room);

	void onPeersConnected(Room room, List<String> participantIds);

	void onPeersDisconnected(Room room, List<String> participantIds);
}
