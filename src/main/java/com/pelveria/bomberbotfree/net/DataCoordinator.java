/*
 * Decodes and encodes the game's real-time network messages. Each incoming message's first byte
 * picks a handler. The handler checks the length, reads fields at fixed offsets through
 * ByteFactory and passes them to the game session, battle data, physics or the current screen.
 * Each send method builds a fixed-size array in the layout its handler reads, and most route
 * through sendGameData, which drops output while test is set. Positions travel as fractions of the
 * map extent, so setupScreenVariables must run first. Remote actions are time-shifted by
 * per-player latency that latencyCheck and handlePingResponse measure with pings.
 */
package com.pelveria.bomberbotfree.net;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.BattleData;
import com.pelveria.bomberbotfree.game.Physics;
import com.pelveria.bomberbotfree.screens.GameScreen;
import com.pelveria.bomberbotfree.screens.LobbyScreen;
import com.pelveria.bomberbotfree.screens.Screen;
import com.pelveria.bomberbotfree.util.ByteFactory;
import com.pelveria.bomberbotfree.util.Logger;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

/**
 * Holds the session, battle data, physics and player table through setters, so those must be set
 * before messages that use them arrive.
 */
public class DataCoordinator {

    private Main main;
    private GameSession gs;
    private GameRoom gr;
    public boolean test;// when true, game data is not sent out
    /**
     * Half of main's block size, set in setupScreenVariables.
     */
    private float blockW;

    private double width, height;
    //map origin and extent, for converting positions to and from fractions of the map
    private float[][] mapXY = new float[2][2];

    private int posCounter = 1;//make sure this is greater than the zero default so first rcv is updated
    /**
     * Highest position counter accepted so far for each of the four player slots. A packet whose
     * counter is not above this is treated as stale.
     */
    private int[] latestPosCount = new int[4];

    /**
     * Reused 16-byte position message: type at 0, counter int at 1, player at 5, tile x at 6, tile
     * y at 7, x fraction float at 8, y fraction float at 12.
     */
    private byte[] botPosData = new byte[16];

    /**
     * Next token handed out by nextBombToken, starting at 1.
     */
    private int bombToken = 1;

    /**
     * Starting at 3 makes the first latencyCheck compute (int)3 % 3 + 1 = 1, so player 1 is pinged
     * first.
     */
    private double latencyTime = 3;
    /**
     * -1 never matches a computed slot (1 to 3), so the first latencyCheck call always acts.
     */
    private int lastIndex = -1;
    private GameSession.Player[] player;
    /**
     * Slots into the player array. hostIndex chooses whose participant id and latency are used for
     * host-routed messages.
     */
    private int playerIndex, hostIndex;

    private BattleData bd;
    private boolean[] remotePlayers;
    private Physics physics;

    public DataCoordinator(Main main, GameRoom gr) {

        this.main = main;
        this.gr = gr;

    }

    public void setBattleData(BattleData bd) {

        this.bd = bd;

    }

    /**
     * Restores the sequence and token counters to their starting values. Zeroing latestPosCount
     * lets peers' new counters, which start at 1, be accepted again.
     */
    public void resetVariables() {

        posCounter = 1;//make sure this is greater than the zero start so first rcv message is valid
        latestPosCount = new int[4];
        bombToken = 1;

    }

    public void setGameSession(GameSession gs) {
        this.gs = gs;
    }

    public void setPhysics(Physics physics) {

        this.physics = physics;

    }

    private void log(String message) {

        Logger.getLog().log("DataCoordinator", message);

    }

