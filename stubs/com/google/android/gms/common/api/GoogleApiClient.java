// Stand-in for the games service's client. Connecting signs in a local player with an id of its
// own and tells the callbacks on the main thread, with an invitation still open for that player
// as the connection hint.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Games;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	private static int players;

	private final String playerId = "player" + (++players);
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	public GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		if (!connected) {
			connected = true;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (connected) {
					callbacks.onConnected(Games.RealTimeMultiplayer.getConnectionHint(playerId));
				}
			});
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getPlayerId() {
		return playerId;
	}
}
