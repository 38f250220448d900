package com.pelveria.bomberbotfree.game;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.R;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.graphics.TextureUtil;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.SaveData;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Turns multi-touch events into a d-pad direction and four button states, and draws the on-screen
 * controller. Positions and sizes come from saved data, with defaults scaled to the screen.
 */
public class ControllerHandler {

	public static final int Bomb = 0;
	public static final int Punch = 1;
	public static final int Kick = 2;
	public static final int Detonate = 3;
	
	private Main main;
	
	private FrameSprite dpad;
	private ColorRenderable[] buttons;
	private ColorRenderable[] floppy;
	private VirtualController virtualController;
	private SaveData data;
	// The width of the screen
	private float width;
	// The height of the screen
	private float height;
	// occupying pointer ID for dPad
	private int dPadPointer = -1;
	// occupying pointer ID's for buttons
	private int[] buttonPointer = {-1, -1, -1, -1};
	// Phone x-coordinates of touch
	private float pointerX;
	// Phone y-coordinates of touch
	private float pointerY;
	// Array of hit box'd for dPad
	private float[] dpadHitBox = new float[5];
	// Array of hit box'd for buttons
	private float[][] buttonHitBox;
	// Button pressed states
	private boolean[] buttonState = new boolean[4];
	// Controller direction
	private int dPadDir;
	// Duration of phone vibration
	private long vibrationDur = 30L;
	// Timeout for the controller
	public double controllerTimeout = 0.0;
	// Alpha Transparency
	private float alpha = 0.4f;
	// Colors for the buttons
	private float[] Red = {200f/255f, 0, 0, alpha};
	private float[] Green = {0, 200f/255f, 0, alpha};
	private float[] Blue = {0, 0, 200f/255f, alpha};
	private float[] Yellow = {1, 1, 0, alpha};
	
	public ControllerHandler(Main main){
		this.virtualController = main.getVirtualController();
		this.data = main.getSaveData();
		this.main = main;
		this.width = App.screenWidth();
		this.height = App.screenHeight();
		createController();
	}
	