    /**
     * Any message type can arrive while any screen is showing, so screen-specific handlers check
     * the current screen and drop the message otherwise.
     */
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {

        byte[] b = rtm.getMessageData();
        String sender = rtm.getSenderParticipantId();

        // An empty payload has no type byte and is dropped. Type bytes not matched below fall
        // through and are ignored.
        if (b.length > 0) {
            switch (b[0]) {
                case NetData.BombPlacement:
                    handleBombPlacement(b, sender);
                    break;
                case NetData.Explosion:
                    handleExplosion(b);
                    break;
                case NetData.PunchBomb:
                    handlePunchBombData(b, sender);
                    break;
                case NetData.PunchingData:
                    handlePunching(b);
                    break;
                case NetData.KickBomb:
                    handleKickBombData(b, sender);
                    break;
                case NetData.Position:
                    handlePositionData(b);
                    break;
                case NetData.BotState:
                    handleBotState(b);
                    break;
                case NetData.HostRoll:

                    // Every host roll is recorded. Only the host answers, telling the sender who
                    // the host is.
                    gs.addHostRoll(sender, b);

                    if (main.host)
                        replyHostDecided(sender);

                    break;
                case NetData.NeedHostRoll:
                    gs.sendHostRoll(sender);
                    break;
                case NetData.CheckPeerData:

                    // Replies only once the session reports having peer data for the argument 0;
                    // otherwise the check gets no answer.
                    if (gs.havePeerData(0)) {

                        gs.sendHavePeerData();

                    }
                    break;
                case NetData.ReadyForGameScreen:

                    gs.playerReadyForGameScreen(sender);

                    break;
                case NetData.PlayerData:
                    parsePlayerData(b, sender);
                    break;
                case NetData.LobbyReady:
                    gs.playerReadyInLobby(sender);
                    break;
                case NetData.GameOver:
                    gameOver(b);
                    break;
                case NetData.GameReady:
                    gs.playerReadyInGame(sender);
                    break;
                case NetData.Host:
                    gs.setHost(sender);
                    break;
                case NetData.LevelData:
                    parseLevelData(b);
                    break;
                case NetData.StateData:
                    parseStateData(b);
                    break;
                case NetData.FullBotTileData:
                    gs.parseFullBotTileData(b);
                    break;
                case NetData.LevelChoice:
                    gs.peerLevelChoice(b, sender);
                    break;
                case NetData.NextGameReady:
                    gs.playerReadyForNextGame(sender);
                    break;
                case NetData.StartLobbyCountDown:
                    startLobbyCountDown();
                    break;
                case NetData.EnterGameFromLobby:
                    enterGameFromLobby();
                    break;
                case NetData.EnterLobbyFromGame:
                    enterLobbyFromGame();
                    break;
                case NetData.GameMode:
                    setGameScreenMode(b);
                    break;
                case NetData.LobbyMode:
                    setLobbyMode(b);
                    break;
                case NetData.HavePeerData:

                    gs.playerHasPeerData(sender);

                    break;
                case NetData.TriggerC4:

                    handleTriggerC4(b);

                    break;
                case NetData.UndoPlaceBomb:

                    handleUndoPlaceBomb(b);

                    break;
                case NetData.ApplyItem:

                    handleApplyItemToBot(b);

                    break;
                case NetData.KickingData:

                    handleKicking(b);

                    break;
                case NetData.BombStop:

                    handleBombStop(b);

                    break;
                case NetData.Ping:

                    handlePing(sender);

                    break;

                case NetData.PingResponse:

                    handlePingResponse(sender);

                    break;
                case NetData.ItemData:
                    parseItemData(b);
                    break;
                case NetData.KickPlayer:
                    gs.handleKickPlayer(b);
                    break;
                case NetData.SuddenDeathBomb:
                    handleSuddenDeathBomb(b);
                    break;
                case NetData.SpectateTimer:
                    setGameTimer(b);
                    break;
                case NetData.LeaveGame:
                    log("peer sent left game");
                    gs.peerDisconnected(sender);
                    break;
                case NetData.OtherSpectator:
                    handleOtherSpectator(b);
                    break;


            }
        }

    }

    private void handleOtherSpectator(byte[] b) {

        // Needs the type byte plus one value byte, which goes to the lobby only if the lobby is
        // showing.
        if (b.length < 2)
            return;

        log("handle other spectator");

        Screen screen = main.getScreen();
        if(screen instanceof LobbyScreen) {
            ((LobbyScreen)screen).otherSpectator(b[1]);
        }

    }

    private void setGameTimer(byte[] b) {

        // Type byte plus a 4-byte float at offset 1 holding the timer to spectate with.
        if (b.length < 5)
            return;

        float timer = ByteFactory.getFloat(b, 1);
        main.spectateGameTimer = timer;
        main.spectate = true;

    }


    /**
     * The initialLobby flag is cleared even when the lobby screen is not current.
     */
    private void enterGameFromLobby() {

        //tell the gs that it is no longer the initial lobby
        gs.initialLobby = false;

        Screen screen = main.getScreen();

        if (screen instanceof LobbyScreen) {
            ((LobbyScreen) screen).startGame();
        }

    }

