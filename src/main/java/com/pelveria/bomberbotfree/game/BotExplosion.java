/*
 * Builds and animates the wreckage of a destroyed bot at the bot's position. There are six
 * textured body pieces, three untextured rectangles coloured like the head and hands, and a batch
 * of small chunk, flame and smoke particles, each given a random outward direction, speed and
 * spin. update advances every visible particle and counts the finished ones. Once all of them are
 * finished it asks ExplosionControl to drop this explosion by its stored index. draw renders the
 * untextured pieces first, then the textured head, hands and treads with two different blend
 * functions.
 */
package com.pelveria.bomberbotfree.game;

import com.pelveria.bomberbotfree.graphics.Particle;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.RandomUtil;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BotExplosion {
	/**
	 * Flame and smoke sizes, also fractions of screen width, are well below the chunk sizes.
	 */
	private static final float MinSmallSize = 0.0035f;
	private static final float MaxSmallSize = 0.0040f;
	private static final float MinPartLength = 0.005f; // relative to screen
														// width
	private static final float MaxPartLength = 0.01f; // relative to screen width
	private static final float MinAngle = 0.0f;
	private static final float MaxAngle = 360f;
	private static final float MaxRotationRate = 360f * 3;
	/**
	 * Mirroring the maximum makes the spin direction random as well as its rate.
	 */
	private static final float MinRotationRate = -MaxRotationRate;
	private static final float MaxVelocity = 1f; // relative to screen width
	private static final float MinVelocity = 0.5f;
	private static final int MaxParticles = 75;
	private static final int MinParticles = 50;
	/**
	 * Indices into parts, matching the sprite assignments in the constructor.
	 */
	private static final int Head = 0;
	private static final int Hand1 = 1;
	private static final int Hand2 = 2;
	private static final int TreadV = 3;
	private static final int TreadH1 = 4;
	private static final int TreadH2 = 5;
	private Random rng = new Random();
	/**
	 * Screen size is read once, when the object is created; every size and speed below scales with
	 * it.
	 */
	private float width = App.screenWidth();
	private float height = App.screenHeight();
	private Particle[] particle;
	private Particle[] partRect;
	private Particle[] parts; // 0 = Head, 1 = Hand1, 2 = Hand2, 3 = TreadV, 4
								// = TreadH1, 5 = TreadH2
	private ExplosionControl ec;
	/**
	 * Slot in ec that this explosion clears itself from when finished.
	 */
	private int explosionIndex;

	public BotExplosion(ExplosionControl ec, BomberBot bot, Sprite[] sprites,
			Sprite bgSprite, int index) {
		this.ec = ec;
		this.explosionIndex = index;

		// solid chunks
		float scale = ((height / 12) / 32);
		// scale maps 32-pixel art to a twelfth of the screen height: a height of 960 gives 80/32 =
		// 2.5, so the head half-width is 26*2.5/2 = 32.5.
		partRect = new Particle[3];
		for (int i = 0; i < partRect.length; i++) {
			partRect[i] = new Particle(bgSprite);
			partRect[i].useTexture = false;
		}

		// all 6 parts, bot's texture
		parts = new Particle[6];
		// Both hands share sprites[1] and both horizontal treads share sprites[3], so sprites
		// needs at least four entries.
		parts[Head] = new Particle(sprites[0]);
		parts[Hand1] = new Particle(sprites[1]);
		parts[Hand2] = new Particle(sprites[1]);
		parts[TreadV] = new Particle(sprites[2]);
		parts[TreadH1] = new Particle(sprites[3]);
		parts[TreadH2] = new Particle(sprites[3]);

		// w and h are half-sizes. Rectangle 0 matches the head, and rectangles 1 and 2 match the
		// hands.
		parts[Head].w = partRect[0].w = (26 * scale) / 2;
		parts[Head].h = partRect[0].h = (19 * scale) / 2;
		parts[Hand1].w = parts[Hand2].w = partRect[1].w = partRect[2].w = (9 * scale) / 2;
		parts[Hand1].h = parts[Hand2].h = partRect[1].h = partRect[2].h = (6 * scale) / 2;
		parts[TreadV].w = (8 * scale) / 2;
		parts[TreadV].h = (24 * scale) / 2;
		parts[TreadH1].w = parts[TreadH1].w = parts[TreadH2].w = parts[TreadH2].w = (28 * scale) / 2;
		parts[TreadH1].h = parts[TreadH1].h = parts[TreadH2].h = parts[TreadH2].h = (11 * scale) / 2;

		// set up parts
		for (int i = 0; i < parts.length; i++) {
			parts[i].scalePerSec = 1f;
			parts[i].x = bot.x;
			parts[i].y = bot.y;
			// degrees to radians
			float angle = (float) (RandomUtil.getRandom(MinAngle, MaxAngle) * 0.017453292519943295);
			parts[i].angle = angle;
			// Speed is drawn from half to one screen width, scaled by width.
			parts[i].velocity = RandomUtil.getRandom(MinVelocity * width,
					MaxVelocity * width);
			parts[i].vx = (float) (Math.cos(angle) * parts[i].velocity);
			parts[i].vy = (float) (Math.sin(angle) * parts[i].velocity);
			parts[i].rotationV = RandomUtil.getRandom(MinRotationRate,
					MaxRotationRate);
		}

		// set up rects
		for (int i = 0; i < partRect.length; i++) {
			partRect[i].scalePerSec = 1f;
			partRect[i].x = bot.x;
			partRect[i].y = bot.y;
		}
		// rects move along with the head and hands
		partRect[0].angle = parts[0].angle;
		// Copying angle, velocity, components and spin from the first three parts gives each
		// rectangle the same motion values as the head or hand it sits under.
		partRect[1].angle = parts[1].angle;
		partRect[2].angle = parts[2].angle;

		partRect[0].velocity = parts[0].velocity;
		partRect[1].velocity = parts[1].velocity;
		partRect[2].velocity = parts[2].velocity;

		partRect[0].vx = parts[0].vx;
		partRect[1].vx = parts[1].vx;
		partRect[2].vx = parts[2].vx;

		partRect[0].vy = parts[0].vy;
		partRect[1].vy = parts[1].vy;
		partRect[2].vy = parts[2].vy;

		partRect[0].rotationV = parts[0].rotationV;
		partRect[1].rotationV = parts[1].rotationV;
		partRect[2].rotationV = parts[2].rotationV;

		// The head rectangle takes the first RGB triple of bot.color and the hand rectangles take
		// the third (indices 6 to 8).
		partRect[0].color[0] = bot.color[0];
		partRect[0].color[1] = bot.color[1];
		partRect[0].color[2] = bot.color[2];

		partRect[1].color[0] = partRect[2].color[0] = bot.color[0 + 6];
		partRect[1].color[1] = partRect[2].color[1] = bot.color[1 + 6];
		partRect[1].color[2] = partRect[2].color[2] = bot.color[2 + 6];

		// generate bomber bot particles, random rotations, magnitudes
		generateParticles(bot, bgSprite);
	}

	private void generateParticles(BomberBot bot, Sprite bgSprite) {
		// Palette of six opaque colours taken from the bot, used for chunk particles.
		float[][] botColors = generateBotColorArray(bot.color);

		int numOfParticles = RandomUtil.getRandom(MinParticles, MaxParticles);
		float minSize = MinPartLength * width;
		float maxSize = MaxPartLength * width;
		float minSmallSize = MinSmallSize * width;
		float maxSmallSize = MaxSmallSize * width;
		float minVelocity = MinVelocity * width;
		float maxVelocity = MaxVelocity * width;
		// Slow speeds are a third of the full range: with width 480, flame and smoke move 80 to
		// 160 instead of 240 to 480.
		float minSlowVelocity = (MinVelocity / 3) * width;
		float maxSlowVelocity = (MaxVelocity / 3) * width;

		numOfParticles = 30;
		particle = new Particle[numOfParticles];
		// generate particles
		for (int i = 0; i < numOfParticles; i++) {
			particle[i] = new Particle(bgSprite);
			particle[i].useTexture = false;

			// set x, y to bomberbot x, y
			particle[i].x = bot.x;
			particle[i].y = bot.y;

			// set angle of velocity, degrees to radians
			float angle = (float) (RandomUtil.getRandom(MinAngle, MaxAngle) * 0.017453292519943295);
			particle[i].angle = angle;

			// randomize the particle's type
			if (rng.nextFloat() < 0.95f) {
				particle[i].type = rng.nextInt(2) + 1;
			}

			switch (particle[i].type) {
			// bot piece
			case 0:
				// set particle dimensions
				particle[i].w = RandomUtil.getRandom(minSize, maxSize) / 2;
				particle[i].h = RandomUtil.getRandom(minSize, maxSize) / 2;

				// set particle velocities
				particle[i].velocity = RandomUtil.getRandom(minVelocity,
						maxVelocity);
				particle[i].vx = (float) (Math.cos(angle) * particle[i].velocity);
				particle[i].vy = (float) (Math.sin(angle) * particle[i].velocity);

				// set particle rotationV
				particle[i].rotationV = RandomUtil.getRandom(MinRotationRate,
						MaxRotationRate);

				// The array is assigned, not copied, so chunks with the same palette entry share
				// one colour array.
				particle[i].color = botColors[rng.nextInt
						(botColors.length)];
				break;
			// small flame
			case 1:
				// set particle dimensions
				particle[i].w = RandomUtil.getRandom(minSmallSize, maxSmallSize) / 2;
				particle[i].h = RandomUtil.getRandom(minSmallSize, maxSmallSize) / 2;

				// set particle velocities
				particle[i].velocity = RandomUtil.getRandom(minSlowVelocity,
						maxSlowVelocity);
				particle[i].vx = (float) (Math.cos(angle) * particle[i].velocity);
				particle[i].vy = (float) (Math.sin(angle) * particle[i].velocity);

				// set particle rotationV
				particle[i].rotationV = RandomUtil.getRandom(0f, 10f);
				particle[i].alphaChangePerSec = RandomUtil.getRandom(0.7f, 1.0f);

				// Each flame gets its own new colour array.
				particle[i].color = getFlameColor();
				break;
			// smoke flame
			case 2:
				// set particle dimensions
				particle[i].w = RandomUtil.getRandom(minSmallSize, maxSmallSize) / 2;
				particle[i].h = RandomUtil.getRandom(minSmallSize, maxSmallSize) / 2;

				// set particle velocities
				particle[i].velocity = RandomUtil.getRandom(minSlowVelocity,
						maxSlowVelocity);
				particle[i].vx = (float) (Math.cos(angle) * particle[i].velocity);
				particle[i].vy = (float) (Math.sin(angle) * particle[i].velocity);

				// set particle rotationV
				particle[i].rotationV = RandomUtil.getRandom(0f, 10f);
				particle[i].alphaChangePerSec = RandomUtil.getRandom(0.7f, 1.0f);

				particle[i].color = getSmokeColor();
				break;
			}
		}
	}

	/**
	 * Returns a random red-to-orange colour: red is fixed, green varies from 0 to 0.4, blue is
	 * zero, and alpha is random.
	 */
	private float[] getFlameColor() {
		float[] color = new float[4];
		// r
		color[0] = 0.9f;
		// g
		color[1] = RandomUtil.getRandom(0, 0.4f);
		// b
		color[2] = 0;
		// a
		color[3] = RandomUtil.getRandom(0.1f, 1);
		return color;
	}

	/**
	 * Returns a random grey with equal RGB parts and random alpha.
	 */
	private float[] getSmokeColor() {
		float[] color = new float[4];
		// r, g, b
		color[0] = color[1] = color[2] = RandomUtil.getRandom(0.01f, 0.8f);

		// a
		color[3] = RandomUtil.getRandom(0.1f, 1);
		return color;
	}

	/**
	 * Splits a flat colour array into six RGBA entries, reading 18 values three at a time and
	 * forcing alpha to 1; for example colors[2] comes from color[6..8].
	 */
	private float[][] generateBotColorArray(float[] color) {
		float[][] colors = new float[6][4];

		// 6 colors
		int c = 0;
		for (int i = 0; i < colors.length; i++) {
			// r
			colors[i][0] = color[c++];

			// g
			colors[i][1] = color[c++];

			// b
			colors[i][2] = color[c++];

			// a
			colors[i][3] = 1;
		}
		return colors;
	}

	/**
	 * Each call counts finished pieces from scratch, so the total must be reached in a single
	 * pass.
	 */
	public void update(double secondsPassed) {
		int doneParts = 0;
		// update particles
		for (int i = 0; i < particle.length; i++) {
			if (particle[i].visible) {
				particle[i].updateValues(secondsPassed);

				// A small particle counts as finished only when its alpha is exactly zero.
				if (particle[i].color[3] == 0) {
					// particle is done burning
					doneParts++;
					// set visible flag to false to save render of
					// transparent texture
					particle[i].visible = false;
				}
			} else {
				doneParts++;
			}
		}

		for (int i = 0; i < partRect.length; i++) {
			if (partRect[i].visible) {
				partRect[i].updateValues(secondsPassed);
			} else {
				// Rectangles and body parts count as finished only once their visible flag is
				// false; this method never clears it for them.
				doneParts++;
			}
		}

		for (int i = 0; i < parts.length; i++) {
			if (parts[i].visible) {
				parts[i].updateValues(secondsPassed);
			} else {
				doneParts++;
			}
		}

		// With 30 small particles, 3 rectangles and 6 parts, all 39 must be finished before
		// removal.
		if (doneParts == particle.length + parts.length + partRect.length) {
			// delete this object
			ec.nullifyBotExplosion(explosionIndex);
		}
	}

	public void draw(GL10 gl) {
		// First pass draws untextured pieces only.
		GraphicUtil.beginDrawing(gl, false);

		// quickly draw solids/smoke
		for (int i = 0; i < particle.length; i++) {
			particle[i].draw(gl);
		}
		for (int i = 0; i < partRect.length; i++) {
			partRect[i].draw(gl);
		}

		// Second pass draws with texturing on.
		GraphicUtil.beginDrawing(gl, true);
		
		//draw head and hands
		gl.glBindTexture(GL10.GL_TEXTURE_2D, parts[0].getSprite().getTextureName());
		// GL_ONE as the source factor treats the head and hand colours as already multiplied by
		// alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		parts[0].draw(gl);
		parts[1].draw(gl);
		parts[2].draw(gl);
		
		//draw treads
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, parts[3].getSprite().getTextureName());
		parts[3].draw(gl);
		parts[4].draw(gl);
		parts[5].draw(gl);
	}
}
