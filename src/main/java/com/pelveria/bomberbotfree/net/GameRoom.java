/*
 * Connects the game to the Games real-time multiplayer API. It starts quick, invite and
 * inbox-accepted games, records the current room and the local participant id from room callbacks,
 * and forwards peer events to the current GameSession and incoming messages to the
 * DataCoordinator. Each start path creates a new GameSession and gives it to the coordinator
 * before a room is created or joined, and every room config is built through
 * makeBasicRoomConfigBuilder, which resets the resend cache. Reliable sends are cached by token in
 * dataHash so that failure callbacks can resend them when the session allows it. The test flag
 * stops every send method from reaching the API.
 */
package com.pelveria.bomberbotfree.net;

import android.content.Intent;
import android.os.Bundle;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.screens.Screen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;
import com.pelveria.bomberbotfree.util.Logger;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GameRoom
  implements RoomUpdateListener, RoomStatusUpdateListener, OnInvitationReceivedListener, RealTimeMessageReceivedListener, RealTimeMultiplayer.ReliableMessageSentCallback
{
  private static final int MIN_PLAYERS = 2;
  private static final int RC_INVITATION_INBOX = 10001;
  private static final int RC_SELECT_PLAYERS = 10000;
  private DataCoordinator dc;
  public String myId;
  public String myRoomId;
  public Room myRoom;
  public boolean inRoom;
  private int inviteCount;
  private Main main;
  private GameSession session;
  private boolean quickGame;
  private boolean mPlaying=false;
  public boolean test = false;
  /**
   * Reliable payloads keyed by send token, read by the resend paths; storeMessage prunes it in
   * blocks of 20 keys starting at startKey.
   */
  private ConcurrentHashMap<Integer, byte[]> dataHash;
  /**
   * Lowest token key not yet pruned from dataHash; it moves up by 20 on each prune.
   */
  private int startKey;
  /**
   * Token expected for the next reliable send; it is realigned to the token the API actually
   * returns.
   */
  private int startToken;

  public GameRoom(Main main) {
    this.startKey = 1;
    this.startToken = 1;

    this.dataHash = new ConcurrentHashMap<>(60);
    this.main = main;
    this.dc = new DataCoordinator(main, this);
  }

  public void onRoomCreated(int statusCode, Room room)
  {
    this.myRoom = room;

    log("onRoomCreated(): room id: " + room.getRoomId() + ", status code: " + statusCode);

    // A non-zero status means creation failed, so myRoomId, myId and inRoom keep their old values
    // and the player is sent back to the start menu.
    if (statusCode != 0) {
      roomError();
      return;
    }

    this.myRoomId = room.getRoomId();
    // Maps the signed-in player's id to this room's participant id, the form of id the send
    // methods take as a target.
    this.myId = room.getParticipantId(Games.Players.getCurrentPlayerId(this.main.getGoogleApiClient()));
    this.inRoom = true;
  }

  public void onJoinedRoom(int statusCode, Room room)
  {
    this.myRoom = room;

    log("onJoinedRoom(): room id: " + room.getRoomId() + ", status code: " + statusCode);

    if (statusCode != 0) {
      roomError();
      return;
    }
    this.myRoomId = room.getRoomId();
    this.myId = room.getParticipantId(Games.Players.getCurrentPlayerId(this.main.getGoogleApiClient()));
    this.inRoom = true;
  }

  public void onRoomConnected(int statusCode, Room room)
  {
    this.myRoom = room;
    if (statusCode != 0)
      roomError();
  }

  public void onLeftRoom(int statusCode, String roomId)
  {
    this.myRoom = null;
    log("onLeftRoom(): room id: " + roomId + ", status code: " + statusCode);
    this.inRoom = false;
  }

  public void onConnectedToRoom(Room room)
  {
    this.myRoom = room;
  }

  /**
   * Leaves the room through the API with this object as listener, so onLeftRoom later clears
   * myRoom and inRoom.
   */
  public void onDisconnectedFromRoom(Room room) {
    this.myRoom = room;

    Games.RealTimeMultiplayer.leave(this.main.getGoogleApiClient(), this, room.getRoomId());
    this.main.getWindow().clearFlags(128);
  }

  /**
   * This and the peer callbacks below dereference session, so a start method must have created one
   * before any room exists.
   */
  public void onP2PConnected(String participantId)
  {
    this.session.onP2PConnected(this.myRoom, participantId);
  }

  public void onP2PDisconnected(String participantId)
  {
    this.session.onP2PDisconnected(this.myRoom, participantId);
  }

  public void onPeerDeclined(Room room, List<String> peers)
  {
    this.myRoom = room;
    log("onPeerDeclined():");
  }

  public void onPeerInvitedToRoom(Room room, List<String> peers)
  {
    this.myRoom = room;
    log("onPeerInvitedToRoom():");
  }

  public void onPeerJoined(Room room, List<String> peers) {
    this.myRoom = room;
    this.session.onPeerJoined(room, peers);
  }

  public void onPeerLeft(Room room, List<String> peers) {
    this.myRoom = room;
    this.session.onPeerLeft(room, peers);
  }

  public void onPeersConnected(Room room, List<String> peers)
  {
    this.myRoom = room;
    this.session.onPeersConnected(room, peers);
  }

  public void onPeersDisconnected(Room room, List<String> peers) {
    this.myRoom = room;
    this.session.onPeersDisconnected(room, peers);
  }

  public void onRoomAutoMatching(Room room)
  {
    this.myRoom = room;
    log("onRoomAutoMatching(): room id: " + room.getRoomId());
  }

  public void onRoomConnecting(Room room)
  {
    this.myRoom = room;
    log("onRoomConnecting(): room id: " + room.getRoomId());
  }

  /**
   * Flags the error on Main before switching to the start menu.
   */
  private void roomError()
  {
    this.main.roomError = true;

    this.main.setScreen(GameConstants.StartMenuFree);
  }

  /**
   * This sets player counts and shows the lobby screen but never creates a room.
   */
  public void startQuickGamex()
  {
    this.session = new GameSession(this.main, true);

    this.session.setPlayerCounts(2, 4);
    this.dc.setGameSession(this.session);

    this.main.setScreen(GameConstants.LobbyScreen);
  }

  public void startQuickGame()
  {
    log("starting quick game...");

    this.session = new GameSession(this.main, true);
    this.dc.setGameSession(this.session);

    this.main.setScreen(GameConstants.LobbyScreen);

    // Asks auto-match for 3 opponents, so the session expects 4 players in total.
    quickGame(3);
  }

  /**
   * players counts opponents only, and the local player makes it players + 1. With players = 3 the
   * counts become (4, 4), and auto-match looks for exactly 3 others (min 3, max 3).
   */
  public void quickGame(int players)
  {
    this.session.setPlayerCounts(players + 1, 4);

    Bundle am = RoomConfig.createAutoMatchCriteria(players, 3, 0L);

    RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
    rtmConfigBuilder.setAutoMatchCriteria(am);
    // Matches the variant used by the invite path in onActivityResult; auto-match only pairs rooms
    // that have equal variants.
    rtmConfigBuilder.setVariant(2);

    RoomConfig config = rtmConfigBuilder.build();
    Games.RealTimeMultiplayer.create(this.main.getGoogleApiClient(), config);
  }

  public void startInviteGame()
  {
    log("starting invite game...");

    this.session = new GameSession(this.main, false);

    this.dc.setGameSession(this.session);

    // The picker allows 1 to 3 opponents, and its result comes back through onActivityResult under
    // RC_SELECT_PLAYERS (10000).
    Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(this.main
      .getGoogleApiClient(), 1, 3);

    this.main.startActivityForResult(i, 10000);
  }

  public void openInvitationBox()
  {
    Intent intent = Games.Invitations.getInvitationInboxIntent(this.main.getGoogleApiClient());
    this.main.startActivityForResult(intent, 10001);
  }

  /**
   * Handles results from the opponent picker (10000) and the invitation inbox (10001). If either
   * is not accepted, ads are shown again and no room is made.
   */
  public void onActivityResult(int request, int response, Intent data)
  {
	  Bundle autoMatchCriteria = null;
	  switch (request) {
    case 10000:
      if (response != -1) {
        this.main.setAdVisibility(true);
        return;
      }
      this.main.setScreen(GameConstants.LobbyScreen);

      data.getExtras();

      ArrayList<String> invitees = data
        .getStringArrayListExtra("players");

      int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);

      int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);

      // Minimum is 2, and the maximum is the local player plus invitees plus the auto-match
      // maximum; for example, 1 invitee with an auto-match max of 2 gives (2, 4).
      this.session.setPlayerCounts(2, (invitees.size() + 1 + maxAutoMatchPlayers));

      // Auto-match criteria are added only when the picker asked for at least one auto-matched
      // player.
      if (minAutoMatchPlayers > 0) {
        autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
      }

      RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
      rtmConfigBuilder.addPlayersToInvite(invitees);
      rtmConfigBuilder.setVariant(2);
      if (autoMatchCriteria != null) {
        rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
      }

      RoomConfig rtmConfig = rtmConfigBuilder.build();
      Games.RealTimeMultiplayer.create(this.main.getGoogleApiClient(), rtmConfig);

      break;
    case 10001:
      if (response != -1) {
        this.main.setAdVisibility(true);
        return;
      }
      Bundle extras = data.getExtras();
      Invitation inv = (Invitation)extras.getParcelable("invitation");


      // Accepting an invitation makes this device a non-host.
      this.main.host = false;

      this.session = new GameSession(this.main, false);

      this.dc.setGameSession(this.session);

      this.main.setScreen(GameConstants.LobbyScreen);

      RoomConfig roomConfig = makeBasicRoomConfigBuilder()
        .setInvitationIdToAccept(inv.getInvitationId())
        .build();
      Games.RealTimeMultiplayer.join(this.main.getGoogleApiClient(), roomConfig);
    }
  }

  /**
   * Every new room config starts from an empty cache, with dataHash cleared, the token and prune
   * counters back at 1 and the coordinator reset, so payloads cached for an earlier room can't be
   * resent.
   */
  private RoomConfig.Builder makeBasicRoomConfigBuilder()
  {
    this.dataHash.clear();
    this.startKey = 1;
    this.startToken = 1;
    this.dc.resetVariables();

    return RoomConfig.builder(this)
      .setMessageReceivedListener(this)
      .setRoomStatusUpdateListener(this);
  }

  /**
   * Accepts a known invitation id directly, without the inbox activity. It also clears the test
   * flag here and in the coordinator and marks the game as not quick.
   */
  public void startInviteGame(String invitationId)
  {
    this.main.host = false;
    this.test = false;
    this.dc.test = false;
    setQuickGame(false);

    this.session = new GameSession(this.main, false);

    this.dc.setGameSession(this.session);

    this.main.setScreen(GameConstants.LobbyScreen);

    RoomConfig.Builder roomConfig = makeBasicRoomConfigBuilder();

    roomConfig.setInvitationIdToAccept(invitationId);

    Games.RealTimeMultiplayer.join(this.main.getGoogleApiClient(), roomConfig
      .build());
  }

  public void onInvitationReceived(Invitation invitation)
  {
    log("onInvitationReceived()");
    // Counts pending invitations so that the start menu's invite state is cleared only when the
    // count falls to zero.
    this.inviteCount += 1;
    this.main.invites = true;
    Screen screen = this.main.getScreen();
    if ((screen instanceof StartMenuFree)) {
      ((StartMenuFree)screen).newInvite();
    }

    this.main.getSoundSystem().playSoundEffect(4, 1.0F);
  }

  public void onInvitationRemoved(String invitationId)
  {
    log("onInvitationRemoved()");
    this.inviteCount -= 1;
    // Clamped at 0 so an extra removal cannot leave the count negative.
    if (this.inviteCount <= 0) {
      this.inviteCount = 0;
      this.main.invites = false;
      Screen screen = this.main.getScreen();
      if ((screen instanceof StartMenuFree)) {
        ((StartMenuFree)screen).removeInvite();
      }
    }
  }

  public void registerInviteListener()
  {
    Games.Invitations.registerInvitationListener(this.main.getGoogleApiClient(), this);
  }

  public void unregisterInviteListener() {
    Games.Invitations.unregisterInvitationListener(this.main
      .getGoogleApiClient());
  }

  public void onRealTimeMessageReceived(RealTimeMessage rtm)
  {
    this.dc.onRealTimeMessageReceived(rtm);
  }

  /**
   * Returns the API's result, or -1 when test mode stops the send.
   */
  public int sendUnreliableMessage(byte[] message, String target) {
    if (!test)
      return Games.RealTimeMultiplayer.sendUnreliableMessage(this.main
        .getGoogleApiClient(), message, this.myRoomId, target);

    return -1;
  }

  public void sendUnreliableMessageToOthers(byte[] message) {
    if (!this.test)
      Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(this.main
        .getGoogleApiClient(), message, this.myRoomId);
  }

  public void sendReliableMessage(byte[] message, String target)
  {
    if (!this.test) {
      // Stores the payload under the expected token before sending. If Games returns a different
      // token, the payload moves to it and startToken follows it, so the next send uses returned
      // token + 1.
      storeMessage(this.startToken++, message);
      int token = Games.RealTimeMultiplayer.sendReliableMessage(this.main.getGoogleApiClient(), this, message, this.myRoomId, target);

      if (token != this.startToken - 1) {
        this.dataHash.remove(Integer.valueOf(this.startToken - 1));
        this.dataHash.put(Integer.valueOf(token), message);
        this.startToken = (token + 1);
      }
    }
  }

  /**
   * Once the cache reaches 50 entries, keys startKey to startKey + 19 are removed and startKey
   * moves past them. For example, with keys 1 to 50 present and startKey 1, keys 1 to 20 go, 30
   * entries remain and startKey becomes 21. If more than 200 entries remain after that, the whole
   * cache is dropped.
   */
  private void storeMessage(int key, byte[] message) {
    this.dataHash.put(Integer.valueOf(key), message);
    if (this.dataHash.size() >= 50) {
      for (int i = this.startKey; i < this.startKey + 20; i++) {
        if (this.dataHash.containsKey(Integer.valueOf(i)))
          this.dataHash.remove(Integer.valueOf(i));
      }
      this.startKey += 20;

      if (this.dataHash.size() > 200) {
        log("dataHash size = " + this.dataHash.size());
        this.dataHash.clear();
      }
    }
  }

  /**
   * Reports the failure to the session before asking whether a resend is allowed. The resend goes
   * through sendReliableMessage, so it gets a new token and cache entry, and a token already
   * pruned from dataHash is skipped.
   */
  private void resendMessage(int token, String target) {
    log("resend message " + token + " to " + target);
    this.session.messageFailure(target);
    if (this.session.allowMessageResend()) {
      log("message resend allowed");
      if (this.dataHash.containsKey(Integer.valueOf(token))) {
        log("sending message " + token);
        sendReliableMessage(this.dataHash.get(Integer.valueOf(token)), target);
      }
    }
  }

  /**
   * Used when the peer was not connected. It resends only if the session allows an early message
   * for that target and the payload is still cached.
   */
  private void resendEarlyMessage(int token, String target) {
    if ((this.session.allowEarlyMessage(target)) && 
      (this.dataHash.containsKey(Integer.valueOf(token))))
      sendReliableMessage(this.dataHash.get(Integer.valueOf(token)), target);
  }

  /**
   * Delivery callback for sendReliableMessage. Status 0 counts as success, the failure and
   * not-connected codes go to the two resend paths above, and the other codes are only logged.
   */
  public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId)
  {
    switch (statusCode) {
    case 0:
      this.session.messageSuccess(recipientParticipantId);
      break;
    case 7001:
      log("reliable message failure.");
      resendMessage(tokenId, recipientParticipantId);
      break;
    case 7003:
      log("peer not connected: " + recipientParticipantId);
      resendEarlyMessage(tokenId, recipientParticipantId);
      break;
    case 7004:
      log("data sent while not joined to a room.");
      break;
    default:
      log("unknown message error");
    }
  }

  public void setQuickGame(boolean quickGame)
  {
    this.quickGame = quickGame;
  }

  public boolean isQuickGame() {
    return this.quickGame;
  }

  /**
   * Unlike leaveRoom, this clears myRoom at once instead of waiting for onLeftRoom, so a second
   * call does nothing.
   */
  public void leaveAnyOpenRooms() {
    if (this.myRoom != null) {
      Games.RealTimeMultiplayer.leave(this.main.getGoogleApiClient(), this, this.myRoom
        .getRoomId());

      this.myRoom = null;
    }
  }

  public void leaveRoom() {
    if (this.myRoom != null)
      Games.RealTimeMultiplayer.leave(this.main.getGoogleApiClient(), this, this.myRoom
        .getRoomId());
  }

  public DataCoordinator getDataCoordinator()
  {
    return this.dc;
  }

  public GameSession getGameSession() {
    return this.session;
  }

  private void log(String message)
  {
    Logger.getLog().log("GameRoom", message);
  }
}
