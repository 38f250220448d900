/*
 * Lays out and colors the six sets of flat rectangles that make up a bot's body, one set per pose:
 * punching down, punching up, punching sideways, facing down, facing up and facing sideways. Both
 * static methods take the sets in that order and write into the existing renderables in place, so
 * BotRect can build the arrays once and call these again whenever the bot's size, position or
 * colors change. Every size and offset is a multiple of one pixel unit derived from the bot's
 * width. The two sideways sets are laid out for a single facing, and BotRect reflects them around
 * bot.x for the other.
 */
package com.pelveria.bomberbotfree.graphics;

import com.pelveria.bomberbotfree.game.BomberBot;

public class BotMath {
	/**
	 * Each array must hold at least as many entries as the indices written here (7 for r0, 9 for
	 * r1, 10 for r2 and 9 each for r3 to r5), or the call throws ArrayIndexOutOfBoundsException.
	 * Positions are absolute, taken from the bot's current x and y, which is why BotRect resets
	 * its last known positions to that same x and y when it calls this.
	 */
	public static void assignAttributes(BomberBot bot, ColorRenderable[] r0, ColorRenderable[] r1,
		ColorRenderable[] r2, ColorRenderable[] r3, ColorRenderable[] r4,
		ColorRenderable[] r5) {
		// The body spans 32 units across twice the bot's width, so one unit is bot.w / 16; with
		// bot.w = 32 a unit is 2, and r0[6] is then given a full size of 50 by 36 before set
		// halves it.
		float pixel = bot.w * 2 / 32; // Width of one pixel
		float x = bot.x; // The x coordinate for the center of the body
		// Rect centers are measured from a point one bot width above bot.y; with bot.y = 100 and
		// bot.w = 32 that point is 132, so r3[7], at 23 units below, gets y = 132 - 46 = 86.
		float y = bot.y + (bot.w); // The y coordinate for the center of the rectangles
		
		// Punching down
		set(r0[0], x + (11 * pixel),
			y - (15 * pixel), 7 * pixel, 3 * pixel);
		set(r0[1], x + (1.5f * pixel), y - (15.5f * pixel),
			11 * pixel, 4 * pixel);
		set(r0[2], x, y - (18.5f * pixel), 11 * pixel, 4 * pixel);
		set(r0[3], x, y - (23.5f * pixel), 11 * pixel, 5 * pixel);
		set(r0[4], x - (7.5f * pixel), y - (16 * pixel),
			8 * pixel, 5 * pixel);
		set(r0[5], x - (7.5f * pixel), y - (27.5f * pixel),
			8 * pixel, 6 * pixel);
		set(r0[6], x, y - (4.5f * pixel), 25 * pixel, 18 * pixel);
		
		// Punching up
		set(r1[0], x + (.5f * pixel), y - (14 * pixel),
			14 * pixel, 5 * pixel);
		set(r1[1], x - (.5f * pixel), y - (18 * pixel),
			12 * pixel, 5 * pixel);
		set(r1[2], x, y - (22 * pixel), 11 * pixel, 4 * pixel);
		set(r1[3], x, y - (25.5f * pixel), 11 * pixel, 3 * pixel);
		set(r1[4], x + (8.5f * pixel), y + (8 * pixel),
			8 * pixel, 3 * pixel);
		set(r1[5], x - (10.5f * pixel), y - (20.5f * pixel),
			8 * pixel, 4 * pixel);
		set(r1[6], x - (10.5f * pixel), y - (13 * pixel),
			8 * pixel, 9 * pixel);
		set(r1[7], x + (10.5f * pixel), y - (13 * pixel),
			6 * pixel, 3 * pixel);
		set(r1[8], x, y - (2.5f * pixel), 25 * pixel, 18 * pixel);
		
		// Punching sideways
		set(r2[0], x - (1 * pixel), y - (17.5f * pixel),
			22 * pixel, 3 * pixel);
		set(r2[1], x - (3.5f * pixel), y - (15 * pixel),
			12 * pixel, 4 * pixel);
		set(r2[2], x - (2.5f * pixel), y - (8.5f * pixel),
			14 * pixel, 9 * pixel);
		set(r2[3], x + (4 * pixel), y - (11.5f * pixel),
			3 * pixel, 2 * pixel);
		set(r2[4], x + (11.5f * pixel), y - (6.5f * pixel),
			6 * pixel, 6 * pixel);
		set(r2[5], x - (10 * pixel), y - (4.5f * pixel),
			2 * pixel, 6 * pixel);
		set(r2[6], x - (4 * pixel), y - (6 * pixel), 7 * pixel,
			9 * pixel);
		set(r2[7], x, y + (1 * pixel), 17 * pixel, 3 * pixel);
		set(r2[8], x - (3 * pixel), y + (7 * pixel), 11 * pixel,
			11 * pixel);
		set(r2[9], x, y + (13.5f * pixel), 17 * pixel, 4 * pixel);
		
		// Facing down
		float offsetx = x + (3 * pixel);
		float offsety = y - (9.5f * pixel);
		float h1 = 3 * pixel;
		float h2 = 2 * pixel;
		// h3 and wf are passed to set as width and height, so r3[0] and r3[1] come out 7 units
		// wide and 8 units tall.
		float h3 = 7 * pixel;
		float wf = 8 * pixel;
		
		set(r3[0], x - (11 * pixel), y - (7.5f * pixel), h3, wf);
		set(r3[1], x + (11 * pixel), y - (7.5f * pixel), h3, wf);
		set(r3[2], x - (10.5f * pixel), y - (19 * pixel), 8 * pixel, 5 * pixel);
		set(r3[3], x + (10.5f * pixel), y - (19 * pixel), 8 * pixel, 5 * pixel);
		set(r3[4], x, y - (10 * pixel), 15 * pixel, 7 * pixel);
		set(r3[5], x, y - (14.5f * pixel), 11 * pixel, 4 * pixel);
		set(r3[6], x, y - (18 * pixel), 11 * pixel, 4 * pixel);
		set(r3[7], x, y - (23 * pixel), 11 * pixel, 6 * pixel);
		set(r3[8], x, y + (2.5f * pixel), 25 * pixel, 18 * pixel);
		
		// Facing up
		set(r4[0], x - (11 * pixel), y - (10 * pixel),
			7 * pixel, 9 * pixel);
		set(r4[1], x + (11 * pixel), y - (10 * pixel),
			7 * pixel, 9 * pixel);
		set(r4[2], x - (13.5f * pixel), y - (16.5f * pixel),
			2 * pixel, 4 * pixel);
		set(r4[3], x + (13.5f * pixel), y - (16.5f * pixel),
			2 * pixel, 4 * pixel);
		set(r4[4], x, y - (13.5f * pixel), 15 * pixel, 8 * pixel);
		set(r4[5], x, y - (18.5f * pixel), 11 * pixel, 4 * pixel);
		set(r4[6], x, y - (22 * pixel), 11 * pixel, 4 * pixel);
		set(r4[7], x, y - (25.5f * pixel), 11 * pixel, 3 * pixel);
		set(r4[8], x, y, 25 * pixel, 19 * pixel);
		
		// Facing sideways
		set(r5[0], x - (2.5f * pixel), y - (8.5f * pixel),
			14 * pixel, 10 * pixel);
		set(r5[1], x - (5 * pixel), y - (6 * pixel), 9 * pixel,
			7 * pixel);
		set(r5[2], x - (1 * pixel), y - (17.5f * pixel),
			22 * pixel, 3 * pixel);
		set(r5[3], x + (8.5f * pixel), y - (8.5f * pixel),
			4 * pixel, 4 * pixel);
		set(r5[4], x + (3.5f * pixel), y - (14.5f * pixel),
			6 * pixel, 6 * pixel);
		set(r5[5], x - (8.5f * pixel), y - (15 * pixel),
			2 * pixel, 4 * pixel);
		set(r5[6], x - (2 * pixel), y + (13.5f * pixel),
			17 * pixel, 4 * pixel);
		set(r5[7], x - (5 * pixel), y + (7 * pixel), 11 * pixel,
			11 * pixel);
		set(r5[8], x - (2 * pixel), y + pixel, 17 * pixel, 3 * pixel);
	}
	
