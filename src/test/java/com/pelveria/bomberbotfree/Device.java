package com.pelveria.bomberbotfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.games.Games;
import com.pelveria.bomberbotfree.screens.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Plays the device's part for one or more Main instances in this JVM: it starts them, plays the
 * GL thread with a no-op GL (surface created, size changed, then a frame every 1/60 s of game
 * time with the main looper idled between frames) and feeds them taps and keys.
 */
public class Device {
	public static final int WIDTH = 800, HEIGHT = 480;
	private static final Duration FRAME = Duration.ofNanos(16_666_667);

	/** A GL that draws nothing; glGetString answers a version string. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == String.class) return "1.0";
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				return null;
			});

	public final List<Player> players = new ArrayList<>();

	/** One running Main and the screen it showed last. */
	public static class Player {
		public final ActivityController<Main> controller;
		public final Main main;
		private Screen shown;
		final int number;

		Player(int number) {
			this.number = number;
			controller = Robolectric.buildActivity(Main.class).setup();
			main = controller.get();
			// The sound pool reports its effects loaded, as a device does once it has decoded them.
			android.media.SoundPool pool = get(main.getSoundSystem(), "sp");
			for (int sound : new int[] { R.raw.explosion, R.raw.punch1, R.raw.punch2, R.raw.stick2, R.raw.message, R.raw.alarm }) {
				shadowOf(pool).notifyResourceLoaded(sound, true);
			}
			main.getRenderer().surfaceCreated(GL);
			main.getRenderer().sizeChanged(GL, WIDTH, HEIGHT);
		}

		public Screen screen() {
			return main.getScreen();
		}

		void frame() {
			main.getRenderer().drawFrame(GL);
			if (shown != main.getScreen()) {
				shown = main.getScreen();
				System.out.println("[player " + number + "] screen: " + shown.getClass().getSimpleName());
			}
		}

		public void touch(int action, float x, float y) {
			long t = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			main.dispatchTouchEvent(e);
			e.recycle();
		}

		public void key(int code, boolean down) {
			main.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
		}
	}

	public Device(int count) {
		// A new test is a new world: the games service's stand-in forgets the players of the last.
		for (java.lang.reflect.Field f : Games.RealTimeMultiplayer.getClass().getDeclaredFields()) {
			Object state = get(Games.RealTimeMultiplayer, f.getName());
			if (state instanceof java.util.Map) ((java.util.Map<?, ?>) state).clear();
			if (state instanceof java.util.Collection) ((java.util.Collection<?>) state).clear();
		}
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.scores.clear();
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		for (int i = 1; i <= count; i++) {
			players.add(new Player(i));
		}
		frames(1);
	}

	public Player player(int number) {
		return players.get(number - 1);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			for (Player p : players) {
				p.frame();
			}
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		}
	}

	public void seconds(double seconds) {
		frames((int) Math.round(seconds * 60));
	}

	/** Runs frames until the test holds or the seconds run out; says whether it held. */
	public boolean until(double seconds, java.util.function.BooleanSupplier test) {
		for (int i = 0; i < seconds * 60; i++) {
			if (test.getAsBoolean()) {
				return true;
			}
			frames(1);
		}
		return test.getAsBoolean();
	}

	public void tap(Player p, float x, float y) {
		p.touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		p.touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void press(Player p, int code) {
		p.key(code, true);
		frames(2);
		p.key(code, false);
		frames(2);
	}

	/**
	 * Runs a script: lines or ';'-separated commands "wait S", "tap X Y", "key CODE", "hold CODE S",
	 * "back". A
	 * command starting with "@N " goes to player N only, others to every player.
	 */
	public void run(String script) {
		for (String line : script.split("[;\n]")) {
			line = line.trim();
			if (line.isEmpty()) continue;
			List<Player> to = players;
			if (line.startsWith("@")) {
				int space = line.indexOf(' ');
				to = List.of(player(Integer.parseInt(line.substring(1, space))));
				line = line.substring(space + 1).trim();
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+");
			for (Player p : to) {
				switch (w[0]) {
				case "wait": break;
				case "tap": tap(p, Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
				case "key": press(p, Integer.parseInt(w[1])); break;
				case "hold": p.key(Integer.parseInt(w[1]), true); break;
				case "back": press(p, KeyEvent.KEYCODE_BACK); break;
				default: throw new IllegalArgumentException("unknown command: " + line);
				}
			}
			if (w[0].equals("wait") || w[0].equals("hold")) {
				seconds(Double.parseDouble(w[w.length - 1]));
			}
			if (w[0].equals("hold")) {
				for (Player p : to) p.key(Integer.parseInt(w[1]), false);
			}
		}
	}

	/** A private field of the app's code, read as the tests need it. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the middle of a hit box: x, y from the top, half width, half height. */
	public void tap(Player p, float[] hitBox) {
		tap(p, hitBox[0], hitBox[1]);
	}
}
