/*
 * The game activity: it loads saved settings, input, sound and the multiplayer room on create,
 * builds the GL surface and ad bar on first resume, and sets up the board, sprites and game
 * systems once the surface reports its size through glSize. It owns the shared board state: tile
 * coordinates for a 13 by 11 grid, a per-tile state array, four bots and their bomb rows. Physics,
 * level loading, drawing and networking code reach that state through the getters. Player slots
 * live in playerTypes, where 0 is the local player, 1 a remote player and 3 an empty slot.
 * Sign-in, leaderboards, achievements and invitations go through the game services API client that
 * the base activity supplies.
 */
package com.pelveria.bomberbotfree;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveria.bomberbotfree.ad.AdRotation;
import com.pelveria.bomberbotfree.game.BattleData;
import com.pelveria.bomberbotfree.game.Bomb;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.game.ControllerHandler;
import com.pelveria.bomberbotfree.game.ExplosionControl;
import com.pelveria.bomberbotfree.game.ItemHandler;
import com.pelveria.bomberbotfree.game.Physics;
import com.pelveria.bomberbotfree.game.VirtualController;
import com.pelveria.bomberbotfree.googleplay.BaseGameActivity;
import com.pelveria.bomberbotfree.graphics.BotDraw;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.map.LevelLoader;
import com.pelveria.bomberbotfree.menugraphics.TextSpriteHolder;
import com.pelveria.bomberbotfree.net.DataCoordinator;
import com.pelveria.bomberbotfree.net.GameRoom;
import com.pelveria.bomberbotfree.net.GameSession;
import com.pelveria.bomberbotfree.screens.Screen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.SaveData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.nio.Buffer;
import java.util.Random;

public class Main extends BaseGameActivity {
	
	private static final String TAG = Main.class.getSimpleName();
	private static final String appTag = GameConstants.TAG;
	private static final String fileName = "data.txt";
	
	private AdRotation ar;
	private static final String GoogleAppKey = "YOUR_ADMOB_AD_UNIT_ID";
	private static final String AmazonAppKey = "YOUR_AMAZON_APP_KEY";
	
	/**
	 * onKeyDown sets keyString to "keyDown" and raises this flag on every key press, before it
	 * decides how to handle the key.
	 */
	public boolean keyStringChange;
	public String keyString = " ";
	private TextView textView;
	
	public double adSeenTime;
	
	/**
	 * Loaded in onCreate from the saved "vibrate" setting, which defaults to true, and checked by
	 * vibrate.
	 */
	public boolean allowVibrate;
	
	private float width;
	private float height;
	/**
	 * Set in createArrays from the surface height. blockSize is a twelfth of the height,
	 * blockScale half a block and borderScale a quarter, so a 720-pixel height gives 60, 30 and
	 * 15.
	 */
	private float blockSize;
	private float blockScale;
	private float borderScale;
	
	private Random rng = new Random();
	
	private GLSurfaceView gameSurface;
	private SimpleGLRenderer renderer;
	private Screen screen;
	private LevelLoader ll;
	private VirtualController vc;
	private KeyboardHandler keyHandler;
	private BomberBot[] botArray = new BomberBot[4];
	/**
	 * Five rows of eight bombs. createBomberbotArray hands rows 0 to 3 to the four bots, and row 4
	 * is not handed to a bot here.
	 */
	private Bomb[][] bombArray = new Bomb[5][8];
	private Physics physics;
	private ExplosionControl explosionControl;
	private ItemHandler itemHandler;
	private ControllerHandler controllerHandler;
	private BotDraw botDraw;
	
	private SoundSystem ss;
	private GameRoom gameRoom;
	public boolean host = true;
	private BattleData battleData;
	
	private TextSpriteHolder tsh;
	private Sprite blankSprite;
	private FrameSprite bomb;
	private FrameSprite c4;
	private Sprite customColorSprites[];
	private Sprite trophySprites[];
	private Sprite textSprites[];
	
	private SaveData data;
	private Vibrator vibrator;
	
	public int practiceLevel = -1;
	public boolean practice;
	
	public float[][] botColors;
	
	private int density = 0;
	private int playerCount = 1;
	private int level = 0;
	
	/**
	 * Screen positions of the 143 tiles in row-major order, with index = row * 13 + column; [0]
	 * holds x and [1] holds y.
	 */
	private float[][] tileXYArray = new float[2][143];
	private float[] xArray = new float[13];
	private float[] yArray = new float[11];
	private float[] borderXArray = new float[15];
	private float[] borderYArray = new float[14];
	/**
	 * Indexed [column][row], it gives back the tile index used by tileXYArray and stateArray.
	 */
	private short[][] tileNumberArray = new short[13][11];
	/**
	 * One content code per tile. initStateArray places the fixed hard blocks, and createStateArray
	 * fills each new map around them.
	 */
	private byte[] stateArray = new byte[143];
	
	public boolean invites;
	public boolean spectate;
	public float spectateGameTimer;
	
