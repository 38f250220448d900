/*
 * Keeps the shared state of a peer-to-peer match for up to four seats: seat 0 is always the local
 * device and seats 1 to 3 are peers, reached through playerHash (participant id to seat) and
 * botHash (bot number to seat). Room callbacks fill the seats, swap random host rolls, and then
 * determineHost elects one device to run the match. The host assigns bots, start tiles, level and
 * items and sends them as reliable byte messages, each led by a NetData type byte. Clients apply
 * incoming data in handlePlayerInfo and parseFullBotTileData. Per-frame polling methods take a dt
 * in seconds, resend requests, and kick or drop peers that stay silent past five seconds.
 */
package com.pelveria.bomberbotfree.net;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Build;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.ItemBlock;
import com.pelveria.bomberbotfree.screens.GameScreen;
import com.pelveria.bomberbotfree.screens.LobbyScreen;
import com.pelveria.bomberbotfree.screens.Screen;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.ByteFactory;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.RandomUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The room, data coordinator and screens all share the same Player array, so a change to a seat
 * here is seen by them at once.
 */
public class GameSession {
	private GameRoom gr;
	private DataCoordinator dc;
	private Main main;
	/**
	 * Set by messageFailure on each failed send and read back through allowMessageResend.
	 */
	private boolean messageResend;
	private Player[] player;
	public boolean late, inGameScreen, lateComer;
	/**
	 * peersConnected counts only peers that onPeersConnected moved to Connected. hostIndex starts
	 * at 0, the local seat, until setHost or determineHost changes it.
	 */
	private int minPlayers, maxPlayers, peersConnected, hostIndex;
	private boolean quickGame, hostDetermined;
	private static final int HighAPILevel = 22;
	private boolean initialGameSetup;
	/**
	 * Holds a bot tile message that came before the player info needed to map its bot numbers;
	 * handlePlayerInfo replays it.
	 */
	private byte[] tempBotTileData;
	public boolean initialLobby=true;
	/**
	 * Seconds piled up by the polling methods; each one is set back to zero once it passes five.
	 */
	private double peerDataTime, gameReadyTime, nextGameReadyTime, readyForGameScreenTime, peersHaveDataTime;
	
	public static final int PlayerInfo=0, BotTileData=1, StateData=2, LevelData=3, ItemData=4;
	/**
	 * The host sets LevelData and ItemData in determineLevel; a client sets PlayerInfo and
	 * BotTileData when it parses those messages.
	 */
	public boolean[] gameDataSet=new boolean[5]; // indexed by PlayerInfo, BotTileData, StateData, LevelData, ItemData
	public HashMap<String, Integer> playerHash=new HashMap<String, Integer>();
	public HashMap<Integer, Integer> botHash=new HashMap<Integer, Integer>();
	
	/**
	 * Builds four empty seats and fills seat 0 with this device's roll, network type, API level
	 * and saved bot color, which sendHostRoll later sends to each peer.
	 */
	public GameSession(Main main,  boolean quickGame) {
		this.main=main;
		this.quickGame=quickGame;
		gr=main.getGameRoom();
		dc=gr.getDataCoordinator();
		player=new Player[4];
		for (int i=0; i<player.length; i++) {
			player[i]=new Player();
		}
		dc.setPlayers(player);
		Random random=new Random();
		// nextInt(Integer.MAX_VALUE) gives 0 up to MAX_VALUE-1, so a real roll is never -1, the
		// value that marks "no roll received yet".
		player[0].hostRoll=random.nextInt(Integer.MAX_VALUE);
		player[0].playerType=0;
		ConnectivityManager cm=(ConnectivityManager)App.getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
		// With no active network the connection type stays -1, which isNonMobile rejects, so this
		// device then cannot win through the non-mobile groups in determineHost.
		if (cm.getActiveNetworkInfo() != null) {
			player[0].connectionType=cm.getActiveNetworkInfo().getType();
		}
		player[0].apiLevel=Build.VERSION.SDK_INT;
		player[0].botColor=main.getSaveData().getData("botColor", main.botColors[0]);
		main.getBotDraw().assignBotHeadColors(player);
		main.getBotDraw().setBotHeadFrame(0, 0);
	}
	
	/**
	 * True only once at least one peer is connected and some seat, seat 0 included, has flagged
	 * lobby ready.
	 */
	public boolean isPlayerReady() {
		if (peersConnected > 0) {
			for (int i=0; i<player.length; i++) {
				if (player[i].lobbyReady) {return true;}
			}
		}
		return false;
	}
	
	public void setPlayerCounts(int minPlayers, int maxPlayers) {
		this.minPlayers=minPlayers;
		this.maxPlayers=maxPlayers;
	}

	/**
	 * Puts each new peer id into a free seat, then finds this device's own id in the room and ties
	 * it to seat 0.
	 */
	public void onPeerJoined(Room room, List<String> peers) {
		for (int i=0; i<peers.size(); i++) addPeer(peers.get(i));
		
		log("onPeerJoined(): "+peers.size());
		
		String myParticipantId=room.getParticipantId(Games.Players.getCurrentPlayerId(main.getGoogleApiClient()));
		Screen screen=main.getScreen();
		if (screen instanceof LobbyScreen) {
			((LobbyScreen)screen).resetHostTimer();
		}
		
		Iterator<Participant> itr=room.getParticipants().iterator();
		while (itr.hasNext()) {
			String participantId=itr.next().getParticipantId();
			if (participantId.equals(myParticipantId)) {
				player[0].participantId=participantId;
				player[0].status=Player.Connected;
				playerHash.put(participantId, 0);
			}
		}
		// After a join the host clears every peer's hasPeerData flag, so peersHaveData has to
		// confirm each peer again, new one included.
		if (player[0].host) {
			for (int i=1; i<player.length; i++) {
				player[i].hasPeerData=false;
			}
		}
	}
	