	/**
	 * Event Handler for controller.
	 * @param event
	 * @return dpad direction
	 */
	public int touchEvent(MotionEvent event){
		// Any touch restarts the idle timer, so the controller hidden by draw() after 5.0 shows
		// again.
		controllerTimeout = 0.0;
		// Switch Statement to handle the various actions
		switch (event.getAction()&MotionEvent.ACTION_MASK) {
			// The first finger and any later finger are handled alike.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Setting id of pressed pointer
				int id = event.getPointerId(event.getActionIndex());
				// Making sure id is below the pointer count
				if (id < event.getPointerCount()){
					// Getting x and y of pressed pointer, which are read by its index
					pointerX = event.getX(event.getActionIndex());
					pointerY = event.getY(event.getActionIndex());
					
					// Checking if dPad hit box has been triggered
					if (HitBoxer.isTouched(dpadHitBox, pointerX, pointerY)) {
						// Reporting the id of pressed pointer
						dPadPointer = id;
						// Getting DPad direction and setting it
						dPadDir = HitBoxer.getDpadDirection(dpadHitBox, pointerX, pointerY);
						// The d-pad sprite's frame index is the direction number, so tile order in
						// createDPad must match HitBoxer's direction values.
						setDpadDirection(dPadDir);
						// Reporting direction to virtual controller
						virtualController.setDpadDirection(dPadDir);
					} else {
						// If dPad hit box is not triggered, check the buttons
						for (int i = 0; i < buttonHitBox.length; i++) {
							// Checking which button is triggered, if so
							// setting it's state and reporting it's id
							if (HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
								// There is no break here, so a point inside several overlapping
								// hit boxes presses all of them.
								buttonState[i] = true;
								buttonPointer[i] = id;
								main.vibrate(vibrationDur);
							}
						}
					}	
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Setting id of unpressed pointer
				id = event.getPointerId(event.getActionIndex());
				// Checking if unpressed pointer id pertains to the dPad
				if (id == dPadPointer) {
					// If so erase it and report stationary position for dpad
					dPadPointer = -1;
					// Direction 0 is the stationary frame.
					setDpadDirection(0);
					dPadDir = 0;
					virtualController.setDpadDirection(dPadDir);
				} else {
					// If not, cycle through button ids checking for release
					for (int i = 0; i < buttonHitBox.length; i++) {
						// One pointer may own several buttons, and all of them are released
						// together.
						if (id == buttonPointer[i]) {
							buttonState[i] = false;
							buttonPointer[i] = -1;
						}
					}
				}
				break;
			// The system took the gesture: every pointer is released.
			case MotionEvent.ACTION_CANCEL:
				dPadPointer = -1;
				setDpadDirection(0);
				dPadDir = 0;
				virtualController.setDpadDirection(dPadDir);
				for (int i = 0; i < buttonHitBox.length; i++) {
					buttonState[i] = false;
					buttonPointer[i] = -1;
				}
				break;
			// A MOVE event carries every active pointer, so each index is mapped back to its
			// pointer id.
			case MotionEvent.ACTION_MOVE:
				// If pointer is moving, need to check id of moving pointer
				for (int j = 0; j < event.getPointerCount(); j++) {
					id = event.getPointerId(j);
					// Getting x and y of moving pointer
					pointerX = event.getX(j);
					pointerY = event.getY(j);
					
					// Checking if pointer id pertains to dPad
					if (id == dPadPointer) {
						// If so, track where pointer goes on dPad
						dPadDir = HitBoxer.getDpadDirection(dpadHitBox, pointerX, pointerY);
						setDpadDirection(dPadDir);
						virtualController.setDpadDirection(dPadDir);
					} else {
						// If not, check the buttons
						for (int i = 0; i < buttonHitBox.length; i++) {
							if (id == buttonPointer[i]) {
								// Sliding off a button releases it.
								if(!HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
									buttonState[i] = false;
									buttonPointer[i] = -1;								
								}
							} else {
								// Sliding onto a button claims it for this pointer and vibrates
								// once, since later moves match buttonPointer.
								if (HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
									buttonState[i] = true;
									buttonPointer[i] = id;
									main.vibrate(vibrationDur);
								}
							}
						}
					}
				}
				break;
		}
		// Send pressed buttons to VirtualController
		virtualController.setButtonArray(buttonState);
		// Events that don't touch the d-pad return the last direction unchanged.
		return dPadDir;
	}
	
	private void setDpadDirection(int dir){
		dpad.frame = dir;
	}
	
	public ColorRenderable[] getButtons(){
		return buttons;
	}
	
	public Renderable[] getButtonIcons(){
		return floppy;
	}
	
	public FrameSprite getDpad(){
		return dpad;
	}
	
	/**
	 * The button sprite comes first, then the d-pad tiles. All four buttons share buttons[0]'s
	 * sprite.
	 */
	public Sprite[] getSprites(){
		Sprite[] dpadSprites = dpad.getSprites();
		Sprite[] newSprites = new Sprite[dpadSprites.length + 1];
		newSprites[0] = buttons[0].getSprite();
		System.arraycopy(dpadSprites, 0, newSprites, 1, dpadSprites.length);
		return newSprites;
	}
	
	public void draw(GL10 gl, double delta) {
		controllerTimeout += delta;
		// After 5.0 of accumulated delta with no touch, nothing is drawn.
		if (controllerTimeout < 5.0) {
			// The d-pad tiles and buttons are cut from the same sheet, so one bind serves both.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0].getSprite().getTextureName());
			dpad.draw(gl);
			GraphicUtil.drawRenderables(gl, buttons);
			
			// Resets the tint before the icon pass so the icons don't take on the state left by
			// the buttons.
			gl.glColor4f(1, 1, 1, 1);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, floppy[0].getSprite().getTextureName());
			GraphicUtil.drawRenderables(gl, floppy);			
		}
	}
	
