package com.pelveria.bomberbotfree.map;

import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.RandomUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Decorative bug that wanders inside the floor rectangle, switching at random between idling,
 * searching and scurrying. delta is in seconds, matching the radians-per-second rates.
 */
public class Bug {

	// Variables
	// Movement bounds, indexed by [X or Y][Min or Max].
	private float[][] limit = new float[2][2];
	// Body of the bug
	private Renderable body;
	// Speed and velocity of the bug
	private float speed, MaxV, MinV, vx, vy;
	// Current heading angle of the bug (radians).

	private float angle;
	// Angle limit.
	private final float angleLimit = 3.1415927f;
	// Time since the last mode change.
	private double modeTime,
	// Time before next mode change.
	changeTime;
	// Mode of the bug (Idle, Search, Scurry)
	private int mode;
	private float angleChangePerSec = 3.1415927f,
	// Rate at which bug's vector changes when searching or scurrying. (Radians
	// per second)
	searchAngleRate, lastSearchRate, scurryAngleRate, lastScurryRate,
			searchAngleFactor = 1f, scurryAngleFactor = 1f;
	private boolean hitLimit, rateChanged;
	// Time since the search and scurry angle rates changed.
	private double searchTime, scurryTime,
	// Time before the search and scurry angle rates change.
	searchAngleChangeTime, scurryAngleChangeTime;

	// Constants
	private final static int X = 0;
	private final static int Y = 1;
	private final static int Max = 1;
	private final static int Min = 0;

	// Modes
	private final static int Idle = 0;
	private final static int Search = 1;
	private final static int Scurry = 2;

	public Bug(Sprite s, Renderable floor, float sc) {
		// MinV keeps its default of 0, so Search speeds range from 0 to MaxV.
		MaxV = 75 * sc;

		body = new Renderable(s);
		body.rotation[3] = 1;
		body.w = 8f * sc / 2;
		body.h = 10f * sc / 2;

		// The limits are inset by body.h, the larger half-extent, on both axes so the body stays
		// on the floor whatever its heading.
		limit[X][Min] = floor.x - floor.w + body.h;
		limit[X][Max] = floor.x + floor.w - body.h;
		limit[Y][Min] = floor.y - floor.h + body.h;
		limit[Y][Max] = floor.y + floor.h - body.h;
		body.x = rng(limit[X][Min], limit[X][Max]);
		body.y = rng(limit[Y][Min], limit[Y][Max]);
		angle = rng(0, 6.2831855f);
		// Heading in degrees, sprite faces up
		body.rotation[0] = (float) (angle * 57.29577951308232) - 90;
		changeTime = rng(2, 5);
		speed = rng(MinV, MaxV);
		mode = RandomUtil.getRandom(0, 2);

		searchAngleRate = rng(0, 3.1415927f);
		lastSearchRate = searchAngleRate;
		scurryAngleRate = rng(0, 3.1415927f);
		lastScurryRate = scurryAngleRate;
		searchAngleChangeTime = rng(1, 2.75f);
		scurryAngleChangeTime = rng(0.2f, 0.4f);
	}

	private float rng(float min, float max) {
		return RandomUtil.getRandom(min, max);
	}

	public void update(double delta) {
		modeTime += delta;
		// The same mode may be picked again; each pick re-rolls its duration and speed.
		if (modeTime > changeTime) {
			mode = RandomUtil.getRandom(0, 2);
			modeTime = 0;
			switch (mode) {
			case Search:
				changeTime = rng(1, 6);
				speed = rng(MinV, MaxV);
				break;
			case Idle:
				changeTime = rng(0.5f, 8);
				speed = 0;
				break;
			case Scurry:
				changeTime = rng(0.5f, 2);
				speed = rng(MaxV / 2, MaxV);
				break;
			default:
				break;
			}
		}
		switch (mode) {
		case Scurry:
			// scurryAngleFactor flips at each re-roll, every 0.2 to 0.4 s, so the turn direction
			// alternates in a zig-zag.
			angle += scurryAngleRate * delta * scurryAngleFactor;
			vx = (float) (Math.cos(angle) * speed);
			vy = (float) (Math.sin(angle) * speed);
			body.x += vx * delta;
			body.y += vy * delta;
			body.rotation[0] = (float) (angle * 57.29577951308232) - 90;
			scurryTime += delta;
			if (scurryTime > scurryAngleChangeTime) {
				rateChanged = false;
				scurryTime = 0;
				scurryAngleRate = rng(0, 3.1415927f);
				lastScurryRate = scurryAngleRate;
				scurryAngleChangeTime = rng(0.2f, 0.4f);
				scurryAngleFactor = -scurryAngleFactor;
			}
			break;
		case Search:
			// Search re-rolls only every 1 to 2.75 s, so it curves in longer arcs than Scurry.
			angle += searchAngleRate * delta * searchAngleFactor;
			vx = (float) (Math.cos(angle) * speed);
			vy = (float) (Math.sin(angle) * speed);
			body.x += vx * delta;
			body.y += vy * delta;
			body.rotation[0] = (float) (angle * 57.29577951308232) - 90;
			searchTime += delta;
			if (searchTime > searchAngleChangeTime) {
				rateChanged = false;
				searchTime = 0;
				searchAngleRate = rng(0, 3.1415927f);
				lastSearchRate = searchAngleRate;
				searchAngleChangeTime = rng(1, 2.75f);
				searchAngleFactor = -searchAngleFactor;
			}
			break;
		case Idle:
		default:
			break;
		}
		// Clamp to the limits after moving; hitLimit then decides whether to steer harder.
		hitLimit = false;
		if (body.x < limit[X][Min]) {
			body.x = limit[X][Min];
			hitLimit = true;
		} else if (body.x > limit[X][Max]) {
			body.x = limit[X][Max];
			hitLimit = true;
		}
		if (body.y < limit[Y][Min]) {
			body.y = limit[Y][Min];
			hitLimit = true;
		} else if (body.y > limit[Y][Max]) {
			body.y = limit[Y][Max];
			hitLimit = true;
		}
		// Against a limit, the re-roll timer is pushed back by delta so the rate is not replaced
		// mid-turn. The rate grows by pi rad/s each second, capped at a magnitude of pi.
		if (hitLimit) {
			switch (mode) {
			case Search:
				rateChanged = true;
				searchAngleChangeTime += delta;
				searchAngleRate += angleChangePerSec * delta
						* searchAngleFactor;
				if (Math.abs(searchAngleRate) > 3.1415927f) {
					searchAngleRate = searchAngleFactor * 3.1415927f;
				}
				break;
			case Scurry:
				rateChanged = true;
				scurryAngleChangeTime += delta;
				scurryAngleRate += angleChangePerSec * delta
						* scurryAngleFactor;
				if (Math.abs(scurryAngleRate) > 3.1415927f) {
					scurryAngleRate = scurryAngleFactor * 3.1415927f;
				}
				break;
			}
		} else if (rateChanged) {
			// The rate is restored as it was; the factor is applied where the angle moves.
			switch (mode) {
			case Search:
				searchAngleRate = lastSearchRate;
				break;
			case Scurry:
				scurryAngleRate = lastScurryRate;
				break;
			}
		}
	}

	public void draw(GL10 gl) {
		body.draw(gl);
	}

}