	/**
	 * Takes the first empty seat from 1 to 3, and stops early if the id is already seated, so a
	 * repeat join changes nothing. When all three seats are taken the id is not recorded, and the
	 * playerHash lookups elsewhere then ignore its messages.
	 */
	private void addPeer(String peerId) {
		for (int i=1; i<player.length; i++) {
			if (player[i].participantId==null) {
				log("peer added: "+peerId);
				player[i].participantId=peerId;
				playerHash.put(peerId, i);
				break;
			}
			else if (player[i].participantId.equals(peerId)) {
				break;
			}
		}
	}

	public void onPeerLeft(Room room, List<String> peers) {

	}

	/**
	 * A peer counts only on its first move to Connected: it is marked a remote player, gets our
	 * host roll, and adds one to peersConnected. A repeat event for the same peer is skipped, so
	 * the count never goes up twice.
	 */
	public void onPeersConnected(Room room, List<String> peers) {
		log("onPeersConnected(): "+peers.size());
		for (int i=0; i<peers.size(); i++) {
			if (!playerHash.containsKey(peers.get(i))) {
				log("player not in playerHash");
				continue;
			}
			int index=playerHash.get(peers.get(i));
			log(player[index].participantId);
			if (player[index].status!=Player.Connected) {
				player[index].status=Player.Connected;
				player[index].playerType=1;
				sendHostRoll(player[index].participantId);
				peersConnected++;
			}
		}
	}
	
	/**
	 * Layout: byte 0 is the type, bytes 1-4 the roll, 5-8 the connection type, 9-12 the API level,
	 * then 4 bytes per color float. A color of 3 floats gives a 25-byte message. addHostRoll reads
	 * it back at the same offsets.
	 */
	public void sendHostRoll(String participantId) {
		byte[] colorBytes=getColorBytes(player[0].botColor);
		byte[] data=new byte[13+colorBytes.length];
		data[0]=NetData.HostRoll;
		ByteFactory.putInt(data, 1, player[0].hostRoll);
		ByteFactory.putInt(data, 5, player[0].connectionType);
		ByteFactory.putInt(data, 9, player[0].apiLevel);
		System.arraycopy(colorBytes, 0, data, 13, colorBytes.length);
		gr.sendReliableMessage(data, participantId);
	}
	
	private byte[] getColorBytes(float[] colorFloat) {
		byte[] bytes=new byte[colorFloat.length*4];
		for (int i=0; i<colorFloat.length; i++) {
			ByteFactory.putFloat(bytes, i*4, colorFloat[i]);
		}
		return bytes;
	}
	
	/**
	 * Any bytes left over after the last full group of 4 are dropped; 14 bytes give 3 floats.
	 */
	private float[] getColorFloat(byte[] colorBytes) {
		float[] floats=new float[colorBytes.length/4];
		for (int i=0; i<floats.length; i++) {
			floats[i]=ByteFactory.getFloat(colorBytes, i*4);
		}
		return floats;
	}

	public void onPeersDisconnected(Room room, List<String> peers) {
		for (int i=0; i<peers.size(); i++) {
			peerDisconnected(peers.get(i));
		}
	}
	
	// called locally if a peer times out
	public synchronized void peerDisconnected(String peerId) {
		Integer index=playerHash.get(peerId);
		if (index==null) return;
			
		if (player[index].status!=Player.Disconnected) {
			// only a peer that was counted as connected is taken off the count
			if (player[index].status==Player.Connected)
				peersConnected--;
			
			// Freeing the bot here is also what takes the seat out of the bot-based broadcasts and
			// readiness checks.
			if (player[index].botNumber!=-1) {
				main.setBotState(player[index].botNumber, false);
				player[index].botNumber=-1;
			}
		}
		player[index].status=Player.Disconnected;
		// Setting the roll back to -1 makes anyPlayersConnected and havePeerData treat the seat as
		// having no data.
		player[index].hostRoll=-1;
		main.getBotDraw().setBotHeadFrame(index, 1);
		
		log("player "+index +"disconnected");
		
		// back to start screen if the host left or no peers remain connected
		if (hostIndex==index || ((hostDetermined && peersConnected<=0) || (!quickGame && peersConnected<=0))) {
			main.playersLeft=true;
			backToStartScreen();	
		}
	}
	
	public void onP2PConnected(Room room, String participantId) {
		log("onP2PConnected(): "+participantId);
	}

	public void onP2PDisconnected(Room room, String participantId) {
	}
	
	/**
	 * Parses the message built by sendHostRoll. Messages shorter than the 13-byte header, or from
	 * unknown ids, are ignored, and everything past byte 13 is taken as color floats.
	 */
	public synchronized void addHostRoll(String participantId, byte[] data) {
		log("adding host roll from "+participantId);
		Integer index=playerHash.get(participantId);
		if (index==null || data.length<13) return;
		
		player[index].hostRoll=ByteFactory.getInt(data, 1);
		player[index].connectionType=ByteFactory.getInt(data, 5);
		player[index].apiLevel=ByteFactory.getInt(data, 9);
		byte[] colorBytes=new byte[data.length-13];
		System.arraycopy(data, 13, colorBytes, 0, colorBytes.length);
		player[index].botColor=getColorFloat(colorBytes);
		main.getBotDraw().assignBotHeadColors(player);
		main.getBotDraw().setBotHeadFrame(index, 0);

		// Passing 0 checks for missing rolls without advancing the retry timer. Once a host exists
		// and every peer's roll is in, all peers are told this device has their data.
		if (hostDetermined && havePeerData(0)) {
			sendHavePeerData();
		}
		Screen screen=main.getScreen();
		if (screen instanceof LobbyScreen) {
			((LobbyScreen)screen).newPlayer();
		}
	}
	