    private void enterLobbyFromGame() {

        Screen screen = main.getScreen();
        if (screen instanceof GameScreen) {

            ((GameScreen) screen).backToLobby();

        }

    }

    private void startLobbyCountDown() {

        Screen screen = main.getScreen();

        if (screen instanceof LobbyScreen) {
            ((LobbyScreen) screen).startCountDown();
        }

    }

    private void setLobbyMode(byte[] b) {

        if (b.length < 2)
            return;

        Screen screen = main.getScreen();

        if (screen instanceof LobbyScreen) {
            ((LobbyScreen) screen).setMode(b[1]);
        }

    }

    private void setGameScreenMode(byte[] b) {

        if (b.length < 2)
            return;

        Screen screen = main.getScreen();

        if (screen instanceof GameScreen) {
            ((GameScreen) screen).setMode(b[1]);
        }

    }

    /**
     * Sent reliably and directly through the room, not through sendGameData, so the test flag does
     * not suppress it.
     */
    private void replyHostDecided(String sender) {

        byte[] buf = new byte[1];
        buf[0] = NetData.Host;

        gr.sendReliableMessage(buf, sender);

        //register the sender as a late comer
        gs.addLateComer(sender);

    }

    private void gameOver(byte[] b) {

        if (b.length < 2)
            return;

        // This byte is passed straight to the stats call.
        byte starnetPlayerNumber = b[1];

        Screen screen = main.getScreen();

        if (screen instanceof GameScreen) {

            ((GameScreen) screen).stats(starnetPlayerNumber);

            ((GameScreen) screen).setMode(4);

        }

    }

    private void parsePlayerData(byte[] b, String sender) {

        // The dispatcher guarantees at least one byte, so sdata is at least an empty array.
        byte[] sdata = new byte[b.length - 1];

        System.arraycopy(b, 1, sdata, 0, sdata.length);

        gs.handlePlayerInfo(sdata);

    }

    private void parseStateData(byte[] b) {

        byte[] b2 = main.getStateArray();

        // Messages shorter than main's state array are dropped without marking state data as
        // received. Longer ones are cut to the array's length.
        if (b.length - 1 < b2.length)
            return;

        //skip the message type byte
        System.arraycopy(b, 1, b2, 0, b2.length);

        //set up physics interaction with statearray
        main.getPhysics().initGame();

        // Flags which pieces of game setup data have arrived, indexed by GameSession constants.
        gs.gameDataSet[GameSession.StateData] = true;

        log("received state array data");

    }

    private void parseItemData(byte[] m) {

        // Everything after the type byte is the item payload, with no minimum length checked here.
        byte[] b2 = new byte[m.length - 1];

        System.arraycopy(m, 1, b2, 0, b2.length);

        main.getItemHandler().createItems(b2);

        gs.gameDataSet[GameSession.ItemData] = true;

        log("received item data");

    }

    private void parseLevelData(byte[] b) {

        if (b.length < 2)
            return;

        byte level = b[1];

        // The level is a single byte at offset 1.
        main.setLevel(level);

        gs.gameDataSet[GameSession.LevelData] = true;

        log("received level data");

    }

    //copies the block size and map bounds it needs from main
    public void setupScreenVariables() {

        // Half of main's block size.
        blockW = main.getBlockSize() / 2.0f;

        float[] x = main.getXArray();
        // The x origin is column 0 and the extent runs to column 12. For example, x[0]=40 and
        // x[12]=640 give {40, 600}.
        mapXY[0][0] = x[0];
        mapXY[0][1] = x[12] - x[0];

        float[] y = main.getYArray();
        // The y origin is row 0 and the extent runs to row 10, the same way as x.
        mapXY[1][0] = y[0];
        mapXY[1][1] = y[10] - y[0];

    }

    public void setRemotePlayers(boolean[] b) {

        remotePlayers = b;

    }

    public void setPlayerNumber(int num) {
        playerIndex = num;
    }

    public void setPlayers(GameSession.Player[] player) {
        this.player = player;
    }

    public void setHostIndex(int num) {
        hostIndex = num;
    }

    /**
     * Three bytes: type, bot index (low 8 bits) and the in-location flag at offset 2.
     */
    public void sendBotState(int botIndex, boolean inLocation) {

        byte[] buf = new byte[3];

        buf[0] = NetData.BotState;
        buf[1] = (byte) botIndex;
        ByteFactory.putBoolean(buf, 2, inLocation);

        sendGameData(null, buf);

    }