	/**
	 * assignSettings runs last because it sizes and places the dpad, buttons and floppy, which
	 * must already exist.
	 */
	private void createController(){
		// Initialize dpad
		createDPad();
		// Initialize buttons
		buttons = new ColorRenderable[4];
		float[] vertices = new float[4];
		// Vertex buffer shared with the blank sprite
		Buffer buffer = main.getBlankSprite().getVBuffer();
		// Texture region for the buttons
		TextureUtil.textureCutout(vertices, 192, 256, 128, 192, 256, 256);
		Sprite buttonSprite = new Sprite(vertices, buffer, 0);
		buttonSprite.setResourceID(R.raw.mainsheet);
		// All four buttons share one sprite and differ only in color and position.
		buttons[0] = new ColorRenderable(buttonSprite);
		buttons[1] = new ColorRenderable(buttonSprite);
		buttons[2] = new ColorRenderable(buttonSprite);
		buttons[3] = new ColorRenderable(buttonSprite);
		
		Sprite[] icons = main.getItemHandler().getSprites();
		floppy = new ColorRenderable[4];
		floppy[0] = new ColorRenderable(icons[7]);
		floppy[1] = new ColorRenderable(icons[10]);
		floppy[2] = new ColorRenderable(icons[9]);
		floppy[3] = new ColorRenderable(icons[12]);
		
		assignSettings();
	}
	