	/**
	 * Takes a host chosen by another device, so setupInitialGame is not run here; that runs only
	 * on the device that wins determineHost.
	 */
	public void setHost(String participantId) {
		Integer index=playerHash.get(participantId);
		if (index==null) return;
		hostDetermined=true;
		player[index].host=true;
		hostIndex=index;
		dc.setHostIndex(hostIndex);
		
		Screen screen=main.getScreen();
		if (screen instanceof LobbyScreen) {
			((LobbyScreen)screen).setMode(5);
		}
	}
	
	/**
	 * Ranks the groups in order: non-mobile peers with API level 22 or higher, then any non-mobile
	 * peer, then any high-API peer, then all seats. Inside the chosen group the highest roll wins.
	 * Empty seats keep connectionType and apiLevel at -1, so they never enter the first three
	 * groups.
	 */
	public void determineHost() {
		if (!hostDetermined) {
			int winnerIndex = -1;
			int winnerRoll = -1;
			boolean tie = false;
			
			int[] nonMobilePlayers = getNonMobilePeers();
			int[] highApiPlayers = getHighApiPeers();
			// A higher roll sets tieNum back to 1 with the leader in slot 0; an equal roll adds to
			// the end. Rolls 40, 90, 90 end with tieNum 2 and both 90 seats listed.
			int[] tieIndexes = new int[4];
			int[] tieRolls = new int[4];
			int tieNum = 0;
			
			if (nonMobilePlayers!=null && highApiPlayers!=null) {
				log("non mobile and high api players");
				for (int i=0; i<nonMobilePlayers.length; i++) {
					if (player[nonMobilePlayers[i]].apiLevel >= HighAPILevel) {
						if (player[nonMobilePlayers[i]].hostRoll == winnerRoll) {
							tieIndexes[tieNum] = nonMobilePlayers[i];
							tieRolls[tieNum] = player[nonMobilePlayers[i]].hostRoll;
							tieNum++;
							tie = true;
						} else if (player[nonMobilePlayers[i]].hostRoll > winnerRoll) {
							tieIndexes[0] = nonMobilePlayers[i];
							tieRolls[0] = player[nonMobilePlayers[i]].hostRoll;
							winnerRoll = player[nonMobilePlayers[i]].hostRoll;
							winnerIndex = nonMobilePlayers[i];
							tie = false;
							tieNum = 1;
						}
					}
				}
				// Reached when no non-mobile peer reaches the API cutoff, even though some
				// high-API peer is on mobile data; the choice then falls back to non-mobile peers
				// of any API level.
				if (!tie && winnerIndex == -1) {
					for (int i=0; i<nonMobilePlayers.length; i++) {
						if (player[nonMobilePlayers[i]].hostRoll == winnerRoll) {
							tieIndexes[tieNum] = nonMobilePlayers[i];
							tieRolls[tieNum] = player[nonMobilePlayers[i]].hostRoll;
							tieNum++;
							tie = true;
						} else if (player[nonMobilePlayers[i]].hostRoll > winnerRoll) {
							tieIndexes[0] = nonMobilePlayers[i];
							tieRolls[0] = player[nonMobilePlayers[i]].hostRoll;
							winnerRoll = player[nonMobilePlayers[i]].hostRoll;
							winnerIndex = nonMobilePlayers[i];
							tie = false;
							tieNum = 1;
						}
					}
				}
			} else if (nonMobilePlayers!=null) {
				log("non mobile players");
				for (int i=0; i<nonMobilePlayers.length; i++) {
					if (player[nonMobilePlayers[i]].hostRoll == winnerRoll) {
						tieIndexes[tieNum] = nonMobilePlayers[i];
						tieRolls[tieNum] = player[nonMobilePlayers[i]].hostRoll;
						tieNum++;
						tie = true;
					} else if (player[nonMobilePlayers[i]].hostRoll > winnerRoll) {
						tieIndexes[0] = nonMobilePlayers[i];
						tieRolls[0] = player[nonMobilePlayers[i]].hostRoll;
						winnerRoll = player[nonMobilePlayers[i]].hostRoll;
						winnerIndex = nonMobilePlayers[i];
						tie = false;
						tieNum = 1;
					}
				}
			} else if (highApiPlayers != null) {
				log("all players using mobile data");
				for (int i=0; i<highApiPlayers.length; i++) {
					if (player[highApiPlayers[i]].hostRoll == winnerRoll) {
						tieIndexes[tieNum] = highApiPlayers[i];
						tieRolls[tieNum] = player[highApiPlayers[i]].hostRoll;
						tieNum++;
						tie = true;
					} else if (player[highApiPlayers[i]].hostRoll > winnerRoll) {
						tieIndexes[0] = highApiPlayers[i];
						tieRolls[0] = player[highApiPlayers[i]].hostRoll;
						winnerRoll = player[highApiPlayers[i]].hostRoll;
						winnerIndex = highApiPlayers[i];
						tie = false;
						tieNum = 1;
					}
				}
			} else {
				log("all players using mobile data and low api");
				for (int i=0; i<player.length; i++) {
					if (player[i].hostRoll == winnerRoll) {
						tieIndexes[tieNum] = i;
						tieRolls[tieNum] = player[i].hostRoll;
						tieNum++;
						tie = true;
					} else if (player[i].hostRoll > winnerRoll) {
						tieIndexes[0] = i;
						tieRolls[0] = player[i].hostRoll;
						winnerRoll = player[i].hostRoll;
						tie = false;
						tieNum = 1;
						winnerIndex = i;
					}
				}
			}
			
			// tie breaker
			if (tie) {
				String[] ties = new String[tieNum];
				for (int i = 0; i < ties.length; i++) {
					ties[i] = player[tieIndexes[i]].participantId;
				}
				// The check runs only up to the length of the shortest id, so charAt never goes
				// past the end of any contender.
				int length = 1000;
				for (int i = 0; i < ties.length; i++) {
					if (ties[i].length() < length)
						length = ties[i].length();
				}
				// The first character position where a single id holds the strictly largest
				// character settles it. For ids "ab" and "ac", position 0 ties and position 1
				// picks "ac".
				for (int i = 0; i < length; i++) {
					int index = getBiggest(ties, i);
					if (index>=0) {
						winnerIndex = tieIndexes[index];
						log("host tie breaker: "+winnerIndex);
						break;
					}
				}
				// When no position settles it, the largest sum of character codes wins. An equal
				// sum keeps the earlier id, because only a strictly larger sum replaces it.
				if (winnerIndex == -1) {
					int sum = 0;
					int tieWinner = 0;
					for (int i = 0; i < ties.length; i++) {
						int newSum = addChars(ties[i]);
						if (newSum > sum) {
							sum = newSum;
							tieWinner = i;
						}
					}
					winnerIndex = tieIndexes[tieWinner];
				}
			}
			
			// absolute failsafe
			if (winnerIndex < 0) {
				log("winnerIndex borked");
				int highestRoll=-1;
				for (int i=0; i<player.length; i++) {
					if (player[i].hostRoll>highestRoll) {
						highestRoll=player[i].hostRoll;
						winnerIndex=i;
					}
				}
			}
			
			player[winnerIndex].host=true;
			hostIndex=winnerIndex;
			dc.setHostIndex(hostIndex);
			// Only the device that wins sets up the match, so a single device ever builds and
			// sends the initial game data.
			if (winnerIndex==0) {
				main.host=true;
				setupInitialGame();
			}
			hostDetermined=true;
		}
	}
	
