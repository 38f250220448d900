/*
 * Draws a retro perspective grid: green horizontal lines scroll down the lower screen while green
 * lines fan from the bottom edge toward the top centre, all framed by black panels. setWH must run
 * before setXY, because setXY reads the half-sizes that setWH stores in back[0] and vert[i].h.
 * Every piece is a ColorRenderable on the blank sprite, and w and h are half-extents, so sizes are
 * halved throughout. draw moves the horizontal lines by pixelsPerSec, then paints in an order
 * where later pieces cover earlier ones.
 */
package com.pelveria.bomberbotfree.graphics;

import com.pelveria.bomberbotfree.Main;

import javax.microedition.khronos.opengles.GL10;

public class FutureMan {

	// ---------------------------------------------------------------
	// //
	// Data
	// //
	// ---------------------------------------------------------------

	private Main main;

	/**
	 * back holds the black backdrop, a black top band, the green horizon line under that band and
	 * a green line at the bottom edge; border holds black panels to the left, right, below and
	 * above the screen.
	 */
	public ColorRenderable[] back, border, hor, vert;

	private int horLines, vertLines;

	public double pixelsPerSec;

	// ---------------------------------------------------------------
	// //
	// Constructor
	// //
	// ---------------------------------------------------------------

	public FutureMan(Main main, int horLines, int vertLines) {
		this.main = main;

		this.horLines = horLines;
		this.vertLines = vertLines;

		createGraphics();
	}

	private void createGraphics() {
		Sprite blankSprite = main.getBlankSprite();

		float[] black = { 0f, 0f, 0f, 1f };
		float[] green = { 0f, 0.8f, 0f, 1f };

		back = new ColorRenderable[4];
		generateRenderables(back, blankSprite, black);
		// Only the two line pieces of back turn green; the backdrop and top band stay black.
		System.arraycopy(green, 0, back[2].color, 0, green.length);
		System.arraycopy(green, 0, back[3].color, 0, green.length);

		border = new ColorRenderable[4];
		generateRenderables(border, blankSprite, black);

		hor = new ColorRenderable[horLines];
		generateRenderables(hor, blankSprite, green);

		vert = new ColorRenderable[vertLines];
		generateRenderables(vert, blankSprite, green);
	}

	private void generateRenderables(ColorRenderable[] array, Sprite sprite,
			float[] color) {
		for (int i = 0; i < array.length; i++) {
			array[i] = new ColorRenderable(sprite);
			array[i].useTexture = false;
			System.arraycopy(color, 0, array[i].color, 0, color.length);
		}
	}

	public void setWH(float screenWidth, float screenHeight) {

		float lineH = screenWidth * 0.01f;
		// Vertical lines fan across 1.5 times the screen width, so the outer ones run past the
		// sides and are covered by the borders.
		float verW = 1.5f * screenWidth;

		// back
		back[0].w = screenWidth / 2;
		back[0].h = screenHeight / 2;

		back[1].w = screenWidth / 2;
		back[1].h = (0.4f * screenHeight) / 2;

		back[2].w = screenWidth / 2;
		back[2].h = lineH / 2;

		back[3].w = screenWidth / 2;
		back[3].h = lineH / 2;

		// border
		border[0].w = (0.3f * screenWidth) / 2;
		border[0].h = (1.1f * screenHeight) / 2;

		border[1].w = (0.3f * screenWidth) / 2;
		border[1].h = (1.1f * screenHeight) / 2;

		border[2].w = screenWidth / 2;
		border[2].h = (0.1f * screenHeight) / 2;

		border[3].w = screenWidth / 2;
		border[3].h = (0.1f * screenHeight) / 2;

		// lines
		for (int i = 0; i < hor.length; i++) {
			hor[i].w = screenWidth / 2;
			hor[i].h = lineH / 2;
		}

		float verOffset = verW / (vertLines - 1);
		float horOffset = 0 - (verW / 2);
		for (int i = 0; i < vert.length; i++) {
			vert[i].w = lineH / 2;
			// Length is the distance from the line's bottom point to the top centre; with width
			// 800, height 480 and five lines, the first starts 600 left of centre, giving
			// sqrt(600² + 480²) / 2 ≈ 384 as its half-length.
			vert[i].h = (float) Math.sqrt(Math.pow(horOffset - 0, 2)
					+ Math.pow(0 - screenHeight, 2)) / 2;
			horOffset += verOffset;
		}

	}