	private int[] playerTypes = new int[4]; //used for hosting, the definitive player type list
	public boolean roomError;
	public boolean playersLeft;
	public boolean networkProblems;
	
	//levels without random blocks
	private int Hockey = 6;
	private int GreyMap = 7;
	
	/**
	 * Created with the activity, so the runnables that setAdVisibility posts run on the activity's
	 * main thread.
	 */
	private Handler handler = new Handler();

	
	public GLSurfaceView getGameSurface() {
		return gameSurface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.saveContext(this);
		
		Logger.startLogger(appTag, true);
		log("onCreate()");
		
		data = new SaveData(this);
		// Stored settings are restored before the vibrate flag is read from them.
		data.restoreEncryptedData(null);
		allowVibrate = data.getData("vibrate", true);
		
		vc = new VirtualController();
		// Key presses reach the virtual controller through this handler, which also calls back
		// into the activity.
		keyHandler = new KeyboardHandler(vc, this);
		vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		
		//initialize sounds
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ss = new SoundSystem(this);
		
		// The room is created here, but its DataCoordinator gets physics and battle data only
		// later, in glSize.
		gameRoom = new GameRoom(this);

		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		log("onResume()");
		
		if(data == null){
			data = new SaveData(this);
		}
		// Saved data is reloaded on every resume, so values written by saveData in onPause are
		// read back.
		data.restoreEncryptedData(null);
		
		// leftScreen is true only after an onPause that did not finish the activity, so the
		// renderer already exists from an earlier resume.
		if(leftScreen){
			renderer.getStoredTime();
		}
		
		// This must come before screen.resume and the ad calls, because screen and ar are first
		// assigned inside it on the first resume.
		addGameSurface();

		screen.resume();
		ar.paused = false;
		ar.resume();
		ar.startFirstAd(1);
		
		checkScreenBrightness();
		ss.resumeAll();
		
		//check invites when coming back to the activity
		if(leftScreen){
			checkInvites();
		}
		leftScreen = false;
		
	}
	
	
	@Override
	public void onPause(){
		log("onPause()");
		
		screen.pause();
		saveData();
		ar.paused = true;
		ar.removeCallBacks();
		ar.pause();
		ss.pauseAll();
		
		// When finishing, the ads, rooms, invite listener and sound are torn down here. Otherwise
		// leftScreen marks that the next onResume returns from the background.
		if(isFinishing()){
			ar.removeViews();
			ar.destroyAdViews();
			gameRoom.leaveAnyOpenRooms();
			if(isSignedIn()){
				gameRoom.unregisterInviteListener();
			}
			ss.killSound();
		}
		else{
			leftScreen = true;
		}
		super.onPause();
	}
	
	private boolean leftScreen = false;
	
	@Override
	public void onDestroy(){
		log("onDestroy()...");
		ss.pauseAll();
		ss.killSound();
		// A finishing onPause has already removed the ad views and leaves leftScreen false. This
		// branch handles a destroy that follows a plain pause.
		if(leftScreen){
			ar.removeViews();
			ar.destroyAdViews();
		}
		super.onDestroy();
	}
	
	@Override
	public void onStop(){
		log("onStop()...");
		
		// Open rooms are left and the invite listener is dropped whenever the activity stops, not
		// only when it finishes.
		gameRoom.leaveAnyOpenRooms();
		if(isSignedIn()){
			gameRoom.unregisterInviteListener();
		}
		super.onStop();
	}
	
	
	private void addGameSurface(){
		// The null guard builds the surface, renderer, screen, level loader and ads only once, and
		// later resumes reuse them.
		if(gameSurface == null){
			gameSurface = new GLSurfaceView(this, width, height);
			screen = gameSurface.getScreen();
			renderer = gameSurface.getGameRenderer();
			ll = new LevelLoader(this, renderer);
			gameSurface.setKeepScreenOn(true);
			setContentView(gameSurface);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The ad layout is added after setContentView, so it sits on top of the GL surface.
			setupAdView();
		}
	}
	
	private void setupAdView(){
		// A full-width, content-height linear layout holds the rotating ads; AdRotation is built
		// inside it with both ad keys.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		LinearLayout parentLayout = new LinearLayout( this );
		addContentView( parentLayout, params );
		ar = new AdRotation(this, parentLayout, GoogleAppKey, AmazonAppKey, false);
	}
	
	private void checkScreenBrightness(){
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Uses the saved brightness, or 0.9 if none is saved, as the window brightness on a 0 to 1
		// scale.
		attributes.screenBrightness = data.getData("screenBrightness", 0.9f);
		getWindow().setAttributes(attributes);
	}

