/*
 * Builds the map for a level number from its raw tile and layout resources and keeps it as the
 * current map. It then passes the map's sprites to the renderer. The draw methods forward each
 * render phase to whichever map was loaded last, so loadMap must have run at least once before any
 * of them is called.
 */
package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.SimpleGLRenderer;
import com.pelveria.bomberbotfree.screens.GameScreen;

import javax.microedition.khronos.opengles.GL10;

public class LevelLoader {
	/**
	 * GreyMap and HockeyMap hold the level numbers that loadMap uses for those maps, and LevelMax
	 * is the highest level its switch handles.
	 */
	public static final int GreyMap = 7;
	public static final int LevelMax = 9;
	public static final int HockeyMap = 6;
	
	private SimpleGLRenderer renderer;
	private Main main;
	private BaseMap map;
	private int level;
	@SuppressWarnings("unused")
	private GameScreen gs;
	
	public LevelLoader(Main main, SimpleGLRenderer renderer) {
		this.main = main;
		this.renderer = renderer;
	}
	
	public BaseMap getMap() {
		return map;
	}
	
	public void loadMap(int level) {
		this.level = level;
		// A level outside 0 to 9 matches no case, so the previous map stays loaded and its sprites
		// are handed to the renderer again.
		switch (level) {
		case 0:
			map = new DirtMap(main, R.raw.dirttile, R.raw.level0, R.raw.horblock, R.raw.vertblock);
			break;
		case 1:
			map = new CircuitMap(main, R.raw.circuittile, R.raw.circuitlevel);
			break;
		case 2:
			map = new MGMap(main, R.raw.bugtile, R.raw.buglevel);
			break;
		case 3:
			map = new FlameMap(main, R.raw.flametile, R.raw.flamelevel);
			break;
		case 4:
			map = new DesertMap(main, R.raw.deserttile, R.raw.desertlevel);
			break;
		case 5:
			map = new DoomMap(main, R.raw.cratetile, R.raw.cratelevel);
			break;
		case 6:
			map = new HockeyMap(main, R.raw.hockeytile, R.raw.hockeylevel);
			break;
		case 7:
			map = new GreyMap(main, R.raw.greytile, R.raw.greylevel);
			break;
		case 8:
			map = new CatMap(main, R.raw.cattile, R.raw.catlevel);
			break;
		case 9:
			map = new LabMap(main, R.raw.labtile, R.raw.lablevel);
			break;
		}
		renderer.setScreenSprites(map.getSprites());
	}
	
	public void drawBase(GL10 gl, double dt) {
		map.drawBase(gl, dt);
	}
	
	public boolean drawSoftBlocks(GL10 gl) {
		return map.drawSoftBlocks(gl);
	}
	
	public void afterBotDraw(GL10 gl, double dt) {
		map.afterBotDraw(gl, dt);
	}
	
	public void afterStickDraw(GL10 gl, double dt) {
		map.afterStickDraw(gl, dt);
	}
}
