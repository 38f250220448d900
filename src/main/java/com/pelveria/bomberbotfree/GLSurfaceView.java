/*
 * Hosts the game's GL drawing and its current screen. The constructor creates a SimpleGLRenderer
 * and has EGL pick a config from that renderer's attribute list. It then installs an adapter that
 * passes Android's surface-created, size-changed and draw-frame callbacks on to that renderer.
 * setScreen turns a screen id into a new Screen, initialises it, then stores it both here and in
 * the renderer, so getScreen and the renderer refer to the same screen afterwards.
 */
package com.pelveria.bomberbotfree;

import com.pelveria.bomberbotfree.screens.AchievementScreen;
import com.pelveria.bomberbotfree.screens.BlankScreen;
import com.pelveria.bomberbotfree.screens.ControllerMenuScreen;
import com.pelveria.bomberbotfree.screens.CreditScreen;
import com.pelveria.bomberbotfree.screens.CustomMenuScreen;
import com.pelveria.bomberbotfree.screens.GameScreen;
import com.pelveria.bomberbotfree.screens.HowToScreen;
import com.pelveria.bomberbotfree.screens.IntroScreen;
import com.pelveria.bomberbotfree.screens.KeyMapScreen;
import com.pelveria.bomberbotfree.screens.LobbyScreen;
import com.pelveria.bomberbotfree.screens.OptionsMenuScreen;
import com.pelveria.bomberbotfree.screens.PracticeLevelScreen;
import com.pelveria.bomberbotfree.screens.PracticeScreen;
import com.pelveria.bomberbotfree.screens.Screen;
import com.pelveria.bomberbotfree.screens.StartMenuFree;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface: it runs the SimpleGLRenderer on its GL thread and holds the current screen.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	/** The renderer's calls, made on the GL thread. */
	public interface Renderer {
		/**
		 * Attribute list that the constructor's EGL chooser passes straight to eglChooseConfig.
		 */
		int[] getConfigSpec();

		void surfaceCreated(GL10 gl);

		void sizeChanged(GL10 gl, int width, int height);

		void drawFrame(GL10 gl);

		void shutdown(GL10 gl);
	}

	private final Main main;
	private final SimpleGLRenderer renderer;
	/**
	 * Starts as a BlankScreen, which the constructor also hands to the renderer, so drawing has a
	 * screen before any setScreen call.
	 */
	private Screen screen = new BlankScreen();

	public GLSurfaceView(Main main, float width, float height) {
		super(main);
		this.main = main;
		renderer = new SimpleGLRenderer(main, main, this);
		renderer.setVertMode(true, true);
		renderer.setScreen(screen);
		setEGLConfigChooser(new EGLConfigChooser() {
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// Room for one result: with a config size of 1, EGL fills in at most the first
				// matching config; if none matches, the slot stays null and null is returned.
				EGLConfig[] configs = new EGLConfig[1];
				egl.eglChooseConfig(display, renderer.getConfigSpec(), configs, 1, new int[1]);
				return configs[0];
			}
		});
		// Adapter between Android's renderer callbacks and the game renderer; the EGLConfig
		// argument of onSurfaceCreated is dropped, as the game renderer's surfaceCreated takes
		// only the GL.
		setRenderer(new android.opengl.GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				renderer.surfaceCreated(gl);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int w, int h) {
				renderer.sizeChanged(gl, w, h);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				renderer.drawFrame(gl);
			}
		});
	}

	public Main getMain() {
		return main;
	}

	public SimpleGLRenderer getGameRenderer() {
		return renderer;
	}

	public Screen getScreen() {
		return screen;
	}

	/** Builds the screen for one of GameConstants' screen ids and shows it. */
	public void setScreen(int code) {
		Screen next;
		// Ids without a case here, such as BlankScreen (-1), BattleMenuScreen (2), SoundMenuScreen
		// (6) or ItemSetsMenuScreen (7), fall to the default and get a BlankScreen; only
		// GameScreen and PracticeScreen receive the renderer.
		switch (code) {
		case GameConstants.OptionsMenuScreen: next = new OptionsMenuScreen(main); break;
		case GameConstants.ControllerMenuScreen: next = new ControllerMenuScreen(main); break;
		case GameConstants.CustomMenuScreen: next = new CustomMenuScreen(main); break;
		case GameConstants.GameScreen: next = new GameScreen(main, renderer); break;
		case GameConstants.LobbyScreen: next = new LobbyScreen(main); break;
		case GameConstants.KeyMapScreen: next = new KeyMapScreen(main); break;
		case GameConstants.HowToScreen: next = new HowToScreen(main); break;
		case GameConstants.AchievmentScreen: next = new AchievementScreen(main); break;
		case GameConstants.CreditScreen: next = new CreditScreen(main); break;
		case GameConstants.IntroScreen: next = new IntroScreen(main); break;
		case GameConstants.PracticeScreen: next = new PracticeScreen(main, renderer); break;
		case GameConstants.StartMenuFree: next = new StartMenuFree(main); break;
		case GameConstants.PracticeLevelScreen: next = new PracticeLevelScreen(main); break;
		default: next = new BlankScreen();
		}
		// Initialising before the two assignments below means neither getScreen nor the renderer
		// is handed the new screen until initScreen has returned.
		next.initScreen();
		screen = next;
		renderer.setScreen(next);
	}
}