    private void handleBotState(byte[] b) {

        if (b.length < 3)
            return;

        // Offset 1 is the bot index and offset 2 is the flag, matching sendBotState.
        boolean inLocation = ByteFactory.getBoolean(b, 2);
        byte botIndex = b[1];

        main.setBotState(b[1], inLocation);

        log("got bot state " + inLocation);

        //reset the bot's head frame when it is no longer in location
        if (!inLocation) {

            int headFrame = gs.botHash.get((int) botIndex);

            log("setting bot frame");

            main.getBotDraw().setBotHeadFrame(headFrame, 1);

        }

    }

    /**
     * Same three-byte layout as sendBotState, with the punching flag at offset 2.
     */
    public void sendPunching(int botIndex, boolean punching) {

        byte[] buf = new byte[3];

        buf[0] = NetData.PunchingData;
        buf[1] = (byte) botIndex;
        ByteFactory.putBoolean(buf, 2, punching);

        sendGameData(null, buf);

    }

    private void handlePunching(byte[] b) {

        if (b.length < 3)
            return;

        byte botIndex = b[1];
        boolean punching = ByteFactory.getBoolean(b, 2);

        bd.setPunching(botIndex, punching);

    }

    /**
     * Same three-byte layout, with the kicking flag at offset 2.
     */
    public void sendKicking(int botIndex, boolean kicking) {

        byte[] buf = new byte[3];

        buf[0] = NetData.KickingData;
        buf[1] = (byte) botIndex;
        ByteFactory.putBoolean(buf, 2, kicking);

        sendGameData(null, buf);

    }

    private void handleKicking(byte[] b) {

        if (b.length < 3)
            return;

        byte botIndex = b[1];
        boolean kicking = ByteFactory.getBoolean(b, 2);

        bd.setKicking(botIndex, kicking);

    }

    /**
     * Sent unreliably to the other players, so packets may be lost or reordered. The rising
     * counter lets receivers drop older ones.
     */
    public void sendBotPosition(int ptnum, int tileX, int tileY, double x, double y) {

        botPosData[0] = NetData.Position;

        // Post-increment: the first message carries 1, which beats the zero each receiver starts
        // with.
        ByteFactory.putInt(botPosData, 1, posCounter++);
        botPosData[5] = (byte) ptnum;
        botPosData[6] = (byte) tileX;
        botPosData[7] = (byte) tileY;

        // Coordinates go out as fractions of the map so devices with different screen sizes agree.
        // With origin 40 and extent 600, x=340 is sent as 0.5.
        ByteFactory.putFloat(botPosData, 8, getAdjustedX(x));
        ByteFactory.putFloat(botPosData, 12, getAdjustedY(y));

        gr.sendUnreliableMessageToOthers(botPosData);

    }

    private void handlePositionData(byte[] b) {

        // Exactly the 16 bytes the sender writes are required.
        if (b.length < 16)
            return;

        int counter = ByteFactory.getInt(b, 1);
        byte ptnum = b[5];

        // Only slots 0 to 3 fit latestPosCount; any other player byte is dropped.
        if (ptnum < 0 || ptnum >= latestPosCount.length)
            return;

        // Strictly greater: a duplicate counter or an older one is ignored, so a late packet
        // cannot move a bot backwards.
        if (counter > latestPosCount[ptnum]) {

            latestPosCount[ptnum] = counter;

            byte tx = b[6];
            byte ty = b[7];

            // Inverse of getAdjustedX using this device's map bounds. A fraction of 0.5 with
            // origin 20 and extent 300 becomes 170.
            float x = mapXY[0][0] + mapXY[0][1] * ByteFactory.getFloat(b, 8);

            float y = mapXY[1][0] + mapXY[1][1] * ByteFactory.getFloat(b, 12);

            bd.setBotXY(ptnum, x, y, tx, ty);

        }

    }

    /**
     * Maps x to a fraction of the map width: 0 at column 0 and 1 at column 12. Requires
     * setupScreenVariables to have run, otherwise the extent is 0.
     */
    private float getAdjustedX(double x) {

        return (float) ((x - mapXY[0][0]) / mapXY[0][1]);

    }