	public void setXY(float screenX, float screenY) {
		float screenWidth = back[0].w * 2f;
		float screenHeight = back[0].h * 2f;
		float verW = 1.5f * screenWidth;

		float verOffset = verW / (vertLines - 1);

		// back
		back[0].x = screenX;
		back[1].x = screenX;
		back[2].x = screenX;
		back[3].x = screenX;

		back[0].y = screenY;
		// The top band fills the upper 40% of the screen, and back[2] sits on its lower edge as
		// the horizon.
		back[1].y = screenY + (screenHeight / 2) - back[1].h;
		back[2].y = back[1].y - back[1].h;
		back[3].y = screenY - (screenHeight / 2);

		// border
		border[0].x = screenX - (screenWidth / 2) - border[0].w;
		border[1].x = screenX + (screenWidth / 2) + border[1].w;
		border[0].y = screenY;
		border[1].y = screenY;

		border[2].x = screenX;
		border[3].x = screenX;
		border[2].y = screenY - (screenHeight / 2) - border[2].h;
		border[3].y = screenY + (screenHeight / 2) + border[3].h;

		// hor
		float y = back[2].y;
		// Horizontal lines start evenly spaced over the lower 60%, from the horizon downward.
		float offset = (screenHeight - (back[1].h * 2)) / (horLines - 1);
		for (int i = 0; i < hor.length; i++) {
			hor[i].x = screenX;
			hor[i].y = y;
			y -= offset;
		}

		// vert
		float bottomY = screenY - screenHeight / 2;
		float topY = screenY + screenHeight / 2;
		float deltaY = Math.abs(bottomY - topY) / 2;
		float startX = screenX - verW / 2;
		for (int i = 0; i < vert.length; i++) {
			vert[i].y = screenY;
			// Angle from vertical in degrees is acos(half-height / half-length), e.g. acos(240 /
			// 384) ≈ 51°. It is negated left of centre so each line leans toward the top centre,
			// and its midpoint sits halfway between its bottom point and the centre.
			float angle = (float) (Math.acos(deltaY / vert[i].h) * (180 / Math.PI));
			if (startX < screenX) {
				angle *= -1;
				vert[i].x = startX + Math.abs(startX - screenX) / 2;

			} else
				vert[i].x = screenX + Math.abs(startX - screenX) / 2;

			vert[i].rotation[0] = angle;
			vert[i].rotation[3] = 1;
			startX += verOffset;
		}

	}

	public void draw(GL10 gl, double sec) {
		updateLines(sec);

		// back
		back[0].draw(gl);
		for (int i = 0; i < hor.length; i++)
			hor[i].draw(gl);
		for (int i = 0; i < vert.length; i++)
			vert[i].draw(gl);
		// The top band is drawn after the lines so it hides them above the horizon.
		back[1].draw(gl);
		back[2].draw(gl);

		// borders
		for (int i = 0; i < border.length; i++)
			border[i].draw(gl);

		// side
		back[3].draw(gl);
	}

	private void updateLines(double sec) {
		float backH = back[0].h * 2f;
		float horOffset = (backH - (back[1].h * 2f))
				/ (horLines - 1);
		for (int i = 0; i < hor.length; i++) {
			float top = back[0].y+ back[0].h;
			float colorChange = (top - hor[i].y) / (backH);
			// Speed grows with distance from the top, so lower lines move faster and give depth.
			hor[i].y -= pixelsPerSec * sec * colorChange;

			// A line that drops below the bottom edge moves above hor[i+1], or above hor[0] for
			// the last line, which in the usual order is the topmost line; the gap shrinks with
			// the same depth factor.
			if (hor[i].y < back[3].y) {
				if (i != hor.length - 1) {
					float top2 = back[0].y+ back[0].h;
					float colorChange2 = ((top2 - hor[i + 1].y) / (backH)) * 2f;
					hor[i].y = hor[i + 1].y + horOffset*colorChange2;
				} else {
					float top2 = back[0].y+ back[0].h;
					float colorChange2 = ((top2 - hor[0].y) / (backH)) * 2f;
					hor[i].y = hor[0].y+ horOffset*colorChange2;
				}
			}
		}
	}

}