	@Override
	public void onSignInFailed(){
		log("sign in failed");
		// Only the start menu is told about the sign-in result; other screens ignore it.
		if(screen !=null){
			if(screen instanceof StartMenuFree){
				((StartMenuFree)screen).signIn(false);
			}
		}
	}
	@Override
	public void onSignInSucceeded(){
        log("onSignInSucceeded()");
        if(screen !=null){
			if(screen instanceof StartMenuFree){
				((StartMenuFree)screen).signIn(true);
			}
        }
        // After sign-in the invite listener is registered, and a pending invitation id starts that
        // invite game at once.
        gameRoom.registerInviteListener();
        if(getInvitationId()!=null){
			log("starting game from invite...");
			gameRoom.startInviteGame(getInvitationId());
        }
    }
	
	/* Checks invites on onResume */
	private void checkInvites(){
        // Same pending-invitation check as in onSignInSucceeded, run when the activity comes back
        // from the background.
        if(getInvitationId()!=null){
			log("starting game from invite...");
			gameRoom.startInviteGame(getInvitationId());
        }
	}
	
	public boolean signedIn(){
		return isSignedIn();
	}
	
	/**
	 * Request codes for the leaderboard and achievements screens; their results come back through
	 * onActivityResult, which passes them to the game room.
	 */
	private final int RC_LEADER = 5000;
	private final int RC_ACHIEVE = 5001;
	
