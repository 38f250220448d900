package com.pelveria.bomberbotfree.googleplay;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Signs in to the games service: the client connects on start and disconnects on stop, and the
 * subclass hears of the result on the main thread.
 */
public abstract class BaseGameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

	private GoogleApiClient client;
	private String invitationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new GoogleApiClient(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		client.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		client.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Invitation invitation = connectionHint == null ? null : connectionHint.getParcelable("invitation");
		if (invitation != null) {
			invitationId = invitation.getInvitationId();
		}
		onSignInSucceeded();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		client.connect();
	}

	/** The invitation handed over at sign-in while it is still open, else null. */
	public String getInvitationId() {
		return invitationId != null && Games.RealTimeMultiplayer.isInvitationOpen(invitationId) ? invitationId : null;
	}
}
