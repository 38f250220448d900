/*
 * Keeps the game's live explosions: fixed pools of blast and bot-explosion objects, a per-frame
 * map of tiles covered by fire, and the sprites that draw blasts. Gameplay code calls newExplosion
 * or botExplosion to claim a free slot, calculateExplosions once per frame to advance every live
 * effect and hand the fire map to Physics, and the two draw methods to render. Each effect is
 * given its slot index and frees it through nullifyExplosion or nullifyBotExplosion. setPhysics
 * and setBotParts must run before effects are created, because new effects are handed those
 * references.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.Logger;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

public class ExplosionControl {
	
	//References
	private SoundSystem soundSystem;
	private Physics physics;
	private ExplosionPhysics ep;
	/**
	 * Slot pool where a null entry is free; at most 40 blasts exist at once.
	 */
	private Explosion[] explosions = new Explosion[40];
	private BotExplosion[] botExp = new BotExplosion[4];
	/**
	 * Indexed by tile number; true while some blast covers that tile in the current frame, and
	 * rebuilt from scratch on every calculateExplosions call.
	 */
	private boolean[] explodingTiles = new boolean[143];
	
	//Graphical data
	private ColorRenderable[][] graphic;
	private Sprite blank;
	private Sprite[] botParts;
	/**
	 * Scratch values reused by drawExplosions to pick graphic[type][frame] for each tile.
	 */
	private int frame, type;
	private float alpha;
	
	
	
	public ExplosionControl(Main params) {
		soundSystem = params.getSoundSystem();
		// Init sprites
		createSprites(params);
	}
	
	
	/**
	 * Must run before newExplosion, which passes physics to each Explosion, and before
	 * getExplosionPhysics, which returns null until then.
	 */
	public void setPhysics(Physics p) {
		physics = p;
		ep = new ExplosionPhysics(physics);
	}
	
	public void setBotParts(Sprite[] spr) {
		botParts = spr;
	}
	
	/**
	 * Takes the lowest free slot and passes its index so the explosion can later release it
	 * through nullifyExplosion. If all 40 slots are taken no explosion is created, yet the sound
	 * below still plays.
	 */
	public void newExplosion(int startTile, int range, int power) {
		for (int i=0; i<explosions.length; i++) {
			if (explosions[i] == null) {
				Explosion explosion = new Explosion(i, startTile, range, power, physics, this);
				explosions[i] = explosion;
				break;
			}
		}
		
		soundSystem.playSoundEffect(SoundSystem.Explosion, 1f);

	}
	
	/**
	 * Same lowest-free-slot scheme over four slots; botParts is still null here unless setBotParts
	 * was called first.
	 */
	public void botExplosion(BomberBot bot) {
		for (int i=0; i<botExp.length; i++) {
			if (botExp[i] == null) {
				botExp[i] = new BotExplosion(this, bot, botParts, blank, i);
				break;
			}
		}
	}
	
	/**
	 * Order matters: flags are cleared first so only blasts updated in this frame mark tiles, then
	 * Physics receives the finished map, then bot explosions advance.
	 */
	public void calculateExplosions(double elapsedTime) {
		
		resetExplodingTiles();
		
		// Update explosions
		for (int i=0; i<explosions.length; i++) {
			if (explosions[i]!=null) explosions[i].update(elapsedTime);
		}
		
		reportTileStates();
		
		// Bot explosions
		for (int i=0; i<botExp.length; i++) {
			if (botExp[i]!=null) botExp[i].update(elapsedTime);
		}
		
	}
	
	private void resetExplodingTiles() {
		for (int i=0; i<explodingTiles.length; i++) explodingTiles[i] = false;
	}
	
	/**
	 * Marks the first length entries of tiles; overlapping blasts marking the same tile are
	 * harmless, and each tile number must be below 143.
	 */
	public void setExplodingTiles(int[] tiles, int length) {
		for (int i=0; i<length; i++) {
			explodingTiles[tiles[i]] = true;
		} // End for
	}
	
	private void log(String data) { Logger.getLog().log("ExplosionControl", data); }
	
	
	public Explosion[] getExplosions() { return explosions; }
	
	/**
	 * Empties every slot and the fire map without calling into the effects themselves.
	 */
	public void destroyExplosions() {
		
		for (int i=0; i<explosions.length; i++) explosions[i] = null;
		resetExplodingTiles();
		for (int i=0; i<botExp.length; i++) botExp[i] = null;
		
	}
	
	public void nullifyExplosion(int index) { explosions[index] = null; }
	public void nullifyBotExplosion(int index) { botExp[index] = null; }
	
	private void reportTileStates() {
		physics.reportExplodingTiles(explodingTiles);
	}
	
	public ExplosionPhysics getExplosionPhysics() { return ep; }
	
	private void createSprites(Main params) {
		
		blank = params.getBlankSprite();
		
		// Tile edge is a twelfth of screen height and each sprite gets half of it, e.g. a 720 px
		// tall screen gives 60 and 30.
		final float TILE_DP = App.screenHeight()/12f;
		final float size = TILE_DP / 2f;
		// Refilled by each textureCutout call before the next Sprite is built.
		float[] texc = new float[4];
		
		
		Buffer buffer = params.getBlankSprite().getVBuffer();
		
		ColorRenderable cr;
		
		
		// Row 1
		ColorRenderable[] row1 = new ColorRenderable[4];
		
		//  Tile 0
		TextureUtil.textureCutout(texc, 0f, 32f, 224f, 256f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row1[0] = cr;
		
		// Tile 1
		TextureUtil.textureCutout(texc, 32f, 64f, 224f, 256f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row1[1] = cr;
		
		// Tile 2
		TextureUtil.textureCutout(texc, 64f, 96f, 224f, 256f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row1[2] = cr;
		
		// Tile 3
		TextureUtil.textureCutout(texc, 96f, 128f, 224f, 256f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row1[3] = cr;
		
		
		// Row 2
		ColorRenderable[] row2 = new ColorRenderable[4];
		
		//  Tile 0
		TextureUtil.textureCutout(texc, 0f, 32f, 192f, 224f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row2[0] = cr;
		
		// Tile 1
		TextureUtil.textureCutout(texc, 32f, 64f, 192f, 224f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row2[1] = cr;
		
		// Tile 2
		TextureUtil.textureCutout(texc, 64f, 96f, 192f, 224f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row2[2] = cr;
		
		// Tile 3
		TextureUtil.textureCutout(texc, 96f, 128f, 192f, 224f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row2[3] = cr;
		
		
		// Row 3
		ColorRenderable[] row3 = new ColorRenderable[4];
		
		//  Tile 0
		TextureUtil.textureCutout(texc, 0f, 32f, 160f, 192f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row3[0] = cr;
		
		// Tile 1
		TextureUtil.textureCutout(texc, 32f, 64f, 160f, 192f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row3[1] = cr;
		
		// Tile 2
		TextureUtil.textureCutout(texc, 64f, 96f, 160f, 192f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row3[2] = cr;
		
		// Tile 3
		TextureUtil.textureCutout(texc, 96f, 128f, 160f, 192f, 256f, 256f);
		cr = new ColorRenderable(new Sprite(texc, buffer, 0));
		row3[3] = cr;
		
		
		// Set sprite dimensions
		for (int i=0; i<row1.length; i++) {
			row1[i].h = size;
			row1[i].w = size;
			row2[i].h = size;
			row2[i].w = size;
			row3[i].h = size;
			row3[i].w = size;
			
			// All explosion sprites come from the main sheet texture
			row1[i].getSprite().setResourceID(R.raw.mainsheet);
			row2[i].getSprite().setResourceID(R.raw.mainsheet);
			row3[i].getSprite().setResourceID(R.raw.mainsheet);
		}
		
		// Rows are chosen by ExplosionTile.type and columns by ExplosionTile.frame, matching how
		// drawExplosions reads graphic[type][frame].
		graphic = new ColorRenderable[3][row1.length];
		graphic[0] = row1; // center
		graphic[1] = row2; // middle
		graphic[2] = row3; // end
		
		
	}
	
	/**
	 * Flattens the three rows into one array of 12 sprites ordered center, middle, end, each row's
	 * four frames in column order.
	 */
	public Sprite[] getSprites() { 
		Sprite[] row1 = new Sprite[graphic[0].length];
		for (int i=0; i<row1.length; i++) {
			row1[i] = graphic[0][i].getSprite();
		}
		
		Sprite[] mid = new Sprite[graphic[1].length];
		for (int i=0; i<mid.length; i++) {
			mid[i] = graphic[1][i].getSprite();
		}
		
		Sprite[] row3 = new Sprite[graphic[2].length];
		for (int i=0; i<row3.length; i++) {
			row3[i] = graphic[2][i].getSprite();
		}
		Sprite[] temp = new Sprite[row1.length + mid.length + row3.length];
		System.arraycopy(row1, 0, temp, 0, row1.length);
		System.arraycopy(mid, 0, temp, row1.length, mid.length);
		System.arraycopy(row3, 0, temp, row1.length+mid.length, row3.length);
		
		return temp;
	}

	/**
	 * Every explosion sprite was set to the main sheet, so binding the first sprite's texture once
	 * covers all draws below.
	 */
	public void drawExplosions(GL10 gl) {
		// Use batching
		gl.glBindTexture(GL10.GL_TEXTURE_2D, graphic[0][0].getSprite().getTextureName());
		
		for (int i=0; i<explosions.length; i++) {
			if (explosions[i] == null) continue;
			ExplosionTile[] tiles = explosions[i].getExplosionTiles();
			// Frame and alpha come from the blast's first tile and apply to all its tiles, so one
			// blast animates in step.
			frame = tiles[0].frame;
			alpha = tiles[0].alpha;
			
			for (int k=0; k<tiles.length; k++) {
				type = tiles[k].type;
				// Setup graphic position and rotation
				graphic[type][frame].x = tiles[k].x;
				graphic[type][frame].y = tiles[k].y;
				graphic[type][frame].rotation = tiles[k].rotation;
				
				graphic[type][frame].color[3] = alpha;
				graphic[type][frame].draw(gl);
			}
		}
		
		// Reset rendering color
		gl.glColor4f(1f, 1f, 1f, 1f);
	}
	
	/**
	 * Each bot explosion draws itself; empty slots are skipped.
	 */
	public void drawBotExplosions(GL10 gl) {
		for (int i=0; i<botExp.length; i++) {
			if (botExp[i] == null) continue;
			botExp[i].draw(gl);
		} // End for
	}

}