	/**
	 * Sums the UTF-16 code units; "ab" gives 97+98=195.
	 */
	private int addChars(String input) {
		int sum=0;
		for (int k = 0; k < input.length(); k++) {
			sum += input.charAt(k);
		}
		return sum;
	}
	
	/**
	 * Returns the contender whose character at index is strictly largest, or -1 when that largest
	 * value is shared.
	 */
	private int getBiggest(String[] contenders, int index) {
		int biggest = -1000;
		int winnerIndex = -1;
		for (int i = 0; i < contenders.length; i++) {
			log("char: " + contenders[i].charAt(index) + " "
					+ (int) contenders[i].charAt(index));
			// A tie keeps the highest value, so a smaller character later on cannot win.
			if (contenders[i].charAt(index) == biggest) {
				winnerIndex = -1;
			} else if (contenders[i].charAt(index) > biggest) {
				biggest = contenders[i].charAt(index);
				winnerIndex = i;
			}
		}
		log("highest value char: " + (char) biggest + " " + biggest);
		return winnerIndex;
	}
	
	/**
	 * Runs on the host only: seat 0 always gets bot 0 and each seated peer takes the next free
	 * bot. The ids are cached as UTF-8 so generatePlayerInfo can send them.
	 */
	private void setupInitialGame() {
		log("setting up game as host...");
		for (int i=0; i<4; i++) {
			main.setPlayerType(i, 3);
		}
		main.getPhysics().initGame();
		player[0].botNumber=0;
		botHash.put(0, 0);
		player[0].idBytes=getStringBytes(player[0].participantId);
		main.setPlayerType(0, 0);
		
		for (int i=1; i<player.length; i++) {
			if (player[i].participantId!=null) {
				int botNumber=main.getAvailableBot();
				main.setPlayerType(botNumber, 1);
				player[i].botNumber=botNumber;
				botHash.put(botNumber, i);
				log("player "+i+" bot number "+botNumber);
				
				player[i].idBytes=getStringBytes(player[i].participantId);
			}
		}
		
		shuffleTiles();
		initialGameSetup=true;
		
		// Player info goes before tile data because clients map tile entries to seats through the
		// bot numbers it carries; if tile data comes first, the client holds it in
		// tempBotTileData.
		sendPlayerData(null);
		sendFullBotTileData(null);

		assignBotColors();
	}
	
	/**
	 * Host step for a new round: rebuilds state and items, then sends state, items and fresh start
	 * tiles to every peer that has a bot.
	 */
	public void setupGame() {
		main.createStateArray();
		main.getItemHandler().createItems();
		main.getPhysics().initGame();
		shuffleTiles();
		
		sendStateData(null);
		sendItemData(null);
		sendFullBotTileData(null);
	}
	
	public void setupNextGame() {
		main.getPhysics().initGame();
		shuffleTiles();
		sendFullBotTileData(null);
	}
	
	/**
	 * Each seat draws one of the four fixed start tiles in random order, empty seats too, so two
	 * seats never share a tile.
	 */
	private void shuffleTiles() {
		for (int i=0; i<4; i++) main.setPlayerType(i, 3);
		main.getBattleData().resetRemotePlayers();
		int[] tileNumbers={0, 142, 130, 12};
		RandomUtil.shuffleArray(tileNumbers);
		for (int i=0; i<player.length; i++) {
			player[i].startTile=tileNumbers[i];
			main.setBotTile(player[i]);
		}
	}
	
