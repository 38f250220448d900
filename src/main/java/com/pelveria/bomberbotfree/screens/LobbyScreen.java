/*
 * Runs the multiplayer lobby screen, which draws four player slots (bot heads, match and total win
 * counts with belt and trophy icons), the buttons, one line of info text and a mini-map preview of
 * the chosen level. Each draw call first advances a state machine held in loopMode, whose phases
 * are waiting for peer data, choosing a host, voting on a map, waiting for ready, counting down,
 * and the late-join modes. Those phases call GameSession to exchange network messages and finally
 * switch to the game screen. Touch and key input go through invertButton or highlightButton for
 * visual feedback and through triggerButtonAction for effects. initScreen must run before draw or
 * input, because it builds every array they use. setText and newPlayer only raise flags, and the
 * actual text rebuild happens later inside draw.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.graphics.BotDraw;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.map.BaseMap;
import com.pelveria.bomberbotfree.map.LevelLoader;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.TextSpriteHolder;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.net.GameRoom;
import com.pelveria.bomberbotfree.net.GameSession;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.StringUtil;

import javax.microedition.khronos.opengles.GL10;

public class LobbyScreen implements Screen
{
	private static final String TAG = "Lobby Screen";
	
	private Main main;
	private GameRoom gr;
	private GameSession gs;
	private BaseMap map;
	private SoundSystem ss;
	/**
	 * Copied from the session at construction and fixed for this screen's life; it picks which
	 * loop update runs.
	 */
	private boolean initialLobby;
	private BoxDraw[] playerBox, box;
	private float botHeadH;
	private Renderable[] belt, trophy;
	private TextTexture[][] playerText;
	private TextTexture[] buttons, text;
	/**
	 * textUpdate and textUpdated hand work to the draw pass. lobbyReady and voted keep the Ready
	 * and Vote buttons shown as pressed. mapLoaded and allowMap together gate mini-map drawing.
	 */
	private boolean textUpdate = false, lobbyReady, voted, mapLoaded, allowMap,
			setupNextGame, quickSet,
			sentDataReady, lateTimerTriggered, lateSentData,
			checkMusic = true, otherSpectator, undidBot, textUpdated;
	private int otherSpectatorBot;
	private String tempText;
	private float width, height, pointerX, pointerY, boxThickness = .01f;
	/**
	 * Index of the button under the last ACTION_DOWN; up and move events test only this button.
	 */
	private int lastButtonHit = 0;
	private float[][] buttonHitBox;
	/**
	 * Public so network code can switch phases through setMode; Late and LateToGame are only acted
	 * on by initLobbyLoop.
	 */
	public static final int WaitForPeerData = 0, DecideHost = 1, DecideMap = 2,
			WaitForReady = 3, CountDown = 4, Late = 5, LateToGame = 6;
	
	/**
	 * Button indices into buttons and box share values with the key codes handled in keyAction;
	 * only indices 0 to 4 have buttons.
	 */
	private static final int Ready = 0, Leave = 1, Left = 2, Right = 3, Vote = 4,
			Punch = 5, Kick = 6, Detonate = 7,
			Up = 0, Down = 1, Back = 2, Forward = 3, Bomb = 4;
	
	/**
	 * All timers are in seconds and are reduced by the capped frame time from draw.
	 */
	private double waitTime, gameCountDown = 5, mapCountDown = 15,
			decideHostTimeout = 20;
	/**
	 * quickCount is the opponent count requested for a quick game; waitForPeerData lowers it
	 * toward 1.
	 */
	private int loopMode = WaitForPeerData, miniLevel, quickCount = 3;
	private boolean paused;
	private double lateTimeout = 20, lateTimer = -1;
	private boolean newQuick;
	private Thread lobbyThread;
	/**
	 * Fade rate in volume units per second used by checkMusic.
	 */
	private float volumeChange = 1f;
	
	public LobbyScreen(Main main)
	{
		this.main = main;
		ss = this.main.getSoundSystem();
		gr = main.getGameRoom();
		gs = gr.getGameSession();
		initialLobby = gs.initialLobby;
		// A lobby reached after a finished game skips the peer-data and host phases and opens
		// straight at map voting.
		if (!initialLobby)
		{
			loopMode = DecideMap;
		}
		width = App.screenWidth();
		height = App.screenHeight();
	}
	
	@Override
	public void pause()
	{
		paused = true;
		// Pausing the app abandons the room instead of holding the player's place.
		leaveLobby();
	}
	
	@Override
	public void resume()
	{
		paused = false;
	}
	
	@Override
	public void onBackPressed()
	{
		leaveLobby();
	}

	@Override
	public void onHomePressed()
	{
		
	}
	
	private void killThread(Thread thread)
	{
		if (thread != null)
		{
			thread.interrupt();
		}
	}
	
	private void leaveLobby()
	{
		log("leaving lobby");
		saveMiniMap();
		main.getGameRoom().leaveRoom();
		main.setScreen(GameConstants.StartMenuFree);
	}
	
	private void saveMiniMap()
	{
		main.getSaveData().saveData("lastMiniMap", miniLevel);
	}

	@Override
	public void handleTouchEvent(MotionEvent event)
	{
		pointerX = event.getX();
		pointerY = event.getY();
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:

			// The first hit box containing the pointer wins. If no box is hit, lastButtonHit keeps
			// its old index.
			for (int i = 0; i < buttonHitBox.length; ++i)
			{
				if (HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY))
				{
					lastButtonHit = i;
					invertButton(i);
					break;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			
			// The action fires only if the finger is released inside the same button and it is
			// still inverted; a drag out already cleared the inversion in ACTION_MOVE.
			if (HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY))
			{
				if (buttons[lastButtonHit].isInverted())
				{
					triggerButtonAction(lastButtonHit);
					// For Ready and Vote, the flag just set by triggerButtonAction turns this
					// toggle into a no-op, so those buttons stay drawn as pressed.
					invertButton(lastButtonHit);
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			if (!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY))
			{
				//button was dragged out so undo invert
				if (buttons[lastButtonHit].isInverted())
				{
					invertButton(lastButtonHit);
				}
			}
			break;
		}
	}
	
	private void invertButton(int id)
	{
		// Hidden buttons never react. Ready and Vote can no longer be toggled once confirmed,
		// which keeps them filled as confirmation.
		if (buttons[id].getVisibility())
		{
			if (id == Ready)
			{
				if (!lobbyReady)
				{
					buttons[id].setInverted(!buttons[id].isInverted());
					box[id].setFilled(!box[id].isFilled());
				}
			}
			else if (id == Vote)
			{
				if (!voted)
				{
					buttons[id].setInverted(!buttons[id].isInverted());
					box[id].setFilled(!box[id].isFilled());
				}
			}
			else
			{
				buttons[id].setInverted(!buttons[id].isInverted());
				box[id].setFilled(!box[id].isFilled());
			}
		}
	}
	
	private void triggerButtonAction(int id)
	{
		switch (id)
		{
		case Ready:
			
			// Sends the ready message at most once, and only while the button is inverted, as both
			// touch and key selection leave it.
			if (buttons[id].isInverted())
			{
				if (!lobbyReady)
				{
					lobbyReady = true;
					gs.sendLobbyReady();
				}
			}
			break;
		case Leave:
			
			leaveLobby();
			break;
		case Left:
			
			// Browsing maps is locked once this player has voted or voting has ended.
			if (!voted)
			{
				changeMiniMap(-1);
			}
			break;
		case Right:
			
			if (!voted)
			{
				changeMiniMap(1);
			}
			break;
		case Vote:
			
			if (!voted)
			{
				voted = true;
				gs.levelChoice(miniLevel);
			}
			break;
		}
	}
	
	private void update(double elapsed)
	{
		if (initialLobby)
		{
			initLobbyLoop(elapsed);
		}
		else
		{
			nextGameLoop(elapsed);
		}
	}
	
	public void setMode(int mode)
	{
		log("lobby mode set to " + mode);
		loopMode = mode;
	}
	
	private void nextGameLoop(double elapsed)
	{
		// The host serves latecomers in both lobby loops, before the phase logic runs.
		if (main.host && gs.lateComer)
		{
			lateComerLoop(elapsed);
		}
		// The host asks the session to set up the next game once per lobby instance.
		if (main.host && !setupNextGame)
		{
			setupNextGame = true;
			gs.setupNextGame();
		}
		switch (loopMode)
		{
		case DecideMap:
			
			decideMap(elapsed);
			break;
		case WaitForReady:
			
			waitForReady(elapsed);
			break;
		case CountDown:
			
			countDown(elapsed);
			break;
		}
	}
	
	private void initLobbyLoop(double elapsed)
	{
		if (main.host && gs.lateComer)
		{
			lateComerLoop(elapsed);
		}
		switch (loopMode)
		{
		case WaitForPeerData:
			
			waitForPeerData(elapsed);
			break;
		case DecideHost:
			
			decideHost(elapsed);
			break;
		case DecideMap:
			
			decideMap(elapsed);
			break;
		case WaitForReady:
			
			waitForReady(elapsed);
			break;
		case CountDown:
			
			countDown(elapsed);
			break;
		case Late:
			
			late(elapsed);
			break;
		case LateToGame:
			
			lateToGame(elapsed);
			break;
		}
	}
	
	private void decideHost(double elapsed)
	{
		// Once the session reports that peers have data, the host is determined and voting opens.
		if (gs.peersHaveData(elapsed))
		{
			loopMode = DecideMap;
			
			gs.determineHost();
			buttons[Vote].setVisibility(true);
			box[Vote].setVisibility(true);
		}
		// The 20 second budget only runs while in DecideHost. The mode check stops a failure in
		// the same frame that succeeded.
		decideHostTimeout -= elapsed;
		if (loopMode != DecideMap && decideHostTimeout < 0)
		{
			main.networkProblems = true;
			leaveLobby();
		}
	}
	
	/**
	 * Only stores the text; drawButtons applies it to the texture during the GL draw call.
	 */
	private void setText(String text)
	{
		tempText = text;
		textUpdated = true;
	}
	
	private void waitForPeerData(double elapsed)
	{
		// After a player connects and peer data is in, the screen moves to DecideHost and tells
		// peers it has their data.
		if (gs.anyPlayersConnected())
		{
			if (gs.havePeerData(elapsed))
			{
				setText("Connecting players...");
				loopMode = DecideHost;
				gs.sendHavePeerData();
			}
		}
		else
		{
			// Quick-game tuning. Every 15 s in the room the auto-match estimate is checked. An
			// estimate of -1 or over 45 s leaves the room, and the next frames then ask for one
			// fewer opponent.
			if (!quickSet && gr.isQuickGame())
			{
				if (!newQuick)
				{
					if (gr.inRoom)
					{
						waitTime += elapsed;
						if (waitTime > 15)
						{
							waitTime = 0;
							
							//check wait time.
							int waitEst = gr.myRoom.getAutoMatchWaitEstimateSeconds();
							log("wait time est. = " + waitEst);
							if (waitEst == -1 || waitEst > 45)
							{
								//something went wrong... try new game with less opponents
								gr.leaveRoom();
								newQuick = true;
							}
							else
							{
								quickSet = true;
							}
						}
					}
				}
				else if (!gr.inRoom)
				{
					//no opponents are coming through after all
					//so try again with new limit
					
					newQuick = false;
					// From 3, the first retry requests 2 and can retry again, while the second
					// requests 1 and sets quickSet, so no further retries follow.
					quickCount--;
					if (quickCount <= 1)
					{
						quickSet = true;
						quickCount = 1;
					}
					
					log("changing opponents to " + quickCount);
					gr.quickGame(quickCount);
				}
			}
		}
	}
	
	private void decideMap(double elapsed)
	{
		// Visibility is reasserted every frame because this phase can be entered straight from the
		// constructor or from decideHost.
		buttons[Vote].setVisibility(true);
		box[Vote].setVisibility(true);
		setText("Voting time: " + StringUtil.formatNumber(mapCountDown, 1) + "s");
		mapCountDown -= elapsed;
		// When time runs out the phase moves to WaitForReady and voted is forced true, which
		// disables the arrows and Vote. Only the host picks the level and shows Ready here;
		// clients show Ready in waitForReady.
		if (mapCountDown <= 0)
		{
			mapCountDown = 0;
			loopMode = WaitForReady;
			buttons[Vote].setVisibility(false);
			box[Vote].setVisibility(false);
			voted = true;
			setText(" ");
			if (main.host)
			{
				log("determine level...");
				gs.determineLevel();
				log("level determined");
				buttons[Ready].setVisibility(true);
				box[Ready].setVisibility(true);
			}
		}
	}
	
	private void waitForReady(double elapsed)
	{
		if (main.host)
		{
			// The host starts the countdown once peers are ready for the game screen and at least
			// one peer has pressed Ready.
			if (gs.peersReadyForGameScreen(elapsed))
			{
				if (gs.anyPeerLobbyReady())
				{
					//peers ready for game screen && if anyone marked ready in lobby
					gs.startClientLobbyCountDown();
					loopMode = CountDown;
				}
			}
		}
		else
		{
			// A client reports readiness once every gameDataSet flag is true; sentDataReady limits
			// this to a single send.
			if (!sentDataReady && haveAllData())
			{
				sentDataReady = true;
				gs.sendReadyForGameScreen();
				buttons[Ready].setVisibility(true);
				box[Ready].setVisibility(true);
			}
		}
	}
	
	private boolean haveAllData()
	{
		// Returns true for an empty array.
		for (int i = 0; i < gs.gameDataSet.length; ++i)
		{
			if (!gs.gameDataSet[i])
			{
				return false;
			}
		}
		return true;
	}
	
	private void countDown(double elapsed)
	{
		// Text shows the time before this frame's decrement, for example 5.0 s on the first frame.
		setText("Game starting in " + StringUtil.formatNumber(gameCountDown, 1) + "s");
		gameCountDown -= elapsed;
		if (gameCountDown <= 0)
		{
			gameCountDown = 0;
			// Only the host starts the game from here. Setting loopMode to -1 matches no case, so
			// later frames do nothing.
			if (main.host)
			{
				loopMode = -1; //prevent start an extra time
				gs.enterGameFromLobby();
				startGame();
			}
		}
	}
	
	private void late(double elapsed)
	{
		setText("Joining game...");
		if (!lateSentData)
		{
			if (gs.havePeerData(elapsed))
			{
				// Shortens any later voting phase to 5 s for a player joining late.
				mapCountDown = 5;
				lateSentData = true;
				gs.sendHavePeerData();
			}
		}
		lateTimeout -= elapsed;
		// If no peer data arrived within 20 s, this player leaves with a network-problem flag.
		if (!lateSentData && lateTimeout < 0)
		{
			//host didn't recognize we were back

			main.networkProblems = true;
			leaveLobby();
		}
	}
	
	/**
	 * Records another bot that lateToGame must disable alongside this player's own.
	 */
	public void otherSpectator(int bombot)
	{
		otherSpectatorBot = bombot;
		otherSpectator = true;
	}
	
	private void lateToGame(double elapsed)
	{
		setText("Waiting for data...");
		if (!undidBot)
		{
			// Once bot tile data arrives, the local player's bot (players[0]) and any recorded
			// spectator bot are switched off and marked as already exploded.
			if (gs.gameDataSet[GameSession.BotTileData])
			{
				undidBot = true;
				GameSession.Player[] players = gs.getPlayers();
				main.setBotState(players[0].botNumber, false);
				BomberBot[] bombot = main.getBomberbotArray();
				bombot[players[0].botNumber].explosionHandled = true;
				if (otherSpectator)
				{
					main.setBotState(otherSpectatorBot, false);
					bombot[otherSpectatorBot].explosionHandled = true;
				}
			}
		}
		// The game starts only after the bots are handled and every data set is present; gs.late
		// tells the session this is a late entry.
		if (undidBot && haveAllData())
		{
			loopMode = -1;
			gs.late = true;
			startGame();
		}
	}
	
	public void startCountDown()
	{
		loopMode = CountDown;
	}
	
	public void startGame()
	{
		//save minimap
		saveMiniMap();
		// Stops mini-map drawing while the game screen is being set up.
		mapLoaded = false;
		
		gs.initialLobby = false;
		gs.inGameScreen = true;
		main.setupInitialBattle();
		main.setScreen(GameConstants.GameScreen);
	}
	
	public void resetHostTimer()
	{
	}
	
	private void lateComerLoop(double elapsed)
	{
		// Latecomers are not served during the countdown. Once peers have data, player and bot
		// tile data go out, and level and item data follow only after DecideMap, when a level
		// exists.
		if (loopMode != CountDown)
		{
			if (gs.peersHaveData(elapsed))
			{
				gs.sendPlayerData(null);
				gs.sendFullBotTileData(null);
				if (loopMode > DecideMap)
				{
					gs.sendLevelData(null);
					gs.sendItemData(null);
				}
				GameSession.Player[] players = gs.getPlayers();
				// Index 0 is skipped. Each flagged latecomer gets its bot tile, the current lobby
				// mode and state data, and then has its flag cleared.
				for (int i = 1; i < players.length; ++i)
				{
					if (players[i].lateComer)
					{
						players[i].lateComer = false;
						main.setBotTile(players[i]);
						log(players[i].participantId + " sent lobby mode " + loopMode);
						gs.sendClientLobbyMode(loopMode, players[i].participantId);
						gs.sendStateData(players[i].participantId);
					}
				}
				gs.lateComer = false;
			}
		}
	}
	
	public void resetLateTimer()
	{
		lateTimerTriggered = false;
	}

	@Override
	public void initScreen()
	{
		// The order matters. Player boxes must exist before the bot heads, player text and info
		// text are laid out from them, and the mini-map step must come after all buttons are
		// sized, since it places the remaining buttons and builds the hit boxes.
		setupButtons();
		setupPlayerBoxes();
		setupBotHeads();
		setupPlayerText();
		parseDataForPlayerText();
		setupMiniMap();
		setupInfoText();
		setTextSpriteHolder();
	}

	private void setupButtons()
	{
		buttons = new TextTexture[5];
		buttons[Ready] = new TextTexture("Ready");
		buttons[Leave] = new TextTexture("Leave");
		buttons[Left] = new TextTexture("<-");
		buttons[Right] = new TextTexture("->");
		buttons[Vote] = new TextTexture("Vote");
		for (int i = 0; i < buttons.length; ++i)
		{
			buttons[i].setBoxed(true);
			buttons[i].setHeight(.1f);
		}

		// Every box is sized from the Ready text with 10% padding and stored as a fraction of the
		// screen. The arrow boxes are then resized to their own narrower text.
		float w = buttons[0].getWidth() * 1.1f;
		float h = buttons[0].getHeight() * 1.1f;
		box = new BoxDraw[buttons.length];
		for (int i = 0; i < box.length; ++i)
		{
			//in screen space
			box[i] = new BoxDraw(w / width, h / height, boxThickness);
			box[i].alwaysBordered(true);
		}
		w = buttons[Left].getWidth() * 1.1f;
		h = buttons[Left].getHeight() * 1.1f;
		box[Left].setWidth(w / width);
		box[Right].setWidth(w / width);
		box[Left].setHeight(h / height);
		box[Right].setHeight(h / height);
		
		float buffer = width * .02f;
		float margin = width * .05f;
		float vertical = height * .05f;
		
		//text buttons
		float x = width - box[Ready].getWidth() / 2 - margin;
		float y = height - vertical - box[Ready].getHeight() / 2;
		buttons[Ready].setXY(x, y);
		buttons[Ready].setVisibility(false);
		box[Ready].setXY(x, y);
		box[Ready].setVisibility(false);

		x = width - box[Leave].getWidth() / 2 - margin;
		y = vertical + buttons[Leave].getHeight() / 2;
		buttons[Leave].setXY(x, y);
		box[Leave].setXY(x, y);
		
		buttons[Vote].setVisibility(false);
		box[Vote].setVisibility(false);
	}
	
	private void setupInfoText()
	{
		float buffer = width * .02f;
		//string info section
		float w = box[Ready].getX() - playerBox[1].getX() -
				box[Ready].getWidth() / 2 - playerBox[1].getWidth() / 2 - buffer * 2;
		
		text = new TextTexture[1];
		text[0] = new TextTexture("Waiting for players...");
		text[0].setWidth(w / width);
		float vertical = height * .05f;
		float x = buffer + (playerBox[1].getX() + playerBox[1].getWidth() / 2) +
				text[0].getWidth() / 2;
		float y = height - vertical - text[0].getHeight() / 2;
		text[0].setXY(x, y);
		//degenerate case could result, so pre align
		alignInfoText();
	}
	
	private void alignInfoText()
	{
		text[0].assignCoordinates();
	}
	
	private void setupPlayerBoxes()
	{
		Sprite blank = main.getBlankSprite();
		float hBuffer = width * .05f;
		float vBuffer = height * .05f;
		float buffer = height * .03f;
		// Lays out a 2x2 grid in the left 40% of the screen: slots 0 and 2 on the left, 1 and 3 on
		// the right, with 0 and 1 at the high-y edge. The gap between boxes is 3% of height in
		// both directions.
		float w = (width * .4f - hBuffer - buffer) / 2;
		float h = (height - vBuffer * 2 - buffer) / 2;
		//in screen space
		w /= width;
		h /= height;
		
		playerBox = new BoxDraw[4];
		for (int i = 0; i < playerBox.length; ++i)
		{
			playerBox[i] = new BoxDraw(w, h, boxThickness);
			playerBox[i].setBlankSprite(blank);
			playerBox[i].alwaysBordered(true);
		}
		
		float x = playerBox[0].getWidth() / 2 + hBuffer;
		float y = height - playerBox[0].getHeight() / 2 - vBuffer;
		playerBox[0].setXY(x, y);
		
		y -= playerBox[0].getHeight() + buffer;
		playerBox[2].setXY(x, y);
		
		x += playerBox[0].getWidth() / 2 + buffer + playerBox[1].getWidth() / 2;
		y = height - playerBox[1].getHeight() / 2 - vBuffer;
		playerBox[1].setXY(x, y);
		
		y -= playerBox[1].getHeight() + buffer;
		playerBox[3].setXY(x, y);
	}
	
	private void setupBotHeads()
	{
		BotDraw botDraw = main.getBotDraw();
		float offset = playerBox[0].getHeight() * .06f;
		float w = playerBox[0].getWidth() * .5f;
		// The height-to-width ratio of the head is fixed. Each head is centred horizontally in its
		// box, just below the box's high-y edge with a 6%-of-height inset.
		float h = w * .7307692f;
		botHeadH = h / 2;
		botDraw.setBotHeadWidth(w);
		for (int i = 0; i < playerBox.length; ++i)
		{
			botDraw.setBotHeadXY(i, playerBox[i].getX(),
					playerBox[i].getY() + playerBox[i].getHeight() / 2 - offset - botHeadH);
		}
	}
	
	private void setupPlayerText()
	{
		Sprite[] sheets = main.getTrophySprites();
		float vOff = playerBox[0].getHeight() * .06f;
		float hOff = playerBox[0].getWidth() * .1f;
		float w, h, buffer = playerBox[0].getWidth() * .04f;
		w = playerBox[0].getWidth() * .5f - buffer / 2 - hOff;
		//sprite proportions are measured in sixteenths of the column width
		float unit = w / 16;
		h = unit * 7;
		belt = new Renderable[4];
		for (int i = 0; i < belt.length; ++i)
		{
			belt[i] = new Renderable(sheets[1]);
			// Renderable sizes are half extents. With a column 160 wide, unit is 10 and the belt
			// is 160x70, stored as 80 and 35.
			belt[i].w = w / 2;
			belt[i].h = h / 2;
		}
		h = unit * 12;
		w = unit * 14;
		trophy = new Renderable[4];
		for (int i = 0; i < trophy.length; ++i)
		{
			trophy[i] = new Renderable(sheets[0]);
			trophy[i].w = w / 2;
			trophy[i].h = h / 2;
		}
		
		// Slot [0] is match wins beside the belt and [1] is total wins beside the trophy. Icons
		// sit left of the box centre and numbers right of it, each number a third of the column
		// wide.
		playerText = new TextTexture[4][2];
		float vBuff = playerBox[0].getHeight() * .05f;
		float vSpace = (playerBox[0].getHeight() - botHeadH * 2 - vOff - trophy[0].h * 4 - vBuff +
				unit * 5) / 2;
		buffer = playerBox[0].getWidth() * .04f;
		w = playerBox[0].getWidth() * .5f - buffer / 2 - hOff;
		w /= 3;
		for (int i = 0; i < playerText.length; ++i)
		{
			playerText[i][0] = new TextTexture("0");
			playerText[i][1] = new TextTexture("0");
			playerText[i][0].setWidth(w / width);
			playerText[i][1].setWidth(w / width);
			float x = playerBox[i].getX() - buffer / 2 - w * 3 / 2;
			belt[i].x = x;
			trophy[i].x = x;
			x = playerBox[i].getX() + buffer / 2 + w * 3 / 2;
			
			float y = playerBox[i].getY() + playerBox[i].getHeight() / 2 - vSpace - vOff - botHeadH * 2 - trophy[0].h + unit * 5;
			belt[i].y = y;
			// Shifting by half the descent centres the digits vertically on the icon.
			playerText[i][0].setXY(x, y - playerText[i][0].getDescent() / 2);
			
			y -= vBuff + trophy[0].h * 2;
			trophy[i].y = y;
			playerText[i][1].setXY(x, y - playerText[i][1].getDescent() / 2);
		}
	}
	
	private void alignPlayerText()
	{
		for (int i = 0; i < playerText.length; ++i)
		{
			for (int l = 0; l < playerText[0].length; ++l)
			{
				playerText[i][l].assignCoordinates();
			}
		}
	}
	
	private void parseDataForPlayerText()
	{
		BotDraw botDraw = main.getBotDraw();
		GameSession.Player[] players = gs.getPlayers();
		int totalWins;
		// Expects at most four players, matching the four-slot arrays. A player with no bot colour
		// is treated as an empty slot, so its stats are hidden.
		for (int i = 0; i < players.length; ++i)
		{
			totalWins = players[i].totalWins;
			
			String text = "" + players[i].matchWins;
			playerText[i][0].setText(text);
			text = "" + totalWins;
			playerText[i][1].setText(text);
			
			if (players[i].botColor == null)
			{
				playerText[i][0].setVisibility(false);
				playerText[i][1].setVisibility(false);
				belt[i].visible = false;
				trophy[i].visible = false;
			}
			else
			{
				playerText[i][0].setVisibility(true);
				playerText[i][1].setVisibility(true);
				belt[i].visible = true;
				trophy[i].visible = true;
			}
			
			// Frame 1 of the bot head marks a disconnected player.
			if (players[i].status == GameSession.Player.Disconnected)
			{
				botDraw.setBotHeadFrame(i, 1);
			}
			else
			{
				botDraw.setBotHeadFrame(i, 0);
			}
		}
		alignPlayerText();
	}
	
	public void newPlayer()
	{
		// The player data is re-read later in drawPlayerText, on the draw thread.
		textUpdate = true;
	}
	
	private void setupMiniMap()
	{
		float buffer = width * .02f;
		float x = buffer + (playerBox[1].getX() + playerBox[1].getWidth() / 2) + box[Left].getWidth() / 2;
		float y = height / 2;
		buttons[Left].setXY(x, y);
		box[Left].setXY(x, y);
		
		buffer = width * .02f;
		// Starts on the last saved map index, defaulting to 0.
		miniLevel = main.getSaveData().getData("lastMiniMap", 0);
		main.getLevelLoader().loadMap(miniLevel);
		map = main.getLevelLoader().getMap();
		mapLoaded = true;
		
		float mapw = width * .25f;
		map.setMiniMapWidth(mapw);
		x += box[Left].getWidth() / 2 + buffer + mapw / 2;
		map.setMiniMapXY(x, y);
		allowMap = true;
		
		// Vote sits below the mini-map centre by half the map width, plus a buffer and half its
		// own box height.
		y -= mapw / 2 + buffer + box[Vote].getHeight() / 2;
		buttons[Vote].setXY(x, y);
		box[Vote].setXY(x, y);
		
		y = height / 2;
		x += mapw / 2 + buffer + box[Right].getWidth() / 2;
		buttons[Right].setXY(x, y);
		box[Right].setXY(x, y);
		
		for (int i = 0; i < buttons.length; ++i)
		{
			// From here on the BoxDraw outlines replace the text's own boxing.
			buttons[i].setBoxed(false);
		}
		
		// Must follow every setXY, since the hit boxes are built from the box positions at this
		// moment.
		buttonHitBox = HitBoxer.generateHitBoxes(box);
	}
	
	private void changeMiniMap(int dir)
	{
		miniLevel += dir;
		// Wraps around with LevelMax inclusive: stepping left from 0 gives LevelMax, and stepping
		// right past it gives 0.
		if (miniLevel < 0)
		{
			miniLevel = LevelLoader.LevelMax;
		}
		else if (miniLevel > LevelLoader.LevelMax)
		{
			miniLevel = 0;
		}
		//first set map not ready
		mapLoaded = false;
		allowMap = false;
		
		main.getLevelLoader().loadMap(miniLevel);
		map = main.getLevelLoader().getMap();
		
		float mapw = width * .25f;
		float buffer = width * .02f;
		map.setMiniMapWidth(mapw);
		// Gives the same centre as setupMiniMap: right edge of the Left box, plus a buffer, plus
		// half the map width.
		float x = mapw / 2 + (buffer + (box[Left].getX() + box[Left].getWidth() / 2));
		float y = height / 2;
		map.setMiniMapXY(x, y);
		
		allowMap = true;
	}
	
	private void setTextSpriteHolder()
	{
		TextSpriteHolder holder = main.getTextSpriteHolder();
		text[0].setTextSpriteHolder(holder);
		for (int i = 0; i < buttons.length; ++i)
		{
			buttons[i].setTextSpriteHolder(holder);
			box[i].setBlankSprite(holder.getBlankSprite());
		}
		for (int i = 0; i < playerText.length; ++i)
		{
			for (int l = 0; l < playerText[0].length; ++l)
			{
				playerText[i][l].setTextSpriteHolder(holder);
			}
		}
	}
	
	private void checkMusic(double elapsed)
	{
		if (checkMusic)
		{
			// Checking stops for good once the lobby song is playing.
			if (ss.currentSong == SoundSystem.Lobby)
			{
				checkMusic = false;
			}
			else
			{
				// Fades the current song at volumeChange per second, so full volume 1.0 takes one
				// second. At zero it switches to the Lobby song at volume 1.
				float newVolume = (float) (ss.currentSongVolume - volumeChange * elapsed);
				if (newVolume < 0)
				{
					ss.playSong(SoundSystem.Lobby, 1);
					checkMusic = false;
				}
				else
				{
					ss.changeVolume(newVolume);
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl, double nanoElapsed)
	{
		// Converts nanoseconds to seconds. The cap keeps a stall from eating the timers; a 0.5 s
		// hitch counts as 0.1 s.
		double elapsed = nanoElapsed/1e9;
		if (elapsed > .1)
		{
			//cap the time step
			elapsed = .1;
		}
		
		checkMusic(elapsed);
		// A paused screen keeps drawing but freezes the state machine.
		if (!paused)
		{
			update(elapsed);
		}
		
		drawPlayerBoxes(gl);
		drawButtons(gl);
		drawPlayerText(gl);
		
		if (!mapLoaded)
		{
			if (main.getRenderer().newSpritesLoaded)
			{
				mapLoaded = true;
			}
		}
		else if (allowMap)
		{
			gl.glColor4f(1, 1, 1, 1);
			map.drawMiniMap(gl, elapsed);
		}
		
		//last so on top of map
		main.getBotDraw().drawBotHeads(gl);
	}
	
	private void drawPlayerBoxes(GL10 gl)
	{
		GraphicUtil.beginDrawing(gl, false);
		for (int i = 0; i < playerBox.length; ++i)
		{
			playerBox[i].draw(gl);
		}
	}
	
	private void drawButtons(GL10 gl)
	{
		for (int i = 0; i < box.length; ++i)
		{
			box[i].draw(gl);
		}
		// Boxes were drawn in the earlier drawing state. Text needs the other state and the text
		// sheet texture bound first.
		GraphicUtil.beginDrawing(gl, true);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,
				text[0].getBlankSprite().getTextureName());
		for (int i = 0; i < buttons.length; ++i)
		{
			buttons[i].drawText(gl);
		}
		if (textUpdated)
		{
			textUpdated = false;
			text[0].setText(tempText);
			alignInfoText();
		}
		text[0].drawText(gl);
	}
	
	private void drawPlayerText(GL10 gl)
	{
		if (textUpdate)
		{
			textUpdate = false;
			parseDataForPlayerText();
		}
		for (int i = 0; i < playerText.length; ++i)
		{
			for (int l = 0; l < playerText[0].length; ++l)
			{
				playerText[i][l].drawText(gl);
			}
		}
		
		gl.glColor4f(1,1,1,1);
		for (int i = 0; i < belt.length; ++i)
		{
			belt[i].draw(gl);
			trophy[i].draw(gl);
		}
	}
	
	private void log(String message)
	{
		Logger.getLog().log(TAG, message);
	}

	@Override
	public void handleKey(int keyCode, boolean action)
	{
		if (action)
		{
			keyAction(keyCode);
			// Key codes 0 to 3 are directions and move the highlight. Bomb only triggers the
			// selected button.
			if (keyCode >= 0 && keyCode <= 3)
			{
				highlightButton(selection);
			}
		}
	}
	
	private int selection = -1;
	
	private void keyAction(int keyCode)
	{
		switch (keyCode)
		{
		case Up:
			
			// With no selection yet, any direction first selects Right. Up from an arrow reaches
			// Ready only once it is visible.
			switch (selection)
			{
			case Vote:
				selection = Right;
				break;
			case Leave:
				selection = Right;
				break;
			case Left:
			case Right:
				if (box[Ready].isVisible())
				{
					selection = Ready;
				}
				break;
			case -1:
				selection = Right;
				break;
			}
			break;
		case Down:
			
			switch (selection)
			{
			case Vote:
				selection = Leave;
				break;
			case Ready:
				selection = Right;
				break;
			case Left:
			case Right:
				// Down from an arrow goes to Vote only while voting is open, otherwise to Leave.
				if (loopMode == DecideMap)
				{
					selection = Vote;
				}
				else
				{
					selection = Leave;
				}
				break;
			case -1:
				selection = Right;
				break;
			}
			break;
		case Back:

			// Moves with no matching case, such as Back from Left, leave the selection unchanged.
			switch (selection)
			{
			case Vote:
				selection = Left;
				break;
			case Ready:
				selection = Right;
				break;
			case Leave:
				selection = Right;
				break;
			case Right:
				selection = Left;
				break;
			case -1:
				selection = Right;
				break;
			}
			break;
		case Forward:

			switch (selection)
			{
			case Vote:
				selection = Right;
				break;
			case Left:
				selection = Right;
				break;
			case Right:
				if (box[Ready].isVisible())
				{
					selection = Ready;
				}
				break;
			case -1:
				selection = Right;
				break;
			}
			break;
		case Bomb:
			
			if (selection != -1)
			{
				triggerButtonAction(selection);
			}
			break;
		}
	}
	
	private void highlightButton(int index)
	{
		// Highlights only the selected index, ignoring visibility. Ready and Vote stay filled once
		// confirmed, whatever is selected.
		for (int i = 0; i < buttons.length; ++i)
		{
			if (i == index)
			{
				buttons[i].setInverted(true);
				box[i].setFilled(true);
			}
			else
			{
				buttons[i].setInverted(false);
				box[i].setFilled(false);
			}
			if (i == Ready)
			{
				if (lobbyReady)
				{
					buttons[i].setInverted(true);
					box[i].setFilled(true);
				}
			}
			if (i == Vote)
			{
				if (voted)
				{
					buttons[i].setInverted(true);
					box[i].setFilled(true);
				}
			}
		}
	}
}