    /**
     * Maps y to a fraction of the map height: 0 at row 0 and 1 at row 10.
     */
    private float getAdjustedY(double y) {

        return (float) ((y - mapXY[1][0]) / mapXY[1][1]);

    }

    /**
     * Five bytes: tile x at 1, item type at 2 and tile y as a short at 3.
     */
    public void sendSuddenDeathBomb(int tileX, int tileY, int itemType) {

        byte[] buf = new byte[5];

        buf[0] = NetData.SuddenDeathBomb;
        buf[1] = (byte) tileX;
        buf[2] = (byte) itemType;

        ByteFactory.putShort(buf, 3, (short) tileY);

        sendGameData(null, buf);

    }

    private void handleSuddenDeathBomb(byte[] b) {

        if (b.length < 5)
            return;

        byte tileX = b[1];
        byte itemType = b[2];

        short tileY = ByteFactory.getShort(b, 3);

        // The first sudden-death bomb received switches physics into sudden death.
        if (!physics.suddenDeath)
            physics.suddenDeath = true;

        // Offset by the host's latency, whoever relayed it.
        physics.setSuddenDeathBomb(tileX, tileY, itemType, player[hostIndex].latency);

    }

    /**
     * Returns the current token, then increments it, so tokens run 1, 2, 3 until resetVariables.
     */
    public int nextBombToken() {

        return bombToken++;

    }

    /**
     * Twelve bytes: bomb number 1, power 2, tile x short 3, tile y 5, placement time 6, bomb type
     * 7, token int 8. Byte casts keep only the low 8 bits, which receivers read back as signed
     * bytes.
     */
    public void sendBombPlacement(int bombNumber, int bombPower, int tileX, int tileY,
                                  int timeOfPlacement, int bombType, int token) {

        byte[] buf = new byte[12];

        buf[0] = NetData.BombPlacement;
        buf[1] = (byte) bombNumber;
        buf[2] = (byte) bombPower;

        ByteFactory.putShort(buf, 3, (short) tileX);

        buf[5] = (byte) tileY;
        buf[6] = (byte) timeOfPlacement;
        buf[7] = (byte) bombType;

        ByteFactory.putInt(buf, 8, token);

        sendGameData(null, buf);

    }

    private void handleBombPlacement(byte[] b, String sender) {

        if (b.length < 12)
            return;

        byte bombNumber = b[1];
        byte bombPower = b[2];

        short tileX = ByteFactory.getShort(b, 3);

        byte tileY = b[5];
        byte timeOfPlacement = b[6];
        byte bombType = b[7];

        int token = ByteFactory.getInt(b, 8);

        //get the hash table number for sender and use that to get latency, already one way

        int index = gs.playerHash.get(sender);
        // Latency is looked up by the sender's participant id, not by the bomb's owner.
        double timeOffset = player[index].latency;

        bd.placeBomb(bombNumber, bombPower, tileX,
                tileY, timeOfPlacement, bombType, token, timeOffset);

    }

    /**
     * Eleven bytes: bomb 1, direction 2, tile x 3, tile y 4, time short 5, token int 7.
     */
    public void sendPunchBombData(int bombNumber, int shortTime, int direction, int tileX, int tileY, int token) {

        byte[] buf = new byte[11];

        buf[0] = NetData.PunchBomb;
        buf[1] = (byte) bombNumber;
        buf[2] = (byte) direction;
        buf[3] = (byte) tileX;
        buf[4] = (byte) tileY;

        ByteFactory.putShort(buf, 5, (short) shortTime);

        ByteFactory.putInt(buf, 7, token);

        // The host sends with no participant id; any other player sends only to the host.
        if (main.host) {
            sendGameData(null, buf);
        } else {
            sendGameData(player[hostIndex].participantId, buf);
        }

    }

    private void handlePunchBombData(byte[] b, String sender) {

        if (b.length < 11)
            return;

        byte bombNumber = b[1];
        byte direction = b[2];
        byte tileX = b[3];
        byte tileY = b[4];
        short shortTime = ByteFactory.getShort(b, 5);
        int token = ByteFactory.getInt(b, 7);

        int index = gs.playerHash.get(sender);

        double timeOffset;

        // A non-host gets punches from the host. For the host's own bot, one leg of latency
        // applies. For other bots the sender's latency is doubled, matching the two legs implied
        // by non-hosts sending only to the host. For example, 0.05 s becomes 0.1 s.
        if (!main.host) {

            if (player[hostIndex].botNumber == bombNumber) {

                //the host's own bot
                timeOffset = player[index].latency;

            } else {

                timeOffset = player[index].latency * 2;
            }

        } else {
            //you are the host so it's just the time to receive the command
            timeOffset = player[index].latency;
        }

        bd.setPunchBombData(bombNumber, direction, tileX, tileY, shortTime, token, timeOffset);

    }

