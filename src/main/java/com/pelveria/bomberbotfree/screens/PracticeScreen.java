/*
 * Runs a practice round of the level that was set up before this screen opened. Each frame, draw
 * caps the elapsed time, fades the current song into the level's song, respawns the player after a
 * delay following a death, advances physics, and draws the map, items, bombs, explosions and bots
 * in a fixed layer order. The bots, bomb grid, physics and other game objects come from Main and
 * are shared with the rest of the game. initScreen sets the practice flag and level stats, and
 * back or pause returns to the level select screen.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SimpleGLRenderer;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.game.Bomb;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.game.ControllerHandler;
import com.pelveria.bomberbotfree.game.ExplosionControl;
import com.pelveria.bomberbotfree.game.ItemHandler;
import com.pelveria.bomberbotfree.game.Physics;
import com.pelveria.bomberbotfree.graphics.BotDraw;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.map.LevelLoader;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.Logger;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class PracticeScreen implements Screen {

	private static final String TAG = "PracticeScreen";

	private Main main;
	private SoundSystem soundSystem;
	private SimpleGLRenderer renderer;

	private LevelLoader levelLoader;
	private ItemHandler itemHandler;
	private ExplosionControl explosionControl;
	private ControllerHandler controllerHandler;
	private BotDraw botDraw;

	private BomberBot[] botArray;
	private Physics physics;
	private float[][] tileXYArray;

	private float width;
	private float height;
	private float blockSize;
	private float blockScale;

	private double mapSec, deltaSec;

	/**
	 * Set each frame by drawSoftBlocks and consumed by drawItems in the same frame.
	 */
	private boolean itemBurn; // passed between handler and levelLoad


	/*
	 * -------------Bomb Variables------------
	 * : punched bomb used
	 * to draw punched bombs
	 * after bots, so they appear
	 * over the bots (in air!)
	 */
	private final int Hockey = 6;
	/**
	 * Level numbers compared with main.getLevel() in setBotStatsForLevel to give those levels
	 * fixed bot stats.
	 */
	private final int GreyMap = 7;
	/**
	 * Bomb grid from Main, indexed [x][y]; drawBombs scans every cell.
	 */
	private Bomb[][] bomb;

	/**
	 * One row of frames per bomb type, taken from the first two bomb sprites; a bomb's type picks
	 * the row and its frame picks the column.
	 */
	private ColorRenderable[][] bombGraphics;

	/**
	 * Grid cells of the punched bombs found this frame, so at most 40 can be queued; drawBombs
	 * resets punchedCount each frame.
	 */
	private int[][] punched = new int[40][2]; // [i][0]=x, [i][1]=y
	private int punchedCount = 0;

	// ------STATUS TEXT------
	private TextTexture[] statusLine;

	// ------MUSIC------
	private boolean checkMusic = true;
	/**
	 * Fade rate in volume units per second for checkMusic.
	 */
	private float volumeChange = 1.0f;

	// -----------Death Variables------------
	// for timing death animation
	// in seconds
	private double resetTime;

	// tiles the player can respawn on
	private int[] randomTile = {0, 142, 130, 12};
	private Random rng = new Random();



	public PracticeScreen( Main activity, SimpleGLRenderer renderer ) {

		this.main = activity;

		soundSystem = main.getSoundSystem();
		controllerHandler = main.getControllerHandler();
		// Set here and cleared in backToMain, so key input is treated as in-game while this screen
		// is active.
		main.getKeyboardHandler().inGame = true;
		this.renderer = renderer;
		levelLoader = main.getLevelLoader();
		itemHandler = main.getItemHandler();
		explosionControl = main.getExplosionControl();
		botDraw = main.getBotDraw();

		// world variables
		bomb = main.getBombArray();
		FrameSprite[] bombSprites = main.getBombSprites();
		// Both rows are sized from type 0 and then replaced by the sprites' own arrays, so each
		// row takes the length of its own sprite.
		bombGraphics = new ColorRenderable[2][bombSprites[0].graphic.length];
		bombGraphics[0] = bombSprites[0].graphic;
		bombGraphics[1] = bombSprites[1].graphic;
		botArray = main.getBomberbotArray();
		tileXYArray = main.getTileXYArray();
		physics = main.getPhysics();
		// Physics is shared through Main, so these flags are set again each time this screen is
		// built.
		physics.allowInput = true;
		physics.blockDeath = false;

		// dimension variables
		width = App.screenWidth();
		height = App.screenHeight();
		// The screen height spans 12 blocks; for example, a 720 px screen gives blockSize 60 and
		// blockScale 30.
		blockSize = height / 12.0f;
		blockScale = blockSize / 2.0f;
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		// All touches go to the on-screen controller.
		controllerHandler.touchEvent(event);
	}

	@Override
	public void initScreen() {
		makeStatusText();
		checkBotSize();
		controllerHandler.assignSettings();
    	physics.undoBombButton();
    	main.practice = true;
    	
    	// Bot stats are set last so that the fixed values for the special levels override anything
    	// set earlier.
    	setBotStatsForLevel();
	}

	private void checkBotSize() {
		// The drawer's width is expected to equal half a block; when it differs, it is reset
		// through setWidth with the full block size.
		if(botDraw.w != blockScale) {
			log("bot size off, correcting...");
			botDraw.setWidth(blockSize);
		}

		int humanLength = botArray.length;

		// fix bot stats
		for(int i = 0; i < humanLength; i++) {
			// Each bot's virus timer is reset to the full duration and its colour is restored from
			// its base colour before colours are reassigned.
			botArray[i].virusTime = ItemHandler.VirusDuration;
			System.arraycopy(botArray[i].baseColor, 0, botArray[i].color, 0, botArray[i].color.length);
		}
		main.getBotDraw().assignColors();
	}

	private void makeStatusText() {
		// -----STATUS TEXT----
		statusLine = new TextTexture[1];
		statusLine[0] = new TextTexture("FPS: 60.00");
		statusLine[0].setHeight(0.035f);

		alignStatLines();

		statusLine[0].setTextSpriteHolder(main.getTextSpriteHolder());
	}

	private void alignStatLines() {
		// The label's centre is half its width in from the right edge and half its height up from
		// y 0, so it sits against the right side at the y 0 edge.
		float x = width - statusLine[0].getWidth() / 2.0f;
		float y = statusLine[0].getHeight() + statusLine[0].getHeight() / 2.0f;
		float y2 = statusLine[0].getHeight() / 2.0f;
		statusLine[0].setXY(x, y2);
	}

	/**
	 * Fades the current song, then starts the level's song, level + 1. The Lobby song is the menu
	 * song. For example, level 0 plays song 1.
	 */
	private void checkMusic() {
		if(checkMusic) {
			// Example: from full volume at rate 1.0 with 0.1 s frames, the song fades over about
			// ten frames before the level song starts at full volume.
			float tempVol = (float)( soundSystem.currentSongVolume - volumeChange * deltaSec );
			if( tempVol < 0.00f ) {
				int playSong = (main.getLevel() + 1);
				log("playing map song: " + playSong);
				soundSystem.playSong( playSong, 1.0f );
				checkMusic = false;
			}
			else {
				soundSystem.changeVolume( tempVol );
			}
		}
	}

	@Override
	public void draw(GL10 gl, double nanoSec) {

		deltaSec = nanoSec / GameConstants.nanosPerSec;
		if(deltaSec > 0.1)
			deltaSec = 0.1;



		// run music check
		checkMusic();

		// check whether or not to reset player death status
		if(!botArray[0].alive)
			resetLevel();

		// Physics runs after the respawn check, so a level rebuilt this frame is updated in the
		// same frame.
		physics.update( deltaSec );
		// Map animations run on physics time, so a changed time factor speeds them up or slows
		// them down along with the game.
		mapSec = deltaSec*physics.getTimeFactor();

		// run all sprite draws
		{
			gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
			levelLoader.drawBase( gl, mapSec );
			// Soft blocks are drawn before items, and their result tells drawItems whether items
			// are burning.
			itemBurn = levelLoader.drawSoftBlocks( gl );
			itemHandler.drawItems( gl, itemBurn );
			// Punched bombs are skipped here and queued for drawPunchedBombs.
			drawBombs( gl );

			explosionControl.drawExplosions( gl );

			botDraw.drawBots( gl );
			levelLoader.afterBotDraw( gl, mapSec );
			botDraw.drawSticks( gl );
			levelLoader.afterStickDraw( gl, mapSec );
			// draw bombs that were punched after the bots
			drawPunchedBombs( gl );
			botDraw.drawPlayerArrow( gl );
			controllerHandler.draw( gl, deltaSec );
			// Bot explosions are drawn last, over the controller and every other layer.
			explosionControl.drawBotExplosions( gl );
		}

	}

	private void resetLevel() {

		// wait before resetting level
		resetTime += deltaSec;
		if( resetTime > 3.0 ) {
			resetTime = 0;
			// reset player
			int tile = randomTile[rng.nextInt(randomTile.length)];

			botArray[0].direction = GameConstants.DOWN;
			botArray[0].resetStats();
			botArray[0].alive = true;
			botArray[0].explosionHandled = false;
			botArray[0].x = tileXYArray[0][tile];
			botArray[0].y = tileXYArray[1][tile];
			botArray[0].tile = tile;

			// reset level
			main.createStateArray();
			main.getItemHandler().createItems();
			main.getPhysics().initGame();
			setBotStatsForLevel();
		}
	}
	
	private void setBotStatsForLevel() {
		// Levels other than the two named keep the stats they already have.
		switch(main.getLevel()) {
		
		case Hockey:
			for(int i = 0; i < botArray.length; i++) {
				botArray[i].bombCount = 3;
				botArray[i].bombPower = 3;
				botArray[i].speed = 7;
				botArray[i].hasKick = true;
				botArray[i].hasPunch = false;
			}
			break;
		case GreyMap:
			for(int i = 0; i < botArray.length; i++) {
				botArray[i].bombCount = 8;
				botArray[i].bombPower = 10;
				botArray[i].speed = 6;
				botArray[i].hasKick = true;
				botArray[i].hasPunch = true;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}

	private void backToMain() {
		// Undoes the flags set by the constructor and initScreen before returning to the level
		// select screen.
		main.practice = false;
		main.getKeyboardHandler().inGame = false;
		main.setScreen(GameConstants.PracticeLevelScreen);
	}

	@Override
	public void onHomePressed() {

	}

	@Override
	public void pause() {
		// Pausing ends the round instead of keeping it open.
		backToMain();
	}

	@Override
	public void resume() {

	}

	@Override
	public void handleKey(int keyCode, boolean longPress) {
		
	}

	private void drawBombs( GL10 gl ) {

		// One texture bind, taken from type 0, frame 0, covers every bomb frame.
		gl.glBindTexture( GL10.GL_TEXTURE_2D, bombGraphics[0][0].getSprite().getTextureName() );

		punchedCount = 0;

		for( int x = 0; x < bomb.length; x++ ) {
			for( int y = 0; y < bomb[0].length; y++ ) {

				// Cells in state NotSet hold no bomb and are skipped.
				if( bomb[x][y].getBombState() != GameConstants.NotSet ) {

					// state 4: punched, drawn later
					if( bomb[x][y].getBombState() == GameConstants.Punched ) {
						punched[punchedCount][0] = x;
						punched[punchedCount][1] = y;
						punchedCount++;
					}

					else {
						int type = bomb[x][y].type;
						int frame = bomb[x][y].frame;

						// One renderable per type and frame is moved to each bomb before it is
						// drawn, so bombs that share a frame reuse it.
						bombGraphics[type][frame].x = bomb[x][y].x;
						bombGraphics[type][frame].y = bomb[x][y].y;
						bombGraphics[type][frame].draw( gl );
					}

				}
			}
		}
	}

	private void drawPunchedBombs( GL10 gl ) {

		// Reads the queue that drawBombs filled earlier in the same frame.
		if( punchedCount > 0 ) {

			gl.glBindTexture( GL10.GL_TEXTURE_2D, bombGraphics[0][0].getSprite().getTextureName() );

			for( int i = 0; i < punchedCount; i++ ) {

				int x = punched[i][0];
				int y = punched[i][1];

				int type = bomb[x][y].type;
				int frame = bomb[x][y].frame;

				bombGraphics[type][frame].x = bomb[x][y].x;
				bombGraphics[type][frame].y = bomb[x][y].y;
				bombGraphics[type][frame].draw( gl );
			}
		}

	}

	private void drawStatusText( GL10 gl ) {

		double tempFPS = deltaSec;
		double tempFrameMS = ( tempFPS * 1000.0 );
		// The rate is 1 divided by the capped frame time: 0.016 s gives "FPS:62.50", and the 0.1 s
		// cap means the lowest value shown is 10.00.
		String fps = "FPS:" + formatNumber((float) (1.0 / tempFPS), 2 );

		statusLine[0].setText( fps );
		statusLine[0].assignCoordinates();

		gl.glBindTexture( GL10.GL_TEXTURE_2D, statusLine[0].getBlankSprite().getTextureName() );
		statusLine[0].drawText( gl );
	}

	private String formatNumber( double num, int decimalPts ) {
		// Uses the default locale, so the decimal mark may be a comma; with two places, 62.5
		// becomes 62.50.
		return String.format( "%." + decimalPts + "f", Double.valueOf( num ) );
	}
	
	private void log(String text) {
    	Logger.getLog().log(TAG, text);
    }

}