	/**
	 * A simplified rectangle setting method; w and h are full sizes and are stored halved.
	 */
	private static void set(ColorRenderable r, float x, float y, float w,
		float h) {
		// x and y are the rect's center, and only half sizes are kept; at a unit of 2, a 7 by 3
		// unit rect stores w = 7 and h = 3.
		r.x = x;
		r.y = y;
		r.w = w / 2;
		r.h = h / 2;
	}
	
	/** Assigns the bot's colors to the rects */
	public static void assignColor(BomberBot bot, ColorRenderable[] r0, ColorRenderable[] r1,
		ColorRenderable[] r2, ColorRenderable[] r3, ColorRenderable[] r4,
		ColorRenderable[] r5) {
		// bot.color is read as six RGB triples at indices 0-2, 3-5, 6-8, 9-11, 12-14 and 15-17, so
		// it must hold at least 18 values. Several rects share one triple, and the triple at 0-2
		// goes to the 25-unit-wide rect of each front or back set (r0[6], r1[8], r3[8], r4[8]).
		float[] color = bot.color;
		setColor(r0[0], color[6], color[7], color[8]);
		setColor(r0[5], color[6], color[7], color[8]);
		setColor(r0[1], color[9], color[10], color[11]);
		setColor(r0[2], color[9], color[10], color[11]);
		setColor(r0[3], color[15], color[16], color[17]);
		setColor(r0[4], color[3], color[4], color[5]);
		setColor(r0[6], color[0], color[1], color[2]);
		setColor(r1[0], color[9], color[10], color[11]);
		setColor(r1[1], color[9], color[10], color[11]);
		setColor(r1[2], color[12], color[13], color[14]);
		setColor(r1[3], color[15], color[16], color[17]);
		setColor(r1[4], color[6], color[7], color[8]);
		setColor(r1[5], color[6], color[7], color[8]);
		setColor(r1[6], color[3], color[4], color[5]);
		setColor(r1[7], color[3], color[4], color[5]);
		setColor(r1[8], color[0], color[1], color[2]);
		setColor(r2[0], color[15], color[16], color[17]);
		setColor(r2[1], color[12], color[13], color[14]);
		setColor(r2[2], color[9], color[10], color[11]);
		setColor(r2[3], color[6], color[7], color[8]);
		setColor(r2[4], color[6], color[7], color[8]);
		setColor(r2[5], color[3], color[4], color[5]);
		setColor(r2[6], color[3], color[4], color[5]);
		setColor(r2[7], color[0], color[1], color[2]);
		setColor(r2[8], color[0], color[1], color[2]);
		setColor(r2[9], color[0], color[1], color[2]);
		setColor(r3[0], color[3], color[4], color[5]);
		setColor(r3[1], color[3], color[4], color[5]);
		setColor(r3[2], color[6], color[7], color[8]);
		setColor(r3[3], color[6], color[7], color[8]);
		setColor(r3[4], color[9], color[10], color[11]);
		setColor(r3[5], color[9], color[10], color[11]);
		setColor(r3[6], color[12], color[13], color[14]);
		setColor(r3[7], color[15], color[16], color[17]);
		setColor(r3[8], color[0], color[1], color[2]);
		setColor(r4[0], color[3], color[4], color[5]);
		setColor(r4[1], color[3], color[4], color[5]);
		setColor(r4[2], color[6], color[7], color[8]);
		setColor(r4[3], color[6], color[7], color[8]);
		setColor(r4[4], color[9], color[10], color[11]);
		setColor(r4[5], color[9], color[10], color[11]);
		setColor(r4[6], color[12], color[13], color[14]);
		setColor(r4[7], color[15], color[16], color[17]);
		setColor(r4[8], color[0], color[1], color[2]);
		setColor(r5[0], color[9], color[10], color[11]);
		setColor(r5[1], color[3], color[4], color[5]);
		setColor(r5[2], color[15], color[16], color[17]);
		setColor(r5[3], color[6], color[7], color[8]);
		setColor(r5[4], color[6], color[7], color[8]);
		setColor(r5[5], color[12], color[13], color[14]);
		setColor(r5[6], color[0], color[1], color[2]);
		setColor(r5[7], color[0], color[1], color[2]);
		setColor(r5[8], color[0], color[1], color[2]);
	}
	
	/** Sets the RGB components of the rect's color. */
	private static void setColor(ColorRenderable r, float r255, float g255,
		float b255) {
		// Only indices 0 to 2 of the rect's color array are written, so any further entries keep
		// their values. The values are copied exactly as given, with no scaling.
		r.color[0] = r255;
		r.color[1] = g255;
		r.color[2] = b255;
	}
}