    /**
     * Same layout and host routing as sendPunchBombData.
     */
    public void sendKickBombData(int bombNumber, int shortTime, int direction, int tileX, int tileY, int token) {

        byte[] buf = new byte[11];

        buf[0] = NetData.KickBomb;
        buf[1] = (byte) bombNumber;
        buf[2] = (byte) direction;
        buf[3] = (byte) tileX;
        buf[4] = (byte) tileY;

        ByteFactory.putShort(buf, 5, (short) shortTime);

        ByteFactory.putInt(buf, 7, token);

        if (main.host) {
            sendGameData(null, buf);
        } else {
            sendGameData(player[hostIndex].participantId, buf);
        }

    }

    private void handleKickBombData(byte[] b, String sender) {

        if (b.length < 11)
            return;

        // Fields are read out of order, but the offsets match sendKickBombData.
        byte bombNumber = b[1];
        byte tileX = b[3];
        byte tileY = b[4];
        byte direction = b[2];
        short shortTime = ByteFactory.getShort(b, 5);
        int token = ByteFactory.getInt(b, 7);

        int index = gs.playerHash.get(sender);

        double timeOffset;

        // Same latency rule as handlePunchBombData: doubled on a non-host unless the bomb is the
        // host's bot.
        if (!main.host) {

            if (player[hostIndex].botNumber == bombNumber) {

                //the host's own bot
                timeOffset = player[index].latency;

            } else {

                timeOffset = player[index].latency * 2;
            }

        } else {
            //you are the host so it's just the time to receive the command
            timeOffset = player[index].latency;
        }

        bd.setKickBombData(bombNumber, direction, tileX, tileY, shortTime, token, timeOffset);

    }

    /**
     * Nine bytes: bomb 1, direction 2, index short 3, timer int 5. The timer keeps its full int
     * range, unlike the C4 timer.
     */
    public void sendExplosion(int bombNumber, int direction, int timer, int index) {

        byte[] buf = new byte[9];

        buf[0] = NetData.Explosion;
        buf[1] = (byte) bombNumber;
        buf[2] = (byte) direction;

        ByteFactory.putShort(buf, 3, (short) index);

        ByteFactory.putInt(buf, 5, timer);

        sendGameData(null, buf);

    }

    private void handleExplosion(byte[] b) {

        if (b.length < 9)
            return;

        byte bombNumber = b[1];
        byte direction = b[2];
        short index = ByteFactory.getShort(b, 3);
        int timer = ByteFactory.getInt(b, 5);

        bd.handleExplosion(bombNumber, direction, index, timer);

    }

    /**
     * Nine bytes: owner 1, index 2, timer cut to a short at 3, token int 5.
     */
    public void sendTriggerC4(int timer, int owner, int index, int token) {

        byte[] buf = new byte[9];

        buf[0] = NetData.TriggerC4;
        buf[1] = (byte) owner;
        buf[2] = (byte) index;

        ByteFactory.putShort(buf, 3, (short) timer);

        ByteFactory.putInt(buf, 5, token);

        sendGameData(null, buf);


    }

    private void handleTriggerC4(byte[] b) {

        if (b.length < 9)
            return;

        // The bytes are read back in the order sendTriggerC4 writes them. They are handed to
        // triggerC4 with the timer first.
        byte owner = b[1];
        byte index = b[2];

        short timer = ByteFactory.getShort(b, 3);
        int token = ByteFactory.getInt(b, 5);

        bd.triggerC4(timer, owner, index, token);

    }

    /**
     * Seven bytes: owner 1, index 2, timer int 3.
     */
    public void sendUndoPlaceBomb(int owner, int index, int timer) {

        byte[] buf = new byte[7];

        buf[0] = NetData.UndoPlaceBomb;
        buf[1] = (byte) owner;
        buf[2] = (byte) index;

        ByteFactory.putInt(buf, 3, timer);

        sendGameData(null, buf);

    }

