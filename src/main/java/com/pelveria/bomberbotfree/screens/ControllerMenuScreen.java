/*
 * Lets the player rearrange the on-screen controller over a mock map, so placement can be judged
 * against the play area: touching the d-pad or a button selects it, sliding moves it, and a second
 * finger pinches to resize it. Six boxed text buttons switch between moving one piece, all pieces
 * or only the buttons, and save, cancel or reset the layout. handleTouchEvent sends each event, by
 * touchMode, to one of three handlers that share the previous touch point, the cached hit boxes
 * and the pressed text button. initScreen must run before any touch or draw, because it builds
 * every graphic and hit box those paths read.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.game.ControllerHandler;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.MultiLineText;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.SaveData;

import javax.microedition.khronos.opengles.GL10;

public class ControllerMenuScreen implements Screen {

	/**
	 * Latest position of the first pointer, in raw screen pixels; -1 until the first event.
	 */
	private float pointerX = -1;
	private float pointerY = -1;
	/**
	 * Finger spacing when the second finger landed; the divisor of the pinch scale.
	 */
	private float oldDist;
	/**
	 * points[0] is the previous touch position that each drag delta is measured from; points[1]
	 * receives the pinch midpoint.
	 */
	private float[][] points = new float[2][2];
	
	/**
	 * Set only when a second finger lands more than 10 pixels from the first; cleared when any
	 * finger lifts.
	 */
	private boolean scaleAllowed = false;
	private ControllerHandler ch;

	private Renderable[] border;
	
	private Sprite blankSprite;
	/**
	 * text, box, back and textHitBox are parallel arrays indexed by the special-button constants.
	 */
	private TextTexture[] text;
	private BoxDraw[] box;
	private BoxDraw[] back;
	private float[][] textHitBox;
	private float[] dpadHitBox;
	private float[][] buttonHitBox;
	private TextTexture info;
	private String infoTemp;
	/**
	 * Set by setInfoText; drawText then applies infoTemp once and clears it.
	 */
	private boolean infoUpdated;
	
	private float alpha = 0;	// Phase of the pulsing highlight

	private float width;
	private float height;

	//Special Buttons
	private static final int Default = 0;
	/**
	 * These values index the text-button arrays and are the cases of triggerButtonAction.
	 */
	private static final int Save = 1;
	private static final int Cancel = 2;
	private static final int SelectAll = 3;
	private static final int SelectButtons = 4;
	private static final int DeSelect = 5;
	
	private static final int Bomb = 0;
	private static final int Punch = 1;
	private static final int Kick = 2;
	private static final int Detonate = 3;
	
	/**
	 * 0 to 3 is a button index, 4 is the d-pad, -1 is none; dragPart uses the same codes but is
	 * cleared on every lift.
	 */
	private int highlightedPart = -1;
	private int dragPart = -1;
	/**
	 * Width of the selected piece when touched or when a pinch ended; a pinch multiplies this, not
	 * the live width.
	 */
	private float baseScale;
	/**
	 * One Renderable reused for every highlight square drawn in a frame.
	 */
	private Renderable high;

	private int mode = Normal;
	private static final int Normal = 0;
	private static final int Scale = 1;
	
	/**
	 * 0, 1 and 2 match Drag, All and Buttons; changed only by the Select and Deselect text
	 * buttons.
	 */
	private int touchMode = 0;
	private static final int Drag = 0;
	private static final int All = 1;
	private static final int Buttons = 2;
	
	private ColorRenderable[] buttons;
	private FrameSprite dpad;

	/**
	 * Icons drawn over the buttons, kept at each button's position and sized to 0.6 of its width.
	 */
	private Renderable[] floppy;
	/**
	 * Keeps its old value when a touch misses every text button, so lift and slide checks still
	 * use that box; the inverted-state test stops it firing.
	 */
	private int lastButtonHit = 0;
	
	private Main main;

	private static final String TAG = ControllerMenuScreen.class.getSimpleName();

	/**
	 * Only caches the screen size here; graphics and hit boxes come from initScreen.
	 */
	public ControllerMenuScreen(Main main) {
		this.main = main;
		ch = this.main.getControllerHandler();
		width = App.screenWidth();
		height = App.screenHeight();

		blankSprite = this.main.getBlankSprite();
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		// getX() and getY() give the first pointer, which every handler uses as the touch point.
		pointerX = event.getX();
		pointerY = event.getY();
		switch(touchMode) {
		case Drag:
			normalTouch(event);
			break;
		case Buttons:
			buttonTouch(event);
			break;
		case All:
			allTouch(event);
			break;
		}
	}
	
	/**
	 * Moves the d-pad and all buttons together by the finger's movement since the last event.
	 * Screen y grows downward and drawing y grows upward, so y takes old minus new: a slide from
	 * (100,300) to (110,280) moves the pieces 10 right and 20 up.
	 */
	private void allTouch(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_DOWN:
			points[0][0] = pointerX;
			points[0][1] = pointerY;
			// Only the first text button under the finger is pressed.
			for(int i = 0; i < textHitBox.length; i++) {
				if(HitBoxer.isTouched(textHitBox[i], pointerX, pointerY)) {
					lastButtonHit = i;
					invertButton(i);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			dragPart = -1;
			// The action fires only if the finger lifts inside the pressed box and it is still
			// inverted, which means it never slid off.
			if(HitBoxer.isTouched(textHitBox[lastButtonHit], pointerX, pointerY)) {
				if(text[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
					triggerButtonAction(lastButtonHit);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//Move the dpad
			dpad.x += pointerX - points[0][0];
			dpad.y += points[0][1] - pointerY;
			dpad.assignCoordinates();
			// assignCoordinates updates the d-pad's frames before its hit box is read from its
			// first graphic.
			dpadHitBox = HitBoxer.getHitBox(dpad.graphic[0]);
			//Move the buttons
			for(int i = 0; i < buttons.length; i++) {
				buttons[i].x += pointerX - points[0][0];
				floppy[i].x = buttons[i].x;
				buttons[i].y += points[0][1] - pointerY;
				floppy[i].y = buttons[i].y;
			}
			buttonHitBox = HitBoxer.getHitBoxes(buttons);
			// Storing the current point makes the next move add only the new delta.
			points[0][0] = pointerX;
			points[0][1] = pointerY;
			// Sliding off a pressed text button releases it, so the later lift does nothing.
			if(HitBoxer.isTouched(textHitBox[lastButtonHit], pointerX, pointerY)) {
				
			} else {
				if(text[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
				}
			}
			break;
		}
	}
	
	/**
	 * Same flow as allTouch, but only the buttons and their icons move; the d-pad stays.
	 */
	private void buttonTouch(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_DOWN:
			points[0][0] = pointerX;
			points[0][1] = pointerY;
			for(int i = 0; i < textHitBox.length; i++) {
				if(HitBoxer.isTouched(textHitBox[i], pointerX, pointerY)) {
					lastButtonHit = i;
					invertButton(i);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			dragPart = -1;
			if(HitBoxer.isTouched(textHitBox[lastButtonHit], pointerX, pointerY)) {
				if(text[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
					triggerButtonAction(lastButtonHit);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for(int i = 0; i < buttons.length; i++) {
				buttons[i].x += pointerX - points[0][0];
				floppy[i].x = buttons[i].x;
				buttons[i].y += points[0][1] - pointerY;
				floppy[i].y = buttons[i].y;
			}
			buttonHitBox = HitBoxer.getHitBoxes(buttons);
			points[0][0] = pointerX;
			points[0][1] = pointerY;
			if(HitBoxer.isTouched(textHitBox[lastButtonHit], pointerX, pointerY)) {
				
			} else {
				if(text[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
				}
			}
			break;
		}
	}
	
	/**
	 * Edits one piece: a touch selects it, a slide moves it, and a two-finger pinch resizes the
	 * selected one.
	 */
	private void normalTouch(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			points[0][0] = pointerX;
			points[0][1] = pointerY;
			for(int i = 0; i < textHitBox.length; i++) {
				if(HitBoxer.isTouched(textHitBox[i], pointerX, pointerY)) {
					lastButtonHit = i;
					invertButton(i);
					break;
				}
			}
			// The d-pad is tested first, so it wins where it overlaps a button. A touch on no
			// piece keeps the old selection, so a pinch still resizes it.
			if(HitBoxer.isTouched(dpadHitBox, pointerX, pointerY)) {
				dragPart = 4;
				highlightedPart = 4;
				baseScale = dpad.w;
				setInfoText("Slide to new position or change size using two fingers.");
			} else {
				for(int i = 0; i < buttonHitBox.length; i++) {
					if(HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
						dragPart = i;
						highlightedPart = i;
						baseScale = buttons[i].w;
						setInfoText("Slide to new position or change size using two fingers.");
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode == Normal) {
				if(dragPart != -1) {
					// Only the dragged piece moves, and only its hit box is rebuilt.
					if(dragPart >= 0 && dragPart <= 3) {
						buttons[dragPart].x += pointerX - points[0][0];
						floppy[dragPart].x = buttons[dragPart].x;
						buttons[dragPart].y += points[0][1] - pointerY;
						floppy[dragPart].y = buttons[dragPart].y;
						buttonHitBox[dragPart] = HitBoxer.getHitBox(buttons[dragPart]);
					} else if(dragPart == 4) {
						dpad.x += pointerX - points[0][0];
						dpad.y += points[0][1] - pointerY;
						dpad.assignCoordinates();
						dpadHitBox = HitBoxer.getHitBox(dpad.graphic[0]);
					}
					points[0][0] = pointerX;
					points[0][1] = pointerY;
				}
			} else if(mode == Scale) {
				// Size is baseScale times current spacing over starting spacing: fingers 100 apart
				// growing to 150 turn an 80-wide button into 120, with a 72-wide icon.
				if(scaleAllowed) {
					float distance = spacing(event);
					// Spacing of 10 pixels or less leaves the size unchanged.
					if(distance > 10) {
						float scale = distance / oldDist;
						if(highlightedPart >= 0 && highlightedPart <= 3) {
							buttons[highlightedPart].w = buttons[highlightedPart].h = baseScale * scale;
							floppy[highlightedPart].w = floppy[highlightedPart].h = buttons[highlightedPart].w * 0.6f;
							buttonHitBox[highlightedPart] = HitBoxer.getHitBox(buttons[highlightedPart]);
						} else if(highlightedPart == 4) {
							dpad.w = dpad.h = baseScale * scale;
							dpad.assignDimesions();
							dpadHitBox = HitBoxer.getHitBox(dpad.graphic[0]);
						}
					}
				}
			}
			// Release the text button if the finger slid off it
			if(HitBoxer.isTouched(textHitBox[lastButtonHit], pointerX, pointerY)) {
				
			} else {
				if(text[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Clears the drag, then runs the lift steps below as well.
			dragPart = -1;
			// Falls through: a released last finger also ends scaling
		case MotionEvent.ACTION_POINTER_UP:
			scaleAllowed = false;
			mode = Normal;
			// The next pinch starts from the current size: after scaling 80 to 120, a further ×1.5
			// gives 180, not 120.
			keepBaseScale();
			// A drag goes on from the finger that stays, not from where the pinch began.
			if(event.getPointerCount() > 1) {
				// getActionIndex is the lifting pointer; the other of the first two stays and
				// becomes the drag origin.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				points[0][0] = event.getX(stays);
				points[0][1] = event.getY(stays);
			}
			if(HitBoxer.isTouched(textHitBox[lastButtonHit], pointerX, pointerY)) {
				if(text[lastButtonHit].isInverted()) {
					invertButton(lastButtonHit);
					triggerButtonAction(lastButtonHit);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only if the two fingers are more than 10 pixels apart, which also
			// keeps the scale divisor above 10.
			oldDist = spacing(event);
			if(oldDist > 10f) {
				scaleAllowed = true;
				mode = Scale;
				midPoint(points[1], event);
			}
			break;
		}
	}
	
	/** A pinch scales the highlighted part from its size now. */
	private void keepBaseScale() {
		// With nothing selected, baseScale keeps its value.
		if(highlightedPart >= 0 && highlightedPart <= 3) {
			baseScale = buttons[highlightedPart].w;
		} else if(highlightedPart == 4) {
			baseScale = dpad.w;
		}
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; needs two
	 * pointers in the event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(float[] point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point[0] = x / 2;
		point[1] = y / 2;
	}

	/**
	 * Save stores the layout before leaving; Cancel and Default call the handler without storing
	 * anything.
	 */
	private void triggerButtonAction(int i) {
		switch(i) {
		case Save:
			saveControllerSettings();
			leaveScreen();
			break;
		case Cancel:
			ch.assignSettings();
			leaveScreen();
			break;
		case Default:
			ch.assignDefaultSettings();
			// Hit boxes are cached, so they are rebuilt after the controller is reset, and a pinch
			// scales from the reset size.
			dpadHitBox = HitBoxer.getHitBox(dpad.graphic[0]);
			buttonHitBox = HitBoxer.getHitBoxes(buttons);
			keepBaseScale();
			break;
		case SelectAll:
			// These literals set the same values as All, Buttons and Drag.
			touchMode = 1;
			setInfoText("Slide to new position.");
			break;
		case SelectButtons:
			touchMode = 2;
			setInfoText("Slide to new position.");
			break;
		case DeSelect:
			highlightedPart = -1;
			dragPart = -1;
			touchMode = 0;
			setInfoText("Touch to select piece to move or scale.");
			break;
		}
	}

	/**
	 * Toggles label and box together so they stay in step; a second call restores both.
	 */
	private void invertButton(int i) {
		text[i].setInverted(!text[i].isInverted());
		box[i].setFilled(!box[i].isFilled());
	}

	/**
	 * Reset all graphics, map stuff
	 */
	@Override
	public void initScreen() {
		createTextButtons();
		createText();
		getControllerGraphics();
		createMapGraphics();
	}

	/**
	 * All six boxes get one size: width 1.1 times the Deselect label, height 1.1 times the
	 * two-line label. Save, Cancel and Default form the bottom row left to right; Select All,
	 * Select Buttons and Deselect sit one row above.
	 */
	private void createTextButtons() {
		//Buttons for saving changes, cancelling changes...etc.
		text = new TextTexture[6];
		text[Default] = new TextTexture("Default");
		text[Save] = new TextTexture("Save");
		text[Cancel] = new TextTexture("Cancel");
		text[SelectAll] = new MultiLineText("Select\nAll");
		text[SelectButtons] = new MultiLineText("Select\nButtons");
		text[DeSelect] = new TextTexture("Deselect");
		float borderThickness = 0.01f;
		for(int i = 0; i < text.length; i++) {
			// Labels are boxed while sized and placed, then unboxed once the hit boxes exist.
			text[i].setBoxed(true);
			text[i].setHeight(0.07f);
		}
		text[SelectAll].setHeight(0.14f);
		text[SelectButtons].setHeight(0.14f);
		float[] backColor = new float[]{0, 0, 0};
		float w = 1.1f * text[DeSelect].getWidth();
		float h = 1.1f * text[SelectButtons].getHeight();
		box = new BoxDraw[text.length];
		back = new BoxDraw[text.length];
		for(int i = 0; i < box.length; i++) {
			box[i] = new BoxDraw(w / width, h / height, borderThickness);
			box[i].alwaysBordered(true);
			back[i] = new BoxDraw(w / width, h / height, borderThickness);
			back[i].setFilled(true);
			back[i].setFillColor(backColor);
		}
		float buffer = height * 0.05f;
		float gap = width * .03f;
		float x, y;
		
		// Left of center by a box width plus the gap, since Cancel is centered and all boxes share
		// one width.
		x = width / 2 - box[Default].getWidth() / 2 - gap - box[Default].getWidth() / 2;
		y = buffer + box[Default].getHeight() / 2;
		box[Save].setXY(x, y);
		back[Save].setXY(x, y);
		text[Save].setXY(x, y);

		x = width / 2;
		box[Cancel].setXY(x, y);
		back[Cancel].setXY(x, y);
		text[Cancel].setXY(x, y);

		x = width / 2 + box[Default].getWidth() / 2 + gap + box[Default].getWidth() / 2;
		box[Default].setXY(x, y);
		back[Default].setXY(x, y);
		text[Default].setXY(x, y);

		x = box[Save].getX();
		// One box height plus the gap above the first row; the gap is taken from screen width.
		y = buffer + box[Default].getHeight() / 2 + gap + box[Default].getHeight() / 2;
		box[SelectAll].setXY(x, y);
		back[SelectAll].setXY(x, y);
		text[SelectAll].setXY(x, y);

		x = box[Cancel].getX();
		box[SelectButtons].setXY(x, y);
		back[SelectButtons].setXY(x, y);
		text[SelectButtons].setXY(x, y);

		x = box[Default].getX();
		box[DeSelect].setXY(x, y);
		back[DeSelect].setXY(x, y);
		text[DeSelect].setXY(x, y);

		// Hit boxes come from the boxes, so a touch anywhere in a box counts, not just on its
		// label.
		textHitBox = HitBoxer.generateHitBoxes(box);
		for(int i = 0; i < text.length; i++) {
			text[i].setBoxed(false);
			text[i].setTextSpriteHolder(main.getTextSpriteHolder());
			box[i].setBlankSprite(main.getBlankSprite());
			back[i].setBlankSprite(main.getBlankSprite());
		}
	}

	/**
	 * The label height works out to 1/30 of the screen height, with the line one twelfth of the
	 * height below the top.
	 */
	private void createText() {
		float offset = height / 12f;
		info = new TextTexture("Touch to select piece to move or scale.");
		info.setHeight(offset / 2.5f / height);
		float x = width / 2;
		float y = height / 2;
		y = height - offset;
		info.setXY(x, y);
		info.setTextSpriteHolder(main.getTextSpriteHolder());
	}
	
	/**
	 * Text changes arrive during touch handling but are applied at the next drawText.
	 */
	private void setInfoText(String s) {
		infoUpdated = true;
		this.infoTemp = s;
	}

	private void getControllerGraphics() {
		dpad = ch.getDpad();
		dpad.frame = 0;
		buttons = ch.getButtons();
		floppy = ch.getButtonIcons();

		//Get hitboxes.
		dpadHitBox = HitBoxer.getHitBox(dpad.graphic[0]);
		buttonHitBox = HitBoxer.getHitBoxes(buttons);
		// The highlight shares the first button's sprite, so the button texture bound in draw
		// serves it.
		high = new Renderable(buttons[0].getSprite());
	}

	/**
	 * Widths and heights act as half-extents: with a 480 screen height a cell is 40, the bars span
	 * 520 and are 20 thick.
	 */
	private void createMapGraphics() {
		/* The map is 13 cells wide, one cell being 1/12 of
		 * the screen height. Border thickness is 1/2 cell.
		 */
		float offset = height / 12f;	// Assign the offset size
		border = new Renderable[4];
		for(int i = 0; i < border.length; i++) {
			border[i] = new Renderable(blankSprite);
			border[i].useTexture = false;
		}
		border[0].w = border[1].w = 13 * offset / 2;
		border[0].h = border[1].h = offset / 4;
		border[2].w = border[3].w = offset / 4;
		border[2].h = border[3].h = height / 2;
		// X
		border[0].x = border[1].x = width / 2;
		// Side bars are placed just past the ends of the horizontal bars.
		border[2].x = border[0].x - border[0].w - border[2].w;
		border[3].x = border[0].x + border[0].w + border[3].w;
		// Y.
		// The horizontal bars (border 0 and 1) sit at the top and bottom.
		border[0].y = height - border[0].h;
		border[1].y = border[1].h;
		// The vertical bars are centered vertically
		border[2].y = border[3].y = height / 2;
	}

	@Override
	public void draw(GL10 gl, double timeDelta) {
		GraphicUtil.beginDrawing(gl, false);
		drawGenericMap(gl);
		
		GraphicUtil.beginDrawing(gl, true);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0].getSprite().getTextureName());
		drawHighlight(gl);
		drawVirtualController(gl);
		drawText(gl);

	}

	private void drawGenericMap(GL10 gl) {
		gl.glColor4f(0f, 0.2f, 0f, 1);
		drawBorder(gl);
		drawHardBlocks(gl);
		gl.glColor4f(1f, 1f, 1f, 1);
	}

	private void drawBorder(GL10 gl) {
		GraphicUtil.drawRenderables(gl, border);
	}

	/**
	 * Draws a 5 by 6 grid of blocks with half a cell as the unit: the first sits 1.5 cells in from
	 * the left end and above the bottom bar, and each step is two cells.
	 */
	private void drawHardBlocks(GL10 gl) {
		float offset = height / 12f / 2;
		float startX = border[0].x - border[0].w + offset * 3;
		float startY = border[1].y + border[1].h + offset * 3;
		// 4 * offset / offset is 4 units, two cells, in the scaled space.
		float gapX = 4 * offset / offset;
		float gapY = 4 * offset / offset;
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(startX, startY, 0);
		gl.glScalef(offset, offset, 0);
		for(int i = 0; i < 5; i++) {
			for(int j = 0; j < 6; j++) {
				blankSprite.draw(gl, false);
				gl.glTranslatef(gapX, 0, 0);
			}
			// Each row returns six steps left and moves one step up.
			gl.glTranslatef(-gapX * 6, gapY, 0);
		}
		gl.glPopMatrix();
	}

	/**
	 * Drag highlights only a selected piece; All highlights the d-pad and every button; Buttons
	 * only the buttons. alpha advances once per frame in each case.
	 */
	private void drawHighlight(GL10 gl) {
		switch(touchMode) {
		case Drag:
			if(highlightedPart > -1){
				if(highlightedPart >= 0 && highlightedPart <= 3) {
					high.w = high.h = buttons[highlightedPart].w * 1.25f;
					high.x = buttons[highlightedPart].x;
					high.y = buttons[highlightedPart].y;
				} else if(highlightedPart == 4) {
					high.w = high.h = dpad.w * 1.25f;
					high.x = dpad.x;
					high.y = dpad.y;
				}
				highDraw(gl);
				// Advance the highlight pulse
				alpha += 0.08f;
				// Reset the color to white so the rest of the menu will be visible
				gl.glColor4f(1, 1, 1, 1);
			}
			break;
		case All:
			high.w = high.h = dpad.w * 1.25f;
			high.x = dpad.x;
			high.y = dpad.y;
			highDraw(gl);
			for(int i = 0; i < buttons.length; i++) {
				high.w = high.h = buttons[i].w * 1.25f;
				high.x = buttons[i].x;
				high.y = buttons[i].y;
				highDraw(gl);
			}
			// Advance the highlight pulse
			alpha += 0.08f;
			// Reset the color to white so the rest of the menu will be visible
			gl.glColor4f(1, 1, 1, 1);
			break;
		case Buttons:
			for(int i = 0; i < buttons.length; i++) {
				high.w = high.h = buttons[i].w * 1.25f;
				high.x = buttons[i].x;
				high.y = buttons[i].y;
				highDraw(gl);
			}
			// Advance the highlight pulse
			alpha += 0.08f;
			// Reset the color to white so the rest of the menu will be visible
			gl.glColor4f(1, 1, 1, 1);
			break;
		}
	}

	private void highDraw(GL10 gl) {
		// sin mapped from -1..1 to 0..1 gives a pulsing green; alpha 0 gives 0.5.
		gl.glColor4f(0, 1, 0, (float) ((Math.sin(alpha) + 1) / 2));
		high.draw(gl);
		// A black square at the piece's size over the larger green one leaves a green ring;
		// dividing restores high's size.
		gl.glColor4f(0, 0, 0, 1);
		high.w = high.h = high.w / 1.25f;
		high.draw(gl);
	}

	private void drawVirtualController(GL10 gl) {
		dpad.draw(gl);
		GraphicUtil.drawRenderables(gl, buttons);
		gl.glColor4f(1, 1, 1, 1);
		// The icons use their own texture, drawn in untinted white.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, floppy[0].getSprite().getTextureName());
		GraphicUtil.drawRenderables(gl, floppy);
	}

	private void drawText(GL10 gl) {
		// Draw the buttons for saving changes, cancelling changes, etc.
		GraphicUtil.beginDrawing(gl, false);
		// Each filled black back is drawn first so the outlined box lies on top.
		for(int i = 0; i < box.length; i++) {
			back[i].draw(gl);
			box[i].draw(gl);
		}
		GraphicUtil.beginDrawing(gl, true);
		//Draw the button labels
		gl.glBindTexture(GL10.GL_TEXTURE_2D, text[Default].getBlankSprite().getTextureName());
		for(int i = 0; i < text.length; i++) {
			text[i].drawText(gl);
		}
		// The pending text is applied once, then re-laid out with assignCoordinates.
		if(infoUpdated) {
			infoUpdated = false;
			info.setText(infoTemp);
			info.assignCoordinates();
		}
		info.drawText(gl);
	}

	private void log(String s) {
		Logger.getLog().log(TAG, s);
	}

	@Override
	public void onBackPressed() {
		leaveScreen();
	}

	@Override
	public void onHomePressed() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void handleKey(int keyCode, boolean down) {
		// Key code 7 pressed down leaves the screen, like the back key.
		if(down && keyCode == 7) {
			leaveScreen();
		}
	}

	private void leaveScreen() {
		// Calls assignSettings on the handler before the options menu is shown.
		ch.assignSettings();
		main.setScreen(GameConstants.OptionsMenuScreen);
	}
	
	/**
	 * Stores the d-pad and each button under "dpad…" and "button<i>_…" keys, width as scale, then
	 * persists and rebuilds the handler's hit boxes for the new layout.
	 */
	private void saveControllerSettings() {
		SaveData saveData = main.getSaveData();
		
		saveData.saveData("dpadScale", dpad.w);
		saveData.saveData("dpadX", dpad.x);
		saveData.saveData("dpadY", dpad.y);
		
		for(int i = 0; i < buttons.length; i++) {
			saveData.saveData("button" + i + "_Scale", buttons[i].w);
			saveData.saveData("button" + i + "_X", buttons[i].x);
			saveData.saveData("button" + i + "_Y", buttons[i].y);
		}
		main.saveData();
		ch.generateHitBoxes();
	}

}