	/**
	 * UTF-8 is always present on Java, so the catch is not expected to run; on failure the method
	 * returns null.
	 */
	private byte[] getStringBytes(String string) {
		byte[] bytes=null;
		try {
			bytes=string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public void sendLevelData(String recipientId) {
		byte[] data=new byte[2];
		data[0]=NetData.LevelData;
		data[1]=(byte)main.getLevel();
		sendMessage(recipientId, data);
	}
	
	public void sendStateData(String recipientId) {
		byte[] stateArray=main.getStateArray();
		byte[] data=new byte[stateArray.length+1];
		data[0]=NetData.StateData;
		System.arraycopy(stateArray, 0, data, 1, stateArray.length);
		sendMessage(recipientId, data);
	}
	
	public void sendItemData(String recipientId) {
		byte[] itemData=generateItemData();
		byte[] data=new byte[itemData.length+1];
		data[0]=NetData.ItemData;
		System.arraycopy(itemData, 0, data, 1, itemData.length);
		sendMessage(recipientId, data);
	}
	
	public void sendPlayerData(String recipientId) {
		byte[] playerInfo=generatePlayerInfo();
		byte[] data=new byte[playerInfo.length+1];
		data[0]=NetData.PlayerData;
		System.arraycopy(playerInfo, 0, data, 1, playerInfo.length);
		sendMessage(recipientId, data);
	}
	
	/**
	 * Twelve bytes: three per seat, giving the bot number as a byte and then the start tile as a
	 * short. A seat with no bot sends -1, which the parser skips.
	 */
	public void sendFullBotTileData(String recipientId) {
		byte[] tileData=new byte[12];
		for (int i=0; i<player.length; i++) {
			tileData[i*3]=(byte)player[i].botNumber;
			ByteFactory.putShort(tileData, (i*3)+1, (short)player[i].startTile);
		}
		byte[] data=new byte[tileData.length+1];
		data[0]=NetData.FullBotTileData;
		System.arraycopy(tileData, 0, data, 1, tileData.length);
		sendMessage(recipientId, data);
	}
	
	/**
	 * Needs player info first, since botHash is filled there. If it has not arrived yet, or a bot
	 * number is still unknown, the whole message is saved and replayed later; tiles set before an
	 * unknown bot are simply set again then.
	 */
	public void parseFullBotTileData(byte[] data) {
		if (gameDataSet[PlayerInfo]) {
			for (int i = 0; i < 4; i++)
				main.setPlayerType(i, 3);
			main.getBattleData().resetRemotePlayers();
			byte[] tileData = new byte[data.length - 1];
			System.arraycopy(data, 1, tileData, 0, tileData.length);
			for (int i = 0; i < tileData.length / 3; i++) {
				int botNumber = tileData[i * 3];
				if (botNumber != -1) {
					if (!botHash.containsKey(botNumber)) {
						tempBotTileData = data;
						return;
					}
					int index = botHash.get(botNumber);
					player[index].startTile = ByteFactory.getShort(tileData,
							(i * 3) + 1);
					main.setBotTile(player[index]);
				}
			}
			gameDataSet[BotTileData] = true;
			tempBotTileData = null;
			log("received bot tile data");
		} else {
			tempBotTileData = data;
		}
		
	}
	
	/**
	 * A null recipient broadcasts to peers that hold a bot, so a connected peer without a bot gets
	 * nothing.
	 */
	private void sendMessage(String recipientId, byte[] message) {
		if (recipientId==null) {
			for (int i=1; i<player.length; i++) {
				if (player[i].botNumber!=-1) {
					gr.sendReliableMessage(message, player[i].participantId);
				}
			}
		}
		else {
			gr.sendReliableMessage(message, recipientId);
		}
	}
	
	/**
	 * Unlike sendMessage, a null recipient here reaches every Connected peer whether it has a bot
	 * or not.
	 */
	public void sendGameData(String recipientId, byte[] message) {
		if (recipientId==null) {
			for (int i=1; i<player.length; i++) {
				if (player[i].status==Player.Connected) {
					gr.sendReliableMessage(message, player[i].participantId);
				}
			}
		}
		else {
			gr.sendReliableMessage(message, recipientId);
		}
	}
	
	private void assignBotColors() {
		for (int i=0; i<player.length; i++) {
			if (player[i].botNumber!=-1)
				main.setBotColor(player[i].botNumber, player[i].botColor);
		}
		main.getBotDraw().assignColors();
	}
	
	/**
	 * Layout: a 2-byte total length, then for each seat with cached id bytes a 2-byte id length,
	 * the id, and one bot-number byte. Two 10-byte ids give 2+20+2+4 = 28 bytes.
	 */
	private byte[] generatePlayerInfo() {
		int totalLength=0;
		int players=0;
		for (int i=0; i<player.length; i++) {
			if (player[i].idBytes!=null) {
				totalLength+=player[i].idBytes.length;
				players++;
			}
		}
		byte[] data=new byte[2+totalLength+players+(players*2)]; //+players for bot numbers, +(players*2) for short length of id bytes
		
		ByteFactory.putShort(data, 0, (short)data.length);
		
		int n=2;
		for (int i=0; i<player.length; i++) {
			if (player[i].idBytes!=null) {
				ByteFactory.putShort(data, n, (short)player[i].idBytes.length);
				n+=2;
				
				System.arraycopy(player[i].idBytes, 0, data, n, player[i].idBytes.length);
				n+=player[i].idBytes.length;
				data[n++]=(byte)player[i].botNumber;
			}
		}
		return data;
	}
	
	/**
	 * Walks the entries from offset 2 past the total-length field. It stops at a negative length
	 * or an entry that would overrun the array, so a cut-off message sets what it could read and
	 * then still flags PlayerInfo.
	 */
	public void handlePlayerInfo(byte[] data) {
		int index=2;
		while (index+2<=data.length) {
			int idLength=ByteFactory.getShort(data, index);
			if (idLength<0 || index+2+idLength+1>data.length) break;
			byte[] participantIdBytes=new byte[idLength];
			index+=2;
			System.arraycopy(data, index, participantIdBytes, 0, participantIdBytes.length);
			index+=participantIdBytes.length;
			String participantId=getStringFromBytes(participantIdBytes);
			// The bot number is a signed byte, so a seat without a bot comes back as -1.
			int botNumber=data[index++];
			if (participantId==null || !playerHash.containsKey(participantId)) {
				log("peer not in playerHash");
				continue;
			}
			
			log("handleplayerinfo: "+participantId+" bot number = "+botNumber);
			int p=playerHash.get(participantId);
			
			player[p].botNumber=(byte)botNumber;
			botHash.put(botNumber, p);
		}
		gameDataSet[PlayerInfo]=true;
		if (tempBotTileData!=null) parseFullBotTileData(tempBotTileData);
		assignBotColors();
		log("received player info data");
	}
	
	private String getStringFromBytes(byte[] bytes) {
		String string=null;
		try {
			string=new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	/**
	 * The kick is sent to all Connected peers before the seat is dropped, so the other clients
	 * drop the same seat as well.
	 */
	private void kickPlayer(Player player) {
		log("kicking player...");
		byte[] data=new byte[1+player.idBytes.length];
		data[0]=NetData.KickPlayer;
		System.arraycopy(player.idBytes, 0, data, 1, player.idBytes.length);
		sendGameData(null, data);
		peerDisconnected(player.participantId);
	}
	
	/**
	 * If this device is the one kicked, it leaves with a network-problem flag; otherwise it just
	 * drops the named peer.
	 */
	public void handleKickPlayer(byte[] data) {
		byte[] idBytes=new byte[data.length-1];
		System.arraycopy(data, 1, idBytes, 0, idBytes.length);
		String playerId=getStringFromBytes(idBytes);
		if (!playerHash.containsKey(playerId)) { 
			log("kicked peer not in playerHash"); 
		}
		else {
			int index=playerHash.get(playerId);
			log("kicking player "+index);
			if (index==0) { // main player kicked
				main.networkProblems=true;
				backToStartScreen();
			}
			else {
				peerDisconnected(playerId);
			}
		}
	}
	
	/**
	 * Six bytes per block: type, hidden type, owner, visible flag, then the tile as a short.
	 * Twenty blocks give 120 bytes before the type byte.
	 */
	private byte[] generateItemData() {
		ItemBlock[] itemBlocks=main.getItemHandler().getItemBlocks();
		byte[] data=new byte[itemBlocks.length*6];
		for (int i=0; i<itemBlocks.length; i++) {
			data[i*6]=(byte)itemBlocks[i].type;
			data[(i*6)+1]=(byte)itemBlocks[i].hiddenType;
			data[(i*6)+2]=(byte)itemBlocks[i].player;
			ByteFactory.putBoolean(data, (i*6)+3, itemBlocks[i].visible);
			ByteFactory.putShort(data, (i*6)+4, (short)itemBlocks[i].tileNumber);
		}
		return data;
	}
	
	/**
	 * Returns the seats whose connection type is Wi-Fi, Ethernet or WiMAX, in seat order, or null
	 * when there are none, which is the case determineHost branches on.
	 */
	private int[] getNonMobilePeers() {
		int[] peers=new int[player.length];
		int n=0;
		for (int i = 0; i < player.length; i++) {
			if (isNonMobile(player[i])) {
				peers[n]=i;
				n++;
			}
		}
		if (n>0) {
			int[] newPeers=new int[n];
			System.arraycopy(peers, 0, newPeers, 0, newPeers.length);
			return newPeers;
		}
		return null;
	}
	
	/**
	 * Same shape as getNonMobilePeers, keyed on apiLevel being at least HighAPILevel.
	 */
	private int[] getHighApiPeers() {
		int[] peers=new int[player.length];
		int n=0;
		for (int i = 0; i < player.length; i++) {
			if (player[i].apiLevel>=HighAPILevel) {
				peers[n]=i;
				n++;
			}
		}
		if (n>0) {
			int[] newPeers=new int[n];
			System.arraycopy(peers, 0, newPeers, 0, newPeers.length);
			return newPeers;
		}
		return null;
	}

	private boolean isNonMobile(Player player) {
		int type = player.connectionType;
		if (type == ConnectivityManager.TYPE_WIFI
				|| type == ConnectivityManager.TYPE_ETHERNET
				|| type == ConnectivityManager.TYPE_WIMAX) {
			return true;
		}
		return false;
	}
	
	private void log(String message) {
		Logger.getLog().log("GameSession", message);
	}

	/**
	 * A peer counts only once its roll has come in, because the roll stays -1 until addHostRoll
	 * sets it.
	 */
	public boolean anyPlayersConnected() {
		for (int i=1; i<player.length; i++) {
			if (player[i].participantId!=null && player[i].hostRoll!=-1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Called each frame with the frame time. A seated peer whose roll is still missing is asked
	 * again with NeedHostRoll each time the timer passes 5 seconds; the fifth timeout drops it.
	 * After that its tries stay at 5, so it no longer holds the check back.
	 */
	public boolean havePeerData(double dt) {
		peerDataTime+=dt;
		boolean havePeerData=true;
		for (int i=1; i<player.length; i++) {
			if (player[i].participantId!=null && player[i].hostRoll==-1 && player[i].needHostTries<5) {
				if (peerDataTime>5) {
					player[i].needHostTries++;
					if (player[i].needHostTries>=5) {
						peerDisconnected(player[i].participantId);
						havePeerData=false;
					}
					else {
						byte[] data={NetData.NeedHostRoll};
						gr.sendReliableMessage(data, player[i].participantId);
						havePeerData=false;
					}
				}
				else {
					havePeerData=false;
				}
			}
		}
		// Resetting after the loop lets every lagging peer share the same 5-second pass.
		if (peerDataTime > 5) {
			peerDataTime=0;
		}
		if (!havePeerData) return false;
		else {
			return true;
		}
	}
	
	/**
	 * Like havePeerData, but keeps asking with CheckPeerData every 5 seconds with no cap and never
	 * drops the peer.
	 */
	public boolean peersHaveData(double dt) {
		peersHaveDataTime+=dt;
		boolean peersHavePeerData=true;
		for (int i=1; i<player.length; i++) {
			if (player[i].participantId!=null && !player[i].hasPeerData) {
				if (peersHaveDataTime>5) {
					byte[] data={NetData.CheckPeerData};
					gr.sendReliableMessage(data, player[i].participantId);
					peersHavePeerData=false;
				}
				else {
					peersHavePeerData=false;
				}
			}
		}
		if (peersHaveDataTime > 5) {
			peersHaveDataTime=0;
		}
		if (!peersHavePeerData) return false;
		else {
			return true;
		}
	}
	
	public void setClientGameMode(int mode, String participantId) {
		byte[] data=new byte[2];
		data[0]=NetData.GameMode;
		data[1]=(byte)mode;
		sendMessage(null, data);
	}
	
	/**
	 * Clears each bot-holding peer's gameReady before the countdown message, so peersGameReady
	 * waits for a fresh confirmation.
	 */
	public void startClientLobbyCountDown() {
		byte[] data={NetData.StartLobbyCountDown};
		for (int i = 1; i < player.length; i++) {
			if (player[i].botNumber != -1) {
				player[i].gameReady=false;
				gr.sendReliableMessage(data,
						player[i].participantId);
			}
		}
	}
	
	public void playerHasPeerData(String participantId) {
		Integer p=playerHash.get(participantId);
		if (p==null) return;
		player[p].hasPeerData=true;
	}
	
	public void playerReadyInLobby(String participantId) {
		Integer p=playerHash.get(participantId);
		if (p==null) return;
		player[p].lobbyReady=true;
	}
	
	public void playerReadyInGame(String participantId) {
		Integer p=playerHash.get(participantId);
		if (p==null) return;
		player[p].gameReady=true;
	}
	
	public void playerReadyForNextGame(String participantId) {
		Integer p=playerHash.get(participantId);
		if (p==null) return;
		player[p].nextGameReady=true;
	}
	
	public void playerReadyForGameScreen(String participantId) {
		Integer p=playerHash.get(participantId);
		if (p==null) return;
		player[p].readyForGameScreen=true;
	}
	
	/**
	 * Seat 0 is included, so the local device's own ready flag counts too.
	 */
	public boolean anyPeerLobbyReady() {
		for (int i=0; i<player.length; i++) {
			if (player[i].lobbyReady) return true;
		}
		return false;
	}
	
	/**
	 * Waits for each peer with a bot to report ready. A peer still silent when the timer passes 5
	 * seconds is kicked, and the check then treats it as resolved.
	 */
	public boolean peersGameReady(double dt) {
		gameReadyTime+=dt;
		boolean gameReady=true;
		for (int i = 1; i < player.length; i++) {
			if (player[i].botNumber != -1 && !player[i].gameReady) {
				gameReady = false;
				if (gameReadyTime > 5) {
					// kickPlayer leads to peerDisconnected, which sets botNumber to -1, so later
					// calls skip this seat.
					kickPlayer(player[i]);
					gameReady = true;
				}
			}
		}
		if (gameReadyTime > 5) {
			gameReadyTime = 0;
		}
		return gameReady;
	}
	
	/**
	 * Same timeout-and-kick rule as peersGameReady, applied to nextGameReady.
	 */
	public boolean peersNextGameReady(double dt) {
		nextGameReadyTime+=dt;
		boolean nextGameReady=true;
		for (int i = 1; i < player.length; i++) {
			if (player[i].botNumber != -1 && !player[i].nextGameReady) {
				nextGameReady = false;
				if (nextGameReadyTime > 5) {
					kickPlayer(player[i]);
					nextGameReady = true;
				}
			}
		}
		if (nextGameReadyTime > 5) {
			nextGameReadyTime = 0;
		}
		return nextGameReady;
	}
	
	/**
	 * Same timeout-and-kick rule, applied to readyForGameScreen.
	 */
	public boolean peersReadyForGameScreen(double dt) {
		readyForGameScreenTime+=dt;
		boolean readyForGameScreen=true;
		for (int i = 1; i < player.length; i++) {
			if (player[i].botNumber != -1 && !player[i].readyForGameScreen) {
				readyForGameScreen = false;
				if (readyForGameScreenTime > 5) {
					kickPlayer(player[i]);
					readyForGameScreen = true;
				}
			}
		}
		if (readyForGameScreenTime > 5) {
			readyForGameScreenTime = 0;
		}
		return readyForGameScreen;
	}
	
	/**
	 * Meant to be called before a new readiness wait, so stale time from the last wait does not
	 * trigger an early kick.
	 */
	public void resetTimers() {
		gameReadyTime=0;
		nextGameReadyTime=0;
		readyForGameScreenTime=0;
	}
	
	/**
	 * Works only on a device that ran setupInitialGame. A peer that already holds a bot is left
	 * alone, so a repeat call cannot give it a second bot.
	 */
	public synchronized void addLateComer(String participantId) {
		if (initialGameSetup) {
			Integer n=playerHash.get(participantId);
			if (n==null || player[n].botNumber!=-1) return;
			
			log("adding latecomer...");
			int bot=main.getAvailableBot();
			main.setPlayerType(bot, 1);
			player[n].botNumber=bot;
			botHash.put(bot, n);
			player[n].idBytes=getStringBytes(player[n].participantId);
			assignBotColors();
			player[n].lateComer=true;
			lateComer=true;
			
			Screen screen=main.getScreen();
			if (screen instanceof LobbyScreen) {
				((LobbyScreen)screen).resetLateTimer();
			}
			else if (screen instanceof GameScreen) {
				((GameScreen)screen).resetLateTimer();
			}
		}
	}
	
	/**
	 * The host just flags itself; a client flags itself and tells the host, who records it through
	 * playerReadyInLobby.
	 */
	public void sendLobbyReady() {
		player[0].lobbyReady=true;
		if (!player[0].host) {
			byte[] data={NetData.LobbyReady};
			gr.sendReliableMessage(data, player[hostIndex].participantId);
		}
	}
	
	public void sendReadyForGameScreen() {
		byte[] data={NetData.ReadyForGameScreen};
		gr.sendReliableMessage(data, player[hostIndex].participantId);
	}
	
	/**
	 * Sent to every seated peer, whether connected or not.
	 */
	public void sendHavePeerData() {
		byte[] data={NetData.HavePeerData};
		for (int i = 1; i < player.length; i++) {
			if (player[i].participantId!=null) {
				gr.sendReliableMessage(data, player[i].participantId);
			}
		}
	}
	
	public void sendGameReady() {
		player[0].gameReady=true;
		if (!player[0].host) {
			byte[] data={NetData.GameReady};
			gr.sendReliableMessage(data, player[hostIndex].participantId);
		}
	}
	
	public void sendNextGameReady() {
		player[0].nextGameReady=true;
		if (!player[0].host) {
			byte[] data={NetData.NextGameReady};
			gr.sendReliableMessage(data, player[hostIndex].participantId);
		}
	}
	
	public void enterGameFromLobby() {
		initialLobby=false;
		byte[] data={NetData.EnterGameFromLobby};
		sendMessage(null, data);
	}
	
	public void sendClientLobbyMode(int mode, String recipientId) {
		byte[] data=new byte[2];
		data[0]=NetData.LobbyMode;
		data[1]=(byte)mode;
		sendMessage(recipientId, data);
	}
	
	public void sendClientsToLobby() {
		byte[] data={NetData.EnterLobbyFromGame};
		sendMessage(null, data);
	}
	
	public void gameOver(int winnerBotNumber) {
		byte[] data=new byte[2];
		data[0]=NetData.GameOver;
		data[1]=(byte)winnerBotNumber;
		sendMessage(null, data);
	}
	
	/**
	 * Counts failures in a row, since messageSuccess resets the count to zero. The host kicks a
	 * peer after more than 50. A client leaves after more than 50 to the host, or stops resending
	 * to another peer after more than 100.
	 */
	public void messageFailure(String participantId) {
		int p=playerHash.get(participantId);
		player[p].messageFails++;
		if (player[p].status==Player.Disconnected) {
			messageResend=false;
		}
		else {
			if (main.host) {
				if (player[p].messageFails>50) { // message failure for non main player
					log("network problems, kicking peer");
					messageResend=false;
					kickPlayer(player[p]);
				}
				else {
					messageResend=true;
				}
			}
			else { // non host device
				if (p==hostIndex && player[p].messageFails>50) { // message failure with host
					log("network problems");
					main.networkProblems=true;
					messageResend=false;
					backToStartScreen();
				}
				else if (player[p].messageFails>100) { // message failure sending message to other player
					messageResend=false;
				}
				else {
					messageResend=true;
				}
			}
		}
	}
	
	public void messageSuccess(String participantID) {
		int p=playerHash.get(participantID);
		player[p].messageFails=0;
	}
	
	public boolean allowMessageResend() {
		return messageResend;
	}
	
	/**
	 * Leaves the room before the screen change, so no more room callbacks act on this session.
	 */
	private void backToStartScreen() {
		gr.leaveRoom();
		main.setScreen(GameConstants.StartMenuFree);
	}
	
	public Player[] getPlayers() {
		return player;
	}
	
	/**
	 * Host only: picks one submitted choice at random and clears all of them for the next round.
	 * Choices 3, 3 and 7 give level 3 two chances in three. With no choices it picks from 0 to 9.
	 */
	public void determineLevel() {
		Random random=new Random();
		int[] levelChoices=new int[4];
		int n=0;
		for (int i=0; i<player.length; i++) {
			if (player[i].levelChoice!=-1) {
				levelChoices[n]=player[i].levelChoice;
				player[i].levelChoice=-1;
				log("bot "+i+" level choice: "+levelChoices[n]);
				n++;
			}
		}
		int level;
		if (n>0) {
			level=levelChoices[random.nextInt(n)];
		}
		else {
			level=random.nextInt(10);
		}
		log("map : "+level);
		main.setLevel(level);
		gameDataSet[LevelData]=true;
		main.createStateArray();
		main.getItemHandler().createItems();
		gameDataSet[ItemData]=true;
		// State and items are built for the new level just above, then sent with the level number
		// to every peer that has a bot.
		sendStateData(null);
		sendItemData(null);
		sendLevelData(null);
	}
	
	/**
	 * The host keeps its own choice in seat 0 for determineLevel; a client also sends it to the
	 * host.
	 */
	public void levelChoice(int level) {
		player[0].levelChoice=level;
		if (!main.host) {
			byte[] data={NetData.LevelChoice, (byte)level};
			gr.sendReliableMessage(data, player[hostIndex].participantId);
		}
	}
	
	public void peerLevelChoice(byte[] data, String participantId) {
		Integer p=playerHash.get(participantId);
		if (p==null || data.length<2) return;
		// The level comes from a signed byte, so values above 127 would read as negative.
		player[p].levelChoice=data[1];
	}

	/**
	 * Lets a message through only from a peer already marked Connected; unknown ids and peers that
	 * have not yet connected are refused.
	 */
	public boolean allowEarlyMessage(String participantId) {
		Integer p=playerHash.get(participantId);
		if (p!=null && player[p].status==Player.Connected) {
			return true;
		}
		return false;
	}
	
	/**
	 * One seat's data. The constructor sets every id-like field to -1 or null, and the code above
	 * relies on those values to mean "not set".
	 */
	public class Player {
		public String participantId;
		public byte[] idBytes;
		public int hostRoll, status, wins, matchWins, totalWins, totalLosses, hostRank, connectionType, levelChoice, startTile, apiLevel, playerType;
		public float[] botColor;
		public boolean host, hasPeerData, gameReady, nextGameReady, readyForGameScreen, lobbyReady, lateComer, sentHostRoll;
		public long pingTime;
		public double latency;
		public int pingCount, messageFails, needHostTries;
		public int botNumber;
		public boolean pingReplied;
		
		public static final int Disconnected=1, Connected=0;
		
		public Player() {
			participantId=null;
			idBytes=null;
			botColor=null;
			hostRoll=-1;
			// -1 is neither Connected nor Disconnected, so a new seat is skipped by sendGameData
			// and by the peer-count decrement until a connect event arrives.
			status=-1;
			botNumber=-1;
			hostRank=-1;
			connectionType=-1;
			apiLevel=-1;
			levelChoice=-1;
			startTile=-1;
			playerType=-1;
			pingReplied=true;
		}
	}
}