    private void handleUndoPlaceBomb(byte[] b) {

        if (b.length < 7)
            return;

        byte owner = b[1];
        byte index = b[2];

        int timer = ByteFactory.getInt(b, 3);

        bd.undoPlaceBomb(owner, index, timer);

    }

    /**
     * Nine bytes: owner 1, tile x 2, tile y short 3, token int 5.
     */
    public void sendBombStop(int owner, int tileX, int tileY, int token) {

        byte[] buf = new byte[9];

        buf[0] = NetData.BombStop;
        buf[1] = (byte) owner;
        buf[2] = (byte) tileX;

        ByteFactory.putShort(buf, 3, (short) tileY);

        ByteFactory.putInt(buf, 5, token);

        sendGameData(null, buf);

    }

    private void handleBombStop(byte[] b) {

        if (b.length < 9)
            return;

        byte owner = b[1];
        byte tileX = b[2];

        short tileY = ByteFactory.getShort(b, 3);
        int token = ByteFactory.getInt(b, 5);

        bd.bombStop(owner, tileX, tileY, token);

    }

    /**
     * Routed like punch and kick data: sent with no participant id when hosting, otherwise only to
     * the host.
     */
    public void sendApplyItemToBot(int botNumber, int itemNumber) {

        byte[] buf = new byte[3];

        buf[0] = NetData.ApplyItem;
        buf[1] = (byte) botNumber;
        buf[2] = (byte) itemNumber;

        if (main.host)
            sendGameData(null, buf);
        else
            sendGameData(player[hostIndex].participantId, buf);

    }

    /**
     * Every send here goes through this method except positions and the host reply, which use the
     * room directly.
     */
    private void sendGameData(String participantId, byte[] buf) {

        if (!test) {
            gs.sendGameData(participantId, buf);
        }

    }

    private void handleApplyItemToBot(byte[] b) {

        if (b.length < 3)
            return;

        byte botNumber = b[1];
        byte itemIndex = b[2];

        // The item index comes straight from the message byte.
        physics.applyItem(botNumber, itemIndex);

    }

    //pings players 1 to 3 in turn, one per second, when the last ping was answered
    public void latencyCheck(double deltaSec) {

        // Accumulates elapsed seconds, so the slot below changes once per whole second.
        latencyTime += deltaSec;

        // The int cast happens before %. For example, 4.7 gives 4 % 3 + 1 = 2, so slots cycle 1,
        // 2, 3 and slot 0 is never pinged.
        int newIndex = (int) latencyTime % 3 + 1;

        // Only the first call in each new second acts; later calls in the same second do nothing.
        if (newIndex != lastIndex) {

            lastIndex = newIndex;

            // Skips a slot whose hostRoll is -1 or whose last ping is unanswered, so at most one
            // ping per player is outstanding.
            if (player[newIndex].hostRoll != -1 && player[newIndex].pingReplied) {

                player[newIndex].pingReplied = false;

                byte[] b = new byte[1];
                b[0] = NetData.Ping;
                sendGameData(player[newIndex].participantId, b);

                // Stamped right after sending; handlePingResponse measures the round trip from
                // this time.
                player[newIndex].pingTime = System.nanoTime();

            }

        }

    }

    private void handlePing(String sender) {

        // Answered at once to the sender only, so the sender's measured round trip is mostly
        // network time.
        byte[] b = new byte[1];
        b[0] = NetData.PingResponse;
        sendGameData(sender, b);

    }

    private void handlePingResponse(String sender) {

        int index = gs.playerHash.get(sender);

        // Round trip in nanoseconds since this player's last ping.
        double newtime = System.nanoTime() - player[index].pingTime;
        double nsec = newtime / 1e9;//convert nanosec to sec
        nsec = nsec / 2;//divide by two to get time in one direction

        //truncate time so it isn't too big
        if (nsec > .4)
            nsec = .4;

        // Running mean over all replies so far. For example, pingCount 2, latency 0.1 and a
        // one-way time of 0.15 give (0.15 + 2*0.1) / 3 ≈ 0.117.
        double newLatency = (nsec + player[index].pingCount * player[index].latency) / (player[index].pingCount + 1);

        //truncate this latency if necessary
        if (newLatency > .4)
            newLatency = .4;

        player[index].pingCount++;

        player[index].latency = newLatency;

        // Marks the ping answered so latencyCheck can ping this player again.
        player[index].pingReplied = true;

    }

}
