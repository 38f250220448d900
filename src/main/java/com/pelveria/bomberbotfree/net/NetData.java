/*
 * One-byte type tags for multiplayer payloads, each naming what a message carries: in-game actions
 * such as bombs, kicks, punches, items and positions; lobby and game transitions; host selection
 * and rolls; peer-data checks; and ping traffic.
 */
package com.pelveria.bomberbotfree.net;

public class NetData
{
  /**
   * The values must stay distinct and must agree on every peer, because a tag written on one
   * device is read on another to decide how the rest of the payload is handled.
   */
  public static final byte BombPlacement = 1;
  public static final byte Explosion = 2;
  public static final byte PunchBomb = 3;
  public static final byte PunchingData = 4;
  public static final byte KickBomb = 5;
  public static final byte Position = 6;
  public static final byte BotState = 7;
  public static final byte HostRoll = 8;
  /**
   * ItemArray (11) appears before StateArray (10); only the numeric values matter, not their order
   * in the file.
   */
  public static final byte ItemArray = 11;
  public static final byte StateArray = 10;
  public static final byte Host = 12;
  public static final byte PlayerData = 13;
  public static final byte LobbyReady = 14;
  public static final byte GameReady = 15;
  public static final byte StartLobbyCountDown = 16;
  public static final byte ReadyForGameScreen = 17;
  public static final byte EnterGameFromLobby = 19;
  public static final byte GameOver = 21;
  public static final byte LevelData = 22;
  public static final byte StateData = 23;
  public static final byte FullBotTileData = 24;
  public static final byte BotTileData = 25;
  public static final byte LevelChoice = 26;
  public static final byte NextGameReady = 27;
  public static final byte EnterLobbyFromGame = 28;
  public static final byte GameMode = 29;
  public static final byte LobbyMode = 30;
  public static final byte HavePeerData = 31;
  public static final byte TriggerC4 = 32;
  public static final byte UndoPlaceBomb = 33;
  public static final byte ApplyItem = 34;
  public static final byte KickingData = 35;
  public static final byte BombStop = 36;
  public static final byte Ping = 37;
  public static final byte PingResponse = 38;
  public static final byte ItemData = 39;
  public static final byte NeedHostRoll = 40;
  public static final byte CheckPeerData = 41;
  public static final byte KickPlayer = 42;
  public static final byte SuddenDeathBomb = 43;
  public static final byte SpectateTimer = 44;
  public static final byte StateCheck = 45;
  public static final byte LeaveGame = 46;
  public static final byte OtherSpectator = 47;
}
