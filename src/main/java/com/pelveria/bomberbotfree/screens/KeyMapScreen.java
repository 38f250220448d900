/*
 * Lets the player rebind eight game actions to keyboard keys and store the choices. initScreen
 * registers the screen with the keyboard handler, lays out a label and input box per action plus
 * Save and Cancel buttons, attaches sprites, and then fills the boxes from saved data. Tapping a
 * box selects it, and the next unused key pressed fills it and moves the selection on to the next
 * action. Save writes both the key codes and their display strings before leaving, while Cancel or
 * Back leave without writing. Info-line changes are queued and only applied at the next draw call.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.KeyboardHandler;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.InputBox;
import com.pelveria.bomberbotfree.menugraphics.TextSpriteHolder;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.SaveData;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class KeyMapScreen implements Screen {
    /**
     * Indices into buttons, box and buttonHitBox; Save is drawn left of centre and Cancel right of
     * it.
     */
    private static final int Save=0, Cancel=1;
    /**
     * Indices into keyText, keyBox and the keys of keyHash; the order matters because a filled box
     * advances to index+1, and indices 0 to 3 form the left column and 4 to 7 the right.
     */
    private static final int Up=0, Down=1, Left=2, Right=3, Bomb=4, Punch=5, Kick=6, Detonate=7;

    private float pointerX, pointerY;
    /**
     * Set on ACTION_DOWN only when a button is hit; UP and MOVE read it regardless, so a touch
     * that began elsewhere checks the last button hit, or Save at first.
     */
    private int lastButtonHit=0;
    private float width, height;
    private KeyboardHandler kh;
    private Main main;
    /**
     * Maps an action index to its Android key code; containsValue on it is what rejects a key
     * bound to another action.
     */
    private HashMap<Integer,Integer> keyHash=new HashMap<Integer,Integer>();
    private SaveData data;

    private TextTexture[] keyText, buttons;
    private InputBox[] keyBox;
    private BoxDraw[] box;
    private TextTexture info;
    /**
     * -1 means no input box is waiting for a key; otherwise the index of the highlighted box.
     */
    private int currentBox=-1;
    private float[][] buttonHitBox;
    /**
     * Pending info text set by setInfoText and copied into the texture in draw.
     */
    private boolean infoUpdated;
    private String infoTemp;

    public KeyMapScreen(Main main){
        this.main=main;
        this.kh=main.getKeyboardHandler();
        this.data=main.getSaveData();

        width= App.screenWidth();
        height=App.screenHeight();
    }

    @Override
    public void handleTouchEvent(MotionEvent e) {
        pointerX=e.getX();
        pointerY=e.getY();

        // Masking drops the pointer-index bits so multi-touch actions still match the base cases.
        switch(e.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                for(int i=0;i<buttonHitBox.length;i++) {
                    if(HitBoxer.isTouched(buttonHitBox[i],pointerX,pointerY)) {
                        lastButtonHit=i;
                        invertButton(i);
                        break;
                    }
                }
                // A down can both press a button and select a box; each loop stops at its first
                // hit.
                for(int i=0;i<keyBox.length;i++) {
                    if (HitBoxer.isTouched(keyBox[i].getHitBox(), pointerX, pointerY)) {
                        triggerHighlight(i);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The action fires only if the finger is released over the same button and it is
                // still inverted; sliding off un-inverts it in ACTION_MOVE, so the tap is
                // cancelled.
                if(HitBoxer.isTouched(buttonHitBox[lastButtonHit],pointerX,pointerY) && buttons[lastButtonHit].isInverted()) {
                    invertButton(lastButtonHit);
                    triggerButtonAction(lastButtonHit);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(!HitBoxer.isTouched(buttonHitBox[lastButtonHit],pointerX,pointerY))
                    if(buttons[lastButtonHit].isInverted())
                        invertButton(lastButtonHit);
                break;
        }
    }

    private void triggerButtonAction(int button) {
        switch(button) {
            case Save:
                saveKeyMappings();
                leaveScreen();
                break;
            case Cancel:
                leaveScreen();
                break;
        }
    }

    /**
     * Writes all eight codes and all eight strings first; kh.loadKeys and main.saveData run after
     * the writes.
     */
    private void saveKeyMappings() {
        data.saveData("buttonUp",keyHash.get(Up));
        data.saveData("buttonDown",keyHash.get(Down));
        data.saveData("buttonLeft",keyHash.get(Left));
        data.saveData("buttonRight",keyHash.get(Right));
        data.saveData("buttonBomb",keyHash.get(Bomb));
        data.saveData("buttonPunch",keyHash.get(Punch));
        data.saveData("buttonKick",keyHash.get(Kick));
        data.saveData("buttonDetonate",keyHash.get(Detonate));

        data.saveData("buttonUpString",keyBox[Up].getString());
        data.saveData("buttonDownString",keyBox[Down].getString());
        data.saveData("buttonLeftString",keyBox[Left].getString());
        data.saveData("buttonRightString",keyBox[Right].getString());
        data.saveData("buttonBombString",keyBox[Bomb].getString());
        data.saveData("buttonPunchString",keyBox[Punch].getString());
        data.saveData("buttonKickString",keyBox[Kick].getString());
        data.saveData("buttonDetonateString",keyBox[Detonate].getString());

        kh.loadKeys();
        main.saveData();
    }

    /**
     * Defaults are Android key codes for W, S, A, D, K, J, L and I (51, 47, 29, 32, 39, 38, 40,
     * 37), matching the default display strings below.
     */
    private void loadKeys(){
        keyHash.put(Up,data.getData("buttonUp",51));
        keyHash.put(Down,data.getData("buttonDown",47));
        keyHash.put(Left,data.getData("buttonLeft",29));
        keyHash.put(Right,data.getData("buttonRight",32));
        keyHash.put(Bomb,data.getData("buttonBomb",39));
        keyHash.put(Punch,data.getData("buttonPunch",38));
        keyHash.put(Kick,data.getData("buttonKick",40));
        keyHash.put(Detonate,data.getData("buttonDetonate",37));

        // Array order follows the action indices so the loop can pair string[i] with keyBox[i].
        String string[]={data.getData("buttonUpString","w"),data.getData("buttonDownString","s"),data.getData("buttonLeftString","a"),data.getData("buttonRightString","d"),
                data.getData("buttonBombString","k"),data.getData("buttonPunchString","j"),data.getData("buttonKickString","l"),data.getData("buttonDetonateString","i")};

        for(int i=0;i<keyBox.length;i++)
            keyBox[i].setText(string[i]);
    }

    public void handleKeyPress (int keyCode, KeyEvent e, boolean pressed) {
        // Keys are ignored unless a box is selected, and only key-down events are handled.
        if(currentBox!=-1)
            if (pressed) {
                // Any key already mapped is refused, including the selected box's own key;
                // pressing W on Up with the default of 51 shows the warning instead.
                if(!keyHash.containsValue(keyCode)) {
                    // Printable ASCII keys show their character, others show their key code
                    int unicode=e.getUnicodeChar();
                    String textToDraw;
                    // Only printable ASCII from 32 to 126 is shown as a character; a key with no
                    // character, such as DPAD_UP with unicode 0 and code 19, shows "k-19".
                    if(unicode>=32 && unicode<=126)
                        textToDraw=""+((char) unicode);
                    else
                        textToDraw="k-"+keyCode;
                    keyBox[currentBox].setText(textToDraw);
                    keyHash.put(currentBox,keyCode);
                    // Detonate is the last index, so filling it ends selection instead of moving
                    // to a ninth box.
                    if (currentBox != Detonate)
                        triggerHighlight(currentBox+1);
                    else
                        clearHighlight();
                } else
                    setInfoText("Key already in use.");
            }
    }

    @Override
    public void handleKey(int keyCode, boolean pressed){}

    private void setInfoText(String string){
        infoTemp=string;
        infoUpdated=true;
    }

    private void triggerHighlight(int index){
        setInfoText("Enter a key...");
        currentBox=index;
        for(int i=0;i<keyBox.length;i++) {
            if(i==index)
                keyBox[i].setHighLighted(true);
            else
                keyBox[i].setHighLighted(false);
        }
    }

    private void clearHighlight(){
        setInfoText(" ");
        currentBox=-1;
        for(int i=0;i<keyBox.length;i++)
            keyBox[i].setHighLighted(false);
    }

    /**
     * Toggles both the text inversion and the box fill together, so a tap calls this twice: once
     * on down and once on release.
     */
    private void invertButton(int i) {
        buttons[i].setInverted(!buttons[i].isInverted());
        box[i].setFilled(!box[i].isFilled());
    }

    @Override
    public void onBackPressed() {
        // Back first abandons a pending selection; only a second Back leaves the screen.
        if(currentBox!=-1)
            clearHighlight();
        else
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
    public void initScreen() {
        // Order matters: loadKeys needs keyBox from createKeyInputs, and setSprites builds
        // buttonHitBox only after createButtons has positioned the boxes, so touch handling needs
        // initScreen to have run.
        kh.startKeyMapping(this);
        createInfoText();
        createKeyInputs();
        createButtons();
        setSprites();
        loadKeys();
    }

    private void createInfoText(){
        info=new TextTexture(" ");
        info.setHeight(0.08f);
        alignInfoText();
    }

    private void alignInfoText(){
        // Centres the info line horizontally and places its centre 5% of the height plus half its
        // own height in from the height edge; re-run after each text change because the size
        // changes.
        float buffer=0.05f*height;
        float px=width/2f;
        float py=height-buffer-info.getHeight()/2f;
        info.setXY(px,py);
    }

    private void createKeyInputs(){
        keyText=new TextTexture[8];
        keyText[Up]=new TextTexture("Up");
        keyText[Down]=new TextTexture("Down");
        keyText[Left]=new TextTexture("Left");
        keyText[Right]=new TextTexture("Right");
        keyText[Bomb]=new TextTexture("Bomb");
        keyText[Punch]=new TextTexture("Punch");
        keyText[Kick]=new TextTexture("Kick");
        keyText[Detonate]=new TextTexture("Detonate");

        keyBox=new InputBox[8];
        for(int i=0;i<keyBox.length;i++) {
            keyBox[i] = new InputBox(0.13f, 6, 0);
            keyBox[i].setText(" ");
        }

        // Labels take the input box height, passed to setHeight as a fraction of screen height
        // like the other setHeight calls here.
        float boxHeight=keyBox[0].getHeight();

        for(int i=0;i<keyText.length;i++){
            // Labels are boxed while widths are measured for layout and unboxed again at the end.
            keyText[i].setBoxed(true);
            keyText[i].setHeight(boxHeight/height);
        }

        float icw=0.02f*width;

        // Two columns of label + input box, centred horizontally on screen
        float widthAdjust1=keyText[Right].getWidth()+2*keyBox[0].getWidth()+keyText[Detonate].getWidth()+4*icw;
        float widthAdjust2=widthAdjust1-keyBox[0].getWidth()-2*icw-keyText[Right].getWidth();
        float widthAdjust3=keyText[Detonate].getWidth()+2*icw+keyBox[0].getWidth()-widthAdjust2;
        float cw=width*0.05f;
        float ch=0.06f*height;
        // Vertical step between rows: one label height plus a gap of 6% of the height.
        float offset=ch+keyText[Up].getHeight();

        // x is the centre of the left labels; ix adds half a label, a gap icw and half a box to
        // reach the box centre.
        float x=width/2f-2*icw-keyBox[0].getWidth()-keyText[Detonate].getWidth()/2f-widthAdjust3;
        float ix=x+keyText[Right].getWidth()/2f+icw+keyBox[0].getWidth()/2f;
        // The top row starts two box heights plus 1.5 gaps above the middle, and each following
        // row moves down by offset.
        float y=height/2f+2*keyBox[0].getHeight()+1.5f*ch;
        for(int i=0;i<keyText.length/2;i++){
            keyText[i].setXY(x,y);
            keyBox[i].setXY(ix,y);
            y-=offset;
        }

        // The right column's label centre starts 2*icw past the right edge of the left boxes,
        // taken from keyBox[0]'s placed x.
        x=keyBox[0].getX()+keyBox[0].getWidth()/2f+2*icw+keyText[Detonate].getWidth()/2f;
        ix=x+keyText[Detonate].getWidth()/2f+icw+keyBox[0].getWidth()/2f;
        y=1.5f*ch+height/2f+2*keyBox[0].getHeight();
        for(int i=keyText.length/2;i<keyText.length;i++){
            keyText[i].setXY(x,y);
            keyBox[i].setXY(ix,y);
            y-=offset;
        }

        for(int i=0;i<keyText.length;i++)
            keyText[i].setBoxed(false);
    }

    private void createButtons(){
        buttons=new TextTexture[2];
        buttons[Save]=new TextTexture("Save");
        buttons[Cancel]=new TextTexture("Cancel");
        for(int i=0;i<buttons.length;i++) {
            buttons[i].setBoxed(true);
            buttons[i].setHeight(0.1f);
        }

        // Both boxes use Cancel's width and Save's height scaled by 1.15, so the two buttons are
        // the same size; BoxDraw takes them as screen fractions.
        float cw=buttons[Cancel].getWidth()*1.15f;
        float ch=buttons[Save].getHeight()*1.15f;

        box=new BoxDraw[buttons.length];
        for(int i=0;i<box.length;i++) {
            box[i] = new BoxDraw(cw/width, ch/height, 1f/100f);
            box[i].alwaysBordered(true);
        }

        float buffer=0.05f*width;
        // Save sits left of centre and Cancel right, with a gap of 5% of the width between their
        // boxes.
        float px= width/2-buffer/2-box[0].getWidth()/2f;
        float py=0.05f*height+box[0].getHeight()/2f;

        buttons[Save].setXY(px,py);
        box[Save].setXY(px,py);

        px=width/2f+buffer/2f+box[0].getWidth()/2f;

        buttons[Cancel].setXY(px,py);
        box[Cancel].setXY(px,py);

        for(int i=0;i<buttons.length;i++)
            buttons[i].setBoxed(false);
    }

    private void setSprites(){
        TextSpriteHolder tsh=main.getTextSpriteHolder();
        info.setTextSpriteHolder(tsh);
        for(int i=0;i<keyText.length;i++) {
            keyText[i].setTextSpriteHolder(tsh);
            keyBox[i].setSprites(tsh);
        }
        for(int i=0;i<buttons.length;i++) {
            buttons[i].setTextSpriteHolder(tsh);
            box[i].setBlankSprite(tsh.getBlankSprite());
        }

        buttonHitBox=HitBoxer.generateHitBoxes(box);
    }

    @Override
    public void draw(GL10 gl, double deltaTime) {
        GraphicUtil.beginDrawing(gl,true);

        // The blank sprite's texture is bound before text drawing; pending info text is applied
        // here and re-aligned.
        gl.glBindTexture(gl.GL_TEXTURE_2D,info.getBlankSprite().getTextureName());
        if(infoUpdated) {
            infoUpdated=false;
            info.setText(infoTemp);
            alignInfoText();
        }
        info.drawText(gl);

        drawKeyText(gl);
        drawButtons(gl);
    }

    private void drawKeyText(GL10 gl) {
        for(int i=0;i<keyText.length;i++)
            keyText[i].drawText(gl);
        for(int i=0;i<keyBox.length;i++)
            keyBox[i].draw(gl,info.getBlankSprite().getTextureName());
    }

    private void drawButtons(GL10 gl){
        // Boxes are drawn in one beginDrawing mode, then the mode is switched back and the texture
        // rebound before the button text is drawn.
        GraphicUtil.beginDrawing(gl, false);
        for (int i = 0; i < box.length; i++)
            box[i].draw(gl);
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(gl.GL_TEXTURE_2D, buttons[0].getBlankSprite().getTextureName());
        for (int i = 0; i < buttons.length; i++)
            buttons[i].drawText(gl);
    }

    private void leaveScreen(){
        // Undoes the startKeyMapping from initScreen before switching to the options menu.
        kh.stopKeyMapping();
        main.setScreen(GameConstants.OptionsMenuScreen);
    }
}