	public void openLeaderBoards(){
		// When not signed in, this starts the sign-in flow instead, and the leaderboard is not
		// opened afterwards.
		if(isSignedIn()){
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), 
					getString(R.string.leaderboard_match_wins)), RC_LEADER);
		}
		else{
			this.beginUserInitiatedSignIn();
		}
	}
	
	public void openAchievements(){
		if(isSignedIn()){
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_ACHIEVE);
		}
		else{
			this.beginUserInitiatedSignIn();
		}
	}
	
	public void submitScore(int winCount){
		log("submitting score: " + winCount);
		// Sends winCount to the match-wins leaderboard through the API client.
		Games.Leaderboards.submitScore(getApiClient(), this.getString(R.string.leaderboard_match_wins), winCount);
	}
	
	public void unlockAchievement(int achievement){
		// Practice games never unlock achievements. The codes Practice to Thousand select the id.
		if(!practice){
			if(isSignedIn()){
				log("unlocking achievement: "+achievement);
				String id = null;
				switch(achievement){
				case GameConstants.Practice:
					id = getString(R.string.talkin_bout_practice);
					break;
				case GameConstants.DemoExp:
					id = getString(R.string.demolition_expert);
					break;
				case GameConstants.Perfect:
					id = getString(R.string.perfect_match);
					break;
				case GameConstants.Fifty:
					id = getString(R.string.fifty_wins);
					break;
				case GameConstants.Hundred:
					id = getString(R.string.hundred_wins);
					break;
				case GameConstants.Thousand:
					id = getString(R.string.thousand_wins);
					break;
				}
				Games.Achievements.unlock(getApiClient(), id);
			}
		}
		else{
			log("in practice, blocking unlock");
		}
		
	}
	
	public void vibrate(long milli){
		//only vibrate on screens 8 and 17
		if(allowVibrate){
			if(currentScreen == GameConstants.GameScreen || currentScreen == GameConstants.PracticeScreen){
				vibrator.vibrate(milli);
			}
		}
	}
	
	public void saveData(){
		data.saveEncryptedData(null);
	}
	
	public TextSpriteHolder getTextSpriteHolder(){
		return tsh;
	}
	public Sprite getBlankSprite(){
		return blankSprite;
	}
	public ControllerHandler getControllerHandler(){
		return controllerHandler;
	}
	public LevelLoader getLevelLoader(){
		return ll;
	}
	public BotDraw getBotDraw(){
		return botDraw;
	}
	//for requesting item sprites
	public ItemHandler getItemHandler(){
		return itemHandler;
	}
	public FrameSprite[] getBombSprites(){
		// Builds a new two-element array on each call, with the bomb first and the C4 second.
		return new FrameSprite[]{bomb, c4};
	}
	public ExplosionControl getExplosionControl(){
		return explosionControl;
	}
	public Sprite[] getCustomColorSprites(){
		return customColorSprites;
	}
	public Sprite[] getTrophySprites(){
		return trophySprites;
	}
	public Sprite[] getTextSprites(){
		return textSprites;
	}
	
	private void sendSpritesToRenderer(){
		// Puts every permanent sprite into one array for the renderer: the blank sprite at index
		// 0, then the text holder, custom colors, trophies, text, controller, explosion, bomb, C4,
		// item and bot sprites in that order. Each copy moves count forward by its length, so with
		// a 95-sprite text holder the custom colors start at index 96.
		Sprite tshArray[] = tsh.getSprites();
		Sprite chArray[] = controllerHandler.getSprites();
		Sprite ecArray[] = explosionControl.getSprites();
		Sprite bombArray[] = bomb.getSprites();
		Sprite c4Array[] = c4.getSprites();
		Sprite itemArray[] = itemHandler.getSprites();
		Sprite bdArray[] = botDraw.getSprites();
		Sprite[] superArray = new Sprite[1 + tshArray.length + customColorSprites.length + trophySprites.length + textSprites.length + chArray.length + ecArray.length + bombArray.length + c4Array.length + itemArray.length + bdArray.length];
		superArray[0] = blankSprite;
		//add text holder sprites and then rest of screen sprites
		int count = 1;
		System.arraycopy(tshArray, 0, superArray, count, tshArray.length);
		count +=tshArray.length;
		System.arraycopy(customColorSprites, 0, superArray, count, customColorSprites.length);
		count += customColorSprites.length;
		System.arraycopy(trophySprites, 0, superArray, count, trophySprites.length);
		count += trophySprites.length;
		System.arraycopy(textSprites, 0, superArray, count, textSprites.length);
		count += textSprites.length;
		System.arraycopy(chArray, 0, superArray, count, chArray.length);
		count += chArray.length;
		System.arraycopy(ecArray, 0, superArray, count, ecArray.length);
		count += ecArray.length;
		System.arraycopy(bombArray, 0, superArray, count, bombArray.length);
		count += bombArray.length;
		System.arraycopy(c4Array, 0, superArray, count, c4Array.length);
		count += c4Array.length;
		System.arraycopy(itemArray, 0, superArray, count, itemArray.length);
		count += itemArray.length;
		System.arraycopy(bdArray, 0, superArray, count, bdArray.length);
		
		renderer.setPermanentSprites(superArray);
	}
	
	private void createSprites(){
		//---Here initialize textures and sprites---
		blankSprite = new Sprite(null);
		blankSprite.setResourceID(R.raw.charsheet);
		char[][] sArray = new char[][]{{' ','~'}};
		tsh = new TextSpriteHolder(sArray, R.raw.charsheet, blankSprite, 0);
		
		Buffer vb = blankSprite.getVBuffer();
		// This four-float array is refilled by textureCutout before each Sprite is built from it.
		float[] thisArray = new float[4];
		//pick apart bomb sprites
		Sprite[] bombSprites = new Sprite[4];
		TextureUtil.textureCutout(thisArray, 128, 160, 192, 224, 256, 256);
		bombSprites[0] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 160, 192, 192, 224, 256, 256);
		bombSprites[1] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 192, 224, 192, 224, 256, 256);
		bombSprites[2] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 224, 256, 192, 224, 256, 256);
		bombSprites[3] = new Sprite(thisArray, vb, 0);
		for(int i=0;i<bombSprites.length;i++){
			bombSprites[i].setResourceID(R.raw.mainsheet);
		}
		// The four cutouts become frames of one animated sprite, sized to a single block; this
		// needs blockSize, so createArrays must run first.
		bomb = new FrameSprite(bombSprites);
		bomb.setWidth(blockSize);
		bomb.setHeight(blockSize);
		
		//pick apart c4 sprites
		Sprite[] c4Sprites = new Sprite[4];
		TextureUtil.textureCutout(thisArray, 128, 160, 224, 256, 256, 256);
		c4Sprites[0] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 160, 192, 224, 256, 256, 256);
		c4Sprites[1] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 192, 224, 224, 256, 256, 256);
		c4Sprites[2] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 224, 256, 224, 256, 256, 256);
		c4Sprites[3] = new Sprite(thisArray, vb, 0);
		for(int i=0;i<c4Sprites.length;i++){
			c4Sprites[i].setResourceID(R.raw.mainsheet);
		}
		c4 = new FrameSprite(c4Sprites);
		c4.setWidth(blockSize);
		c4.setHeight(blockSize);
		
		// glSize passes these explosion and item handlers to Physics, so they must exist before
		// Physics is built.
		explosionControl = new ExplosionControl(this);
		itemHandler = new ItemHandler(this);
		controllerHandler = new ControllerHandler(this);
		botDraw = new BotDraw(this, botArray);
		
		//color sprites
		customColorSprites = new Sprite[7];
		TextureUtil.textureCutout(thisArray, 96, 128, 112, 128, 128, 128);
		customColorSprites[0] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 0, 32, 96, 112, 128, 128);
		customColorSprites[1] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 0, 32, 112, 128, 128, 128);
		customColorSprites[2] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 32, 64, 96, 112, 128, 128);
		customColorSprites[3] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 32, 64, 112, 128, 128, 128);
		customColorSprites[4] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 64, 96, 96, 112, 128, 128);
		customColorSprites[5] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 64, 96, 112, 128, 128, 128);
		customColorSprites[6] = new Sprite(thisArray, vb, 0);
		for(int i=0;i<customColorSprites.length;i++){
			customColorSprites[i].setResourceID(R.raw.charsheet);
		}
		
		//Trophy sprites
		trophySprites = new Sprite[5];
		TextureUtil.textureCutout(thisArray, 114, 128, 100, 112, 128, 128);
		trophySprites[0] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 96, 112, 105, 112, 128, 128);
		trophySprites[1] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 112, 128, 80, 96, 128, 128);
		trophySprites[2] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 100, 128, 73, 80, 128, 128);
		trophySprites[3] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 96, 109, 86, 96, 128, 128);
		trophySprites[4] = new Sprite(thisArray, vb, 0);
		for(int i=0;i<trophySprites.length;i++){
			trophySprites[i].setResourceID(R.raw.charsheet);
		}
		
		//text sprites
		textSprites = new Sprite[5];
		TextureUtil.textureCutout(thisArray, 0, 82, 81, 96, 128, 128);
		textSprites[0] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 48, 57, 68, 80, 128, 128);
		textSprites[1] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 58, 67, 68, 80, 128, 128);
		textSprites[2] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 68, 77, 68, 80, 128, 128);
		textSprites[3] = new Sprite(thisArray, vb, 0);
		TextureUtil.textureCutout(thisArray, 78, 97, 68, 80, 128, 128);
		textSprites[4] = new Sprite(thisArray, vb, 0);
		for(int i=0;i<textSprites.length;i++){
			textSprites[i].setResourceID(R.raw.charsheet);
		}
		
	}
	
	private boolean sizeSet;
	
	public void glSize(int w, int h){
		// sizeSet makes the setup run once. Later size changes do not rebuild the arrays, sprites
		// or systems.
		if(!sizeSet){
			sizeSet = true;
			width = w;
			height = h;
			App.setScreenSize(width, height);
			
			createArrays();
			createSprites(); //NOTE: create array before creating sprites
			battleData = new BattleData(this);
			physics = new Physics(this, explosionControl, itemHandler);
			// The data coordinator gets physics and battle data before setupScreenVariables runs.
			gameRoom.getDataCoordinator().setPhysics(physics);
			gameRoom.getDataCoordinator().setBattleData(battleData);
			gameRoom.getDataCoordinator().setupScreenVariables();
			
			sendSpritesToRenderer();
			
			Runtime.getRuntime().gc();
			
			// The intro screen is shown only after all sprites have been sent to the renderer.
			setScreen(GameConstants.IntroScreen);
		}
	}
	
	public void createArrays(){
		// blockSize must be set first, because the border, tile and bot setup below all scale from
		// it.
		blockSize = height/12;
		blockScale = blockSize/2;
		borderScale = blockScale/2;
		
		createBorderArrays();
		
		createXYArrays();
		createTileNumberArray();
		// Must follow createXYArrays, because initBotParameters places the bots using tileXYArray.
		createBomberbotArray();
		initStateArray();
	}
	
	private void createTileNumberArray(){
		int count = 0;
		for(int h=0; h<11; h++){
			for(int w=0; w<13; w++){
				// Stores the row-major tile index; for example column 7, row 5 gives 5 * 13 + 7 =
				// 72.
				tileNumberArray[w][h] = (short)count;
				count++;
			}
		}
	}
	
	private void createXYArrays(){
		//create X array
		float tempXStart = (width/2)-(6*blockSize);
		for(int i=0; i<xArray.length; i++){
			xArray[i] = tempXStart + (i*blockSize);
		}
		//create Y array
		float tempYStart = (height/2)-(5*blockSize);
		for(int i=0; i<yArray.length; i++){
			yArray[i] = tempYStart + (i*blockSize);
		}
		//create X & Y array
		int i=0;
		for(int h=0; h<11; h++){
			for(int w=0; w<13; w++){
				tileXYArray[0][i] = xArray[w];
				tileXYArray[1][i] = yArray[h];
				i++;
			}
		}
	}

	private void createBomberbotArray(){
		// The sixteen rows are then replaced by the palette arrays from GameConstants.
		botColors = new float[16][18];
		botColors[0] = GameConstants.Bot0;
		botColors[1] = GameConstants.Bot1;
		botColors[2] = GameConstants.Bot2;
		botColors[3] = GameConstants.Bot3;
		botColors[4] = GameConstants.Bot4;
		botColors[5] = GameConstants.Bot5;
		botColors[6] = GameConstants.Bot6;
		botColors[7] = GameConstants.Bot7;
		botColors[8] = GameConstants.Bot8;
		botColors[9] = GameConstants.Bot9;
		botColors[10] = GameConstants.Bot10;
		botColors[11] = GameConstants.Bot11;
		botColors[12] = GameConstants.Bot12;
		botColors[13] = GameConstants.Bot13;
		botColors[14] = GameConstants.Bot14;
		botColors[15] = GameConstants.Bot15;
		// Runs before the saved "botColor" is read, so the first run already gets its random
		// color.
		setFirstRunData();
		//---create bomberbots---
		float[] tempArray = new float[18];
		int positionTile = 0;
		for(int i=0; i<4; i++){
			switch(i){
			case 0:
				// The start tiles are the four corners: 0 top-left, 12 top-right, 130 bottom-left
				// and 142 bottom-right.
				positionTile = 0;
				// Only bot 0 uses the player's saved color, defaulting to palette entry 0; the
				// other bots use fixed palette entries.
				tempArray = data.getData("botColor", botColors[0]);
				break;
			case 1:
				positionTile = 142;
				tempArray = botColors[1];
				break;
			case 2:
				positionTile = 130;
				tempArray = botColors[2];
				break;
			case 3:
				positionTile = 12;
				tempArray = botColors[3];
				break;
			}
			botArray[i] = new BomberBot(positionTile);
			System.arraycopy(tempArray, 0, botArray[i].color, 0, tempArray.length);
			System.arraycopy(tempArray, 0, botArray[i].baseColor, 0, tempArray.length);
			// A bot is half a block wide and one block high.
			botArray[i].w = blockScale;
			botArray[i].h = blockSize;
		}
		
		createBombArray();
		for(int i=0; i<4; i++){
			botArray[i].setBombArray(bombArray[i]);
		}
		
		// Puts the bots into the single-player default state right after creating them.
		initBotParameters();
	}
	
	private void setFirstRunData(){
		// The firstRun flag defaults to true. The first call clears it and saves a color picked at
		// random from the sixteen palette entries.
		if(data.getData("firstRun", true)){
			data.saveData("firstRun", false);
			data.saveData("botColor", botColors[rng.nextInt(botColors.length)]);
		}
	}
	
	/**
	 * Resets to single-player: bot 0 is the local player (type 0) and alive, bots 1 to 3 are empty
	 * slots (type 3) and inactive, playerTypes mirrors this and playerCount is 1.
	 */
	public void initBotParameters(){
		float tempArray[];
		
		//bot 0 tile 0
		botArray[0].playerType = 0;
		botArray[0].x = tileXYArray[0][0];
		botArray[0].y = tileXYArray[1][0];
		// Reads the saved color again so a color changed since startup is applied.
		tempArray = data.getData("botColor", botColors[0]);
		System.arraycopy(tempArray, 0, botArray[0].color, 0, tempArray.length);
		System.arraycopy(tempArray, 0, botArray[0].baseColor, 0, tempArray.length);
		
		//bot 1 tile 142
		botArray[1].playerType = 3;
		botArray[1].x = tileXYArray[0][142];
		botArray[1].y = tileXYArray[1][142];
		
		//bot 2 tile 130
		botArray[2].playerType = 3;
		botArray[2].x = tileXYArray[0][130];
		botArray[2].y = tileXYArray[1][130];
		
		//bot 3 tile 12
		botArray[3].playerType = 3;
		botArray[3].x = tileXYArray[0][12];
		botArray[3].y = tileXYArray[1][12];
		
		for(int i=0;i<4;i++){
			botArray[i].resetStats();
			botArray[i].direction = GameConstants.DOWN;
			if(i==0){
				playerTypes[i] = 0;
				botArray[i].alive = true;
				botArray[i].explosionHandled = false;
			}
			else{
				playerTypes[i] = 3;
				botArray[i].alive = false;
				// Inactive bots are marked explosionHandled, so they start out as already dealt
				// with.
				botArray[i].explosionHandled = true;
			}
		}
		
		playerCount = 1;
	}
	
	public void setBotTile(GameSession.Player player){
		// A botNumber of -1 means the player has no bot slot, and nothing changes.
		if(player.botNumber != -1){
			int botNumber = player.botNumber;
			
			// A remote player (type 1) is registered with battle data, and the local player (type
			// 0) tells physics which bot it controls.
			if(player.playerType == 1){
				battleData.addRemotePlayer(botNumber);
			}
			else if(player.playerType == 0){
				physics.setPlayerNumber(botNumber);
			}
			
			setPlayerType(botNumber, player.playerType);
			
			botArray[botNumber].playerType = player.playerType;
			
			botArray[botNumber].direction = GameConstants.DOWN;
			botArray[botNumber].resetStats();
			botArray[botNumber].alive = true;
			botArray[botNumber].explosionHandled = false;
			
			botArray[botNumber].x = tileXYArray[0][player.startTile];
			botArray[botNumber].y = tileXYArray[1][player.startTile];
			botArray[botNumber].tile = player.startTile;
			// tile and lastTile are both set to the start tile, so the bot starts out as not
			// having moved.
			botArray[botNumber].lastTile = player.startTile;
			
			//Register in BattleData
			battleData.setBotXY(botNumber, botArray[botNumber].x, botArray[botNumber].y, 2, 0);	
		
		}
	}
	
	public void setBotState(int botNumber, boolean state){
		botArray[botNumber].alive = state;
	}
	
	public void setBotColor(int botNumber, float[] color){
		float[] tempArray = color;
		// The color goes into both color and baseColor, as in createBomberbotArray.
		System.arraycopy(tempArray, 0, botArray[botNumber].color, 0, tempArray.length);
		System.arraycopy(tempArray, 0, botArray[botNumber].baseColor, 0, tempArray.length);
	}
	
	private void createBombArray(){
		for(int a=0; a<5; a++){
			for(int b=0;b<8;b++){
				bombArray[a][b] = new Bomb();
			}
		}
	}
	
	private void createBorderArrays(){
		//creates size and location of border
		
		//create X array
		float tempXStart = (width/2)-(6*blockSize);
		for(int i=0; i<13; i++){
			borderXArray[i] = tempXStart + (i*blockSize);
		}
		borderXArray[13] = (width/2)-(6.75f*blockSize);
		borderXArray[14] = (width/2)+(6.75f*blockSize);
		
		// Twelve lines half a block off the tile rows, plus the outer edges at 5.75 blocks either
		// side of centre: 15 and 705 for height 720.
		float tempYStart = (height/2)-(5.5f*blockSize);
		for(int i=0; i<12; i++){
			borderYArray[i] = tempYStart + (i*blockSize);
		}
		borderYArray[12] = (height/2)-(5.75f*blockSize);
		borderYArray[13] = (height/2)+(5.75f*blockSize);
	}
	
	public void initStateArray(){
		//place the fixed grid of hard tiles
		for(int h=0;h<5;h++){
			for(int w=0; w<6; w++){
				// Puts a hard block at each odd column (1 to 11) of each odd row (1 to 9), 30
				// tiles in all. For example h = 2 and w = 3 give 14 + 6 + 52 = 72, which is row 5,
				// column 7.
				stateArray[(14+w*2)+(h*26)] = GameConstants.HardBlockSpace;
			}
		}
		
		for(int i=0; i<stateArray.length; i++){
			// Only tiles still at the default 0 are changed, so the hard blocks placed above stay.
			if(stateArray[i] == 0){ //set all unset tiles to Soft (grass)
				stateArray[i] = GameConstants.EmptySpace;
			}
		}
	}
	
	private void clearSoftSpaces(){
		for(int i=0; i<143; i++){
			// Hard tiles survive a map change. Everything else becomes EmptySpace again.
			if(stateArray[i] != GameConstants.HardBlockSpace){
				stateArray[i] = GameConstants.EmptySpace; //clears soft objects and holes for map change
			}
		}
	}
	
	public void createStateArray(){
		clearSoftSpaces();
		
		//hockey and grey map get no random blocks
		if(level != Hockey && level != GreyMap){
			//randomly place blocks (90% density)
			for(int i=0; i<143; i++){
				if(stateArray[i] == GameConstants.EmptySpace){
					// Each open tile has a 90% chance of becoming a soft block.
					if(rng.nextDouble() < .9){
						stateArray[i] = GameConstants.SoftBlockSpace0;
					}
				}
			}
		
		}
		
		//clear out safe zones
		stateArray[129]=GameConstants.EmptySpace;
		stateArray[142]=GameConstants.EmptySpace;
		stateArray[141]=GameConstants.EmptySpace;
		stateArray[117]=GameConstants.EmptySpace;
		stateArray[131]=GameConstants.EmptySpace;
		stateArray[130]=GameConstants.EmptySpace;
		stateArray[25]=GameConstants.EmptySpace;
		stateArray[12]=GameConstants.EmptySpace;
		stateArray[11]=GameConstants.EmptySpace;
		stateArray[13]=GameConstants.EmptySpace;
		stateArray[1]=GameConstants.EmptySpace;
		stateArray[0]=GameConstants.EmptySpace;
		
	}
	
	public Physics getPhysics(){
		return physics;
	}
	
	@Override
	public void onBackPressed(){
		gameSurface.getScreen().onBackPressed();
	}
	
	public void onHomePressed(){
		gameSurface.getScreen().onHomePressed();
	}
	
	public void setScreen(int screenCode){
		// The renderer is told a switch is starting before the surface changes screen and that it
		// has ended afterwards. currentScreen and the cached screen are updated in between.
		renderer.switchScreen(true);
		gameSurface.setScreen(screenCode);
		currentScreen = screenCode;
		screen = gameSurface.getScreen();
		renderer.switchScreen(false);
	}
	
	public void resumeGLSurfaceView(){
		gameSurface.onResume();
	}
	public void pauseGLSurfaceView(){
		gameSurface.onPause();
		gameSurface.destroyDrawingCache();
	}
	
	private void log(String message){
		Logger.getLog().log(TAG, message);
	}

	public void setPlayerCount(int number){
		playerCount = number;
	}
	
	public int getPlayerCount(){
		return playerCount;
	}
	
	public int getCurrentPlayerCount(){
		//used when hosting game to create lobby
		int count = 0;
		for(int i=0; i<4; i++){
			if(playerTypes[i] != 3){
				count++;
			}
		}
		return count;
	}
	
	public byte[] getPlayerTypesForClient(int index){ //index equals client playerNumber
		// Turns the host's view into the client's view. Every occupied slot becomes remote (1),
		// empty slots stay 3, then the client's own slot becomes local (0). For example, host
		// {0,1,3,3} with index 1 gives {1,0,3,3}.
		byte[] typeArray = new byte[4];
		for(int i=0; i<4; i++){
			if(playerTypes[i] != 3){
				typeArray[i] = 1;
			}
			else{
				typeArray[i] = 3;
			}
		}
		typeArray[index] = 0; //the client's own bot
		return typeArray;
	}
	
	public void setPlayerType(int index, int type){
		playerTypes[index] = type;
		//a freed slot removes its bot
		if(type == 3){
			botArray[index].alive = false;
			botArray[index].explosionHandled = true;
		}
	}
	
	public int getAvailableBot(){
		// Returns the lowest empty slot; with host in slot 0 and one guest, for example, that is
		// 2.
		for(int i=0; i<4; i++){
			if(playerTypes[i] == 3){
				return i;
			}
		}
		return 0; //game hosting shouldn't be started while the lobby is full.
	}
	
	public void setupInitialBattle(){
		// Physics gets the level before the map loads, and playerCount is then recomputed from the
		// occupied slots.
		physics.setLevel(level);
		ll.loadMap(level);
		playerCount = getCurrentPlayerCount();
	}
	
	public GoogleApiClient getGoogleApiClient(){
		return getApiClient();
	}
	
	public BattleData getBattleData(){
		return battleData;
	}
	
	public VirtualController getVirtualController(){
		return vc;
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		keyString = "keyDown";
		keyStringChange = true;
		
		// Back, Escape and Home act only on the first press, not on key repeats.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onBackPressed();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_ESCAPE && event.getRepeatCount() == 0){
			onBackPressed();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0){
			onHomePressed();
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE){
			// There is no return here, so after the sound system is notified the volume key still
			// goes to the default handling.
			ss.volumeChange();
		}
		else if(keyHandler.keyMapping || keyHandler.gameKeysPressed(keyCode)){
			if(event.getRepeatCount() == 0){
				keyHandler.handleKeyPress(keyCode, event, true);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Only release events for game keys are consumed; others get the default handling.
		if(keyHandler.gameKeysPressed(keyCode)){
			keyHandler.handleKeyPress(keyCode, event, false);
			return true;
		}
		else return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Every touch goes to the current screen and is reported as handled.
		screen.handleTouchEvent(event);
		return true;
	}

	public float[][] getTileXYArray(){
		return tileXYArray;
	}
	public float[] getTileXArray(){
		return tileXYArray[0];
	}
	public float[] getTileYArray(){
		return tileXYArray[1];
	}
	public float getBlockSize(){
		return blockSize;
	}
	public float[] getBorderXArray(){
		return borderXArray;
	}
	public float[] getBorderYArray(){
		return borderYArray;
	}
	public float[] getXArray(){
		return xArray;
	}
	public float[] getYArray(){
		return yArray;
	}
	public short[][] getTileNumberArray(){
		return tileNumberArray;
	}
	public byte[] getStateArray(){
		return stateArray;
	}
	public BomberBot[] getBomberbotArray(){
		return botArray;
	}
	public Bomb[][] getBombArray(){
		return bombArray;
	}
	
	public SaveData getSaveData() {
		return data;
	}

	public int getLevel(){
		return level;
	}
	public void setLevel(int level){
		this.level = level;
	}

	public GameRoom getGameRoom(){
		return gameRoom;
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		gameRoom.onActivityResult(requestCode, resultCode, intent);
	}

	public void startQuickGame(){
		if(isSignedIn()){
			gameRoom.startQuickGame();
		}
		else{
			this.beginUserInitiatedSignIn();
		}
	}
	
	public void openInviteBox(){
		if(isSignedIn()){
			gameRoom.openInvitationBox();
		}
		else{
			this.beginUserInitiatedSignIn();
		}
	}
	
	public DataCoordinator getDataCoordinator() {
		return gameRoom.getDataCoordinator();
	}
	
	public Screen getScreen(){
		return screen;
	}
	
	public SimpleGLRenderer getRenderer(){
		return renderer;
	}

	public KeyboardHandler getKeyboardHandler(){
		return keyHandler;
	}
	
	public SoundSystem getSoundSystem(){
		return ss;
	}

	public AdRotation getAdRotation(){
		return ar;
	}
	
	private int currentScreen = GameConstants.StartMenuFree;

	
	public void setAdVisibility(final boolean visible){
		// Does nothing before setupAdView has created ar.
		if(ar != null){
			handler.post(getThread(visible));
		}
	}
	
	private Thread getThread(final boolean visible){
		// The Thread is never started. handler.post runs its run method as a plain Runnable on the
		// handler's thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ar.setVisibility(visible);
			}
		});
		
		t.setDaemon(true);
		return t;
	}
	
	public void openStorePage(){
		// Opens the store listing of the game through a view intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelveria.bomberbot"));
		this.startActivity(intent);
	}

}
