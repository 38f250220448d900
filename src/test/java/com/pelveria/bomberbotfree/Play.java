package com.pelveria.bomberbotfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: mvn -q test -Dtest=Play -Dplay="wait 8; tap 400 240" [-Dplayers=4]. It starts the
 * app and plays the script; the app's log and each screen change are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
	@Test
	public void play() {
		new Device(Integer.getInteger("players", 1)).run(System.getProperty("play", "wait 8"));
	}
}