	private void createDPad(){
		// Nine tiles: frames 0-7 are the first two rows of 64-pixel cells, and frame 8 is the cell
		// at (128,128).
		Sprite[] tiles = new Sprite[9];
		float[] vertices = new float[4];
		// Vertex buffer shared with the blank sprite
		Buffer buffer = main.getBlankSprite().getVBuffer();
		
		TextureUtil.textureCutout(vertices, 0, 64, 0, 64, 256, 256);
		tiles[0] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 64, 128, 0, 64, 256, 256);
		tiles[1] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 128, 192, 0, 64, 256, 256);
		tiles[2] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 192, 256, 0, 64, 256, 256);
		tiles[3] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 0, 64, 64, 128, 256, 256);
		tiles[4] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 64, 128, 64, 128, 256, 256);
		tiles[5] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 128, 192, 64, 128, 256, 256);
		tiles[6] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 192, 256, 64, 128, 256, 256);
		tiles[7] = new Sprite(vertices, buffer, 0);
		
		TextureUtil.textureCutout(vertices, 128, 192, 128, 192, 256, 256);
		tiles[8] = new Sprite(vertices, buffer, 0);
		
		for (int i = 0; i < tiles.length; i++) {
			tiles[i].setResourceID(R.raw.mainsheet);
		}
		dpad = new FrameSprite(tiles); // create Dpad with tiles
	}
	
	public void generateHitBoxes(){
		// The central quarter-width region means stationary, e.g. a 200-wide d-pad gives 50.
		float w2 = dpad.w/4;
		
		// Creating the dPad Hit Box based on dPad coordinates
		dpadHitBox[0] = dpad.x;						// Top Left X
		// Converts dpad.y into touch coordinates by measuring from the opposite screen edge.
		dpadHitBox[1] = height - dpad.y;			// Top Left Y
		dpadHitBox[2] = dpad.w;						// Width
		dpadHitBox[3] = dpad.h;						// Height
		dpadHitBox[4] = w2;							// Middle Hit Box Portion for Stationary direction
		
		// Generating individual button hit boxes from buttons array
		buttonHitBox = HitBoxer.getHitBoxes(buttons);
	}
	
	public void assignSettings(){
		// Defaults scale with the screen. For 1280x720: dpadDefaultScale 128, margins 12.8 and 36,
		// buttonScale 44.8, baseX 1132.8, baseY 549.6, delta 89.6.
		final float dpadDefaultScale = 0.1f * width;
		final float rightMarginX = width * 0.01f;
		final float bottomMarginY = height * 0.05f;
		float buttonScale = (0.07f * width)/2;
		// D is twice buttonScale, so delta is also 2 * buttonScale.
		final float D = buttonScale * 2 * 1.0F;
		final float baseX = width - rightMarginX - (2 * buttonScale) - D/2;
		final float baseY = height - bottomMarginY - (2 * buttonScale) - D/2;
		final float delta = (D/2) + buttonScale;
		
		// Loading each button's saved scale and sizing its icon to match
		for (int i = 0; i < buttons.length; i++) {
			// assigning the buttons scale
			final String S = "button" + i + "_Scale";
			// Saved under keys such as "button0_Scale". Buttons are kept square.
			float r = data.getData(S, buttonScale);
			buttons[i].h = r;
			buttons[i].w = r;
			// assigning the floppy scale
			floppy[i].h = r * 0.6F;
			floppy[i].w = r * 0.6F;
			floppy[i].color[3] = (1f * alpha);
		}
		
		// The buttons form a diamond around (baseX, baseY): 0 at -delta in y, 1 and 2 at -/+delta
		// in x, and 3 at +delta in y.
		buttons[0].x = data.getData("button0_X", baseX);
		buttons[0].y = data.getData("button0_Y", baseY - delta);
		// The color array is assigned by reference, so all color changes go through these fields.
		buttons[0].color = Blue;
		
		buttons[1].x = data.getData("button1_X", baseX - delta);
		buttons[1].y = data.getData("button1_Y", baseY);
		buttons[1].color = Green;
		
		buttons[2].x = data.getData("button2_X", baseX + delta);
		buttons[2].y = data.getData("button2_Y", baseY);
		buttons[2].color = Yellow;
		
		buttons[3].x = data.getData("button3_X", baseX);
		buttons[3].y = data.getData("button3_Y", baseY + delta);
		buttons[3].color = Red;
		
		// Match floppy coordinates to buttons;
		for (int i = 0; i < floppy.length; i++) {
			floppy[i].x = buttons[i].x;
			floppy[i].y = buttons[i].y;
		}
		
		// Loading the saved dpad scale and position
		dpad.setWidth(data.getData("dpadScale", dpadDefaultScale) * 2F);
		dpad.setHeight(data.getData("dpadScale", dpadDefaultScale) * 2f);
		dpad.setXY(data.getData("dpadX", rightMarginX + dpadDefaultScale), 
				data.getData("dpadY", height - bottomMarginY - dpadDefaultScale));
		dpad.setColor(new float[] {1,1,1,alpha});
		
		// GENERATE THE HIT BOXES
		generateHitBoxes();
	}
	
	/**
	 * Uses the same defaults as assignSettings but ignores saved data. Colors and alpha are left
	 * as they are.
	 */
	public void assignDefaultSettings(){
		final float dpadDefaultScale = 0.1f * width;
		final float rightMarginX = width * 0.01f;
		final float bottomMarginY = height * 0.05f;
		dpad.setXY(rightMarginX + dpadDefaultScale, height - bottomMarginY - dpadDefaultScale);
		dpad.setWidth(dpadDefaultScale * 2F);
		dpad.setHeight(dpadDefaultScale * 2F);
		float buttonScale = (0.07f * width)/2;
		final float D = buttonScale * 2 * 1.0F;// Distance between buttons
		final float baseX = width - rightMarginX - (2 * buttonScale) - D/2;
		final float baseY = height - bottomMarginY - (2 * buttonScale) - D/2;
		final float delta = (D/2) + buttonScale;
		
		for(int i = 0; i < buttons.length; i++){
			buttons[i].h = buttonScale;
			buttons[i].w = buttonScale;
			floppy[i].h = buttonScale * 0.6F;
			floppy[i].w = buttonScale * 0.6F;
		}
		buttons[0].x = baseX;
		buttons[0].y = baseY - delta;
		
		buttons[1].x = baseX - delta;
		buttons[1].y = baseY;
		
		buttons[2].x = baseX + delta;
		buttons[2].y = baseY;
		
		buttons[3].x = baseX;
		buttons[3].y = baseY + delta;
        
        // Match floppy icons to buttons
        for (int i = 0; i < floppy.length; i++) {
        	floppy[i].x = buttons[i].x;
        	floppy[i].y = buttons[i].y;
		}
		
		generateHitBoxes();
	}
	
}
