/*
 * Runs the game's main menu. It lays out eight labelled buttons around a central box that shows
 * the player's coloured bot, and can place three modal pop-ups on top: a network error notice, a
 * mobile-data warning and a paid-version prompt. initScreen must run before any touch, key or draw
 * call, because it builds every box, text and hit box that those paths index into. Touch and key
 * input both pick one active layer in the same order: an error pop-up comes before the mobile
 * warning, which comes before the store pop-up, which comes before the main buttons. Button
 * actions switch screens through Main, start a quick game after a connection check, or open a
 * pop-up, and draw advances the lobby music fade and the ad rotation timer on each frame.
 */
package com.pelveria.bomberbotfree.screens;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.graphics.BotGraphic;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.FrameSprite;
import com.pelveria.bomberbotfree.graphics.Renderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.MultiLineText;
import com.pelveria.bomberbotfree.menugraphics.PopUpBox;
import com.pelveria.bomberbotfree.menugraphics.TextSpriteHolder;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.SaveData;

import javax.microedition.khronos.opengles.GL10;

public class StartMenuFree implements Screen {
    private Main main;
    private SaveData data;
    private SoundSystem soundSystem;
    private float width;
    private float height;

    private static final String TAG = StartMenuFree.class.getSimpleName();

    //ad rate (seconds)
    private static final int AdRate = 55;

    /**
     * Dim and bright green RGB triples. Dim marks a switched-off button: Invite Players always,
     * and Quick Game until signIn(true) swaps in the bright one.
     */
    private static final float[] offG = {0.0f, 0.4f, 0.0f};
    private static final float[] onG = {0.0f, 0.8f, 0.0f};

    /**
     * Pending error-pop-up text. setPopText only stores it here and raises the flag, and
     * drawErrorPopup applies it on the next frame, so the text is rebuilt inside the draw call
     * rather than where the connection check runs.
     */
    private String tempPop;
    private boolean popUpdate;

    /**
     * Main menu labels, indexed by the Practice..Credits constants. box and buttonHitBox use the
     * same indices, so entry i of all three describes one button.
     */
    private TextTexture[] buttons;
    private ColorRenderable envelope;
    private BoxDraw[] box;
    private float[][] buttonHitBox;

    /**
     * Error pop-up parts. The pop frame is also the backdrop and position reference for the mobile
     * warning and the store pop-up.
     */
    private TextTexture[] popButtons;
    private TextTexture popText;
    private BoxDraw[] popBox;
    private PopUpBox pop;
    private float[][] popHitBox;

    /**
     * Mobile-data warning parts. Index 0 is "No", 1 is "Yes" and 2 is "Yes (never ask again)",
     * matching the cases in triggerWarnButtonAction.
     */
    private TextTexture[] mobileButtons;
    private MultiLineText mobileText;
    private BoxDraw[] mobileBox;
    private float[][] mobileHitBox;
    /**
     * mobileWarn is true while the warning is shown. warnType records which action the warning
     * interrupted, and only type 0 goes on to start a quick game when the player accepts.
     */
    private boolean mobileWarn;
    private int warnType;//0 for quick game

    private TextTexture versionText;

    /**
     * The centre box with the bot figure. It is also a ninth selectable entry, with the index
     * Color, and boxHitBox is its touch area.
     */
    private BoxDraw botBox;
    private BotGraphic botGraphic;
    private float[] boxHitBox;

    /**
     * Paid-version pop-up parts. Index 0 is Cancel and index 1 is Store.
     */
    private TextTexture[] storeButtons;
    private MultiLineText storeText;
    private BoxDraw[] storeBox;
    private float[][] storeHitBox;
    private boolean store;

    /**
     * Set by wifiCheck when there is no usable network. Together with Main's networkProblems,
     * playersLeft and roomError it shows the error pop-up, and every input and draw path tests all
     * four flags together.
     */
    private boolean noConnection;

    /**
     * Trophy image drawn over button 6, whose label is a single space.
     */
    private Renderable trophy;

    /**
     * Position of the current touch event, in view pixels.
     */
    private float pointerX;
    private float pointerY;
    /**
     * Index of the button pressed on ACTION_DOWN in the active layer, or Color for the bot box.
     * MOVE and UP re-check only this index, and UP resets it to 0. Whether a press is still live
     * is read from the button's inverted state, so a leftover 0 fires nothing unless button 0 is
     * inverted.
     */
    private int lastButtonHit = 0;

    /**
     * Keyboard-highlighted entry, or -1 for none. It indexes whichever layer is active: main
     * buttons (including Color), warning buttons 0 to 2, or store buttons 0 to 1. Each pop-up
     * opening or closing resets it to -1 so an index from one layer is not carried into another.
     */
    private int selection = -1;

    /**
     * Menu indices 0 to 7 match positions in buttons and box. keyAction treats them as a 3x3 grid:
     * Practice, Trophy and Quick across the top; HowTo, Color and Custom across the middle;
     * InviteBox, Credits and Options across the bottom.
     */
    private static final int Practice = 0;
    private static final int Quick = 1;
    private static final int Options = 2;
    private static final int Custom = 3;
    private static final int InviteBox = 4;
    private static final int HowTo = 5;
    private static final int Trophy = 6;
    /**
     * Bomb, Detonate and Up..Down are key codes given to handleKey, not menu indices. Some share
     * values with menu indices (Bomb with InviteBox, Detonate with Credits), but only keyAction's
     * outer switch reads them as keys.
     */
    private static final int Bomb = 4;
    private static final int Kick = 6;
    private static final int Punch = 5;
    private static final int Credits = 7;
    private static final int Detonate = 7;
    private static final int Up = 0;
    private static final int Left = 2;
    private static final int Right = 3;
    private static final int Down = 1;
    /**
     * Color (8) lies one past the end of buttons and box, so every use of it goes to botBox and
     * boxHitBox instead of those arrays.
     */
    private static final int Color = 8;


    /**
     * checkMusic stays true until the lobby song is confirmed at full volume. volumeChange is the
     * fade rate per second. blockMusic is set by back() before the app finishes, so no song is
     * restarted while closing.
     */
    private boolean checkMusic = true;
    private float volumeChange = 1.0f;
    private boolean blockMusic;

    /**
     * Only caches Main's services and the screen size; all graphics are built later in initScreen.
     */
    public StartMenuFree(Main game) {
        main = game;
        soundSystem = main.getSoundSystem();
        data = main.getSaveData();
        width = App.screenWidth();
        height = App.screenHeight();
        // Layout height is the screen height minus 50 density-scaled pixels, plus 3% of the full
        // height. For example, 1280 px at density 2.0 gives 1280 - 100 + 38.4 = 1218.4. The
        // right-hand side still reads the unmodified height.
        height = height - App.getContext().getResources().getDisplayMetrics().density * 50.0f + height * 0.03f;

    }

    /**
     * Press, drag and release: DOWN inverts the button under the finger, MOVE restores it if the
     * finger slides off, and UP fires the action only if the finger is still on the button and it
     * is still inverted. Each layer's branch ends with break, so only the topmost active layer
     * sees the event.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        pointerX = event.getX();
        pointerY = event.getY();

        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The error pop-up has just the OK button, so index 0 is tested directly and
                // lastButtonHit is left alone.
                if (main.networkProblems || main.playersLeft || main.roomError || noConnection) {
                    //pop up boxes
                    if (HitBoxer.isTouched(popHitBox[0], pointerX, pointerY)) {
                        invertPopButton();
                    }
                    break;
                }

                // While the warning is up the main buttons ignore touches. The loop stops at the
                // first hit box that contains the point.
                if (mobileWarn) {
                    for (int i = 0; i < mobileHitBox.length; i++) {
                        if (HitBoxer.isTouched(mobileHitBox[i], pointerX, pointerY)) {
                            lastButtonHit = i;
                            //invert button
                            invertWarnButton(i);
                            break;
                        }
                    }
                    break;
                }

                if (store) {
                    for (int i = 0; i < storeHitBox.length; i++) {
                        if (HitBoxer.isTouched(storeHitBox[i], pointerX, pointerY)) {
                            lastButtonHit = i;
                            //invert button
                            invertStoreButton(i);
                            break;
                        }
                    }
                    break;
                }

                // A miss leaves lastButtonHit at its previous value, normally the 0 set by the
                // last UP.
                for (int i = 0; i < buttonHitBox.length; i++) {
                    if (HitBoxer.isTouched(buttonHitBox[i], pointerX, pointerY)) {
                        lastButtonHit = i;
                        //invert button
                        invertButton(i);
                        break;
                    }
                }

                // The bot box has no label, so a press only fills it. Color in lastButtonHit tells
                // MOVE and UP to test the bot box.
                if (HitBoxer.isTouched(boxHitBox, pointerX, pointerY)) {
                    lastButtonHit = Color;
                    //invert button
                    invertBox();
                }

                break;
            // MOVE only undoes the inversion and never redoes it, so sliding off and back onto a
            // button cancels the press.
            case MotionEvent.ACTION_MOVE:
                if (main.networkProblems || main.playersLeft || main.roomError || noConnection) {
                    //pop up boxes
                    if (!HitBoxer.isTouched(popHitBox[0], pointerX, pointerY) && popButtons[0].isInverted()) {
                        invertPopButton();
                    }
                    break;
                }

                if (mobileWarn) {
                    if (!HitBoxer.isTouched(mobileHitBox[lastButtonHit], pointerX, pointerY) && mobileButtons[lastButtonHit].isInverted()) {
                        //invert button
                        invertWarnButton(lastButtonHit);
                    }
                    break;
                }

                if (store) {
                    if (!HitBoxer.isTouched(storeHitBox[lastButtonHit], pointerX, pointerY) && storeButtons[lastButtonHit].isInverted()) {
                        //invert button
                        invertStoreButton(lastButtonHit);
                    }
                    break;
                }

                // Color is past the end of buttonHitBox, so the bot box case must be handled
                // before lastButtonHit indexes that array.
                if (lastButtonHit == Color) {
                    if (!HitBoxer.isTouched(boxHitBox, pointerX, pointerY) && botBox.isFilled()) {
                        //invert bot box
                        invertBox();
                    }
                } else
                    if (!HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && buttons[lastButtonHit].isInverted()) {
                    //invert button
                    invertButton(lastButtonHit);
                }

                break;
            // The inversion is undone before the action runs, so the button looks normal even if
            // the action opens a pop-up or another screen.
            case MotionEvent.ACTION_UP:
                if (main.networkProblems || main.playersLeft || main.roomError || noConnection) {
                    //pop up boxes
                    if (HitBoxer.isTouched(popHitBox[0], pointerX, pointerY) && popButtons[0].isInverted()) {
                        //do button action for pop
                        invertPopButton();
                        popButtonAction();
                    }
                    // Each layer clears lastButtonHit after a release so the next gesture starts
                    // from index 0.
                    lastButtonHit = 0;
                    break;
                }

                if (mobileWarn) {
                    if (HitBoxer.isTouched(mobileHitBox[lastButtonHit], pointerX, pointerY) && mobileButtons[lastButtonHit].isInverted()) {
                        //invert button
                        invertWarnButton(lastButtonHit);
                        triggerWarnButtonAction(lastButtonHit);
                    }
                    lastButtonHit = 0;
                    break;
                }

                if (store) {
                    if (HitBoxer.isTouched(storeHitBox[lastButtonHit], pointerX, pointerY) && storeButtons[lastButtonHit].isInverted()) {
                        //invert button
                        invertStoreButton(lastButtonHit);
                        triggerStoreButtonAction(lastButtonHit);
                    }
                    lastButtonHit = 0;
                    break;
                }

                // Same release check as the main buttons, but against the bot box's own hit box
                // and fill state.
                if (lastButtonHit == Color) {
                    if (HitBoxer.isTouched(boxHitBox, pointerX, pointerY) && botBox.isFilled()) {
                        //invert bot box
                        invertBox();
                        triggerButtonAction(lastButtonHit);
                    }
                } else if (HitBoxer.isTouched(buttonHitBox[lastButtonHit], pointerX, pointerY) && buttons[lastButtonHit].isInverted()) {
                    //do button action
                    invertButton(lastButtonHit);
                    triggerButtonAction(lastButtonHit);
                }

                lastButtonHit = 0;

                break;
        }
    }

    /**
     * Every choice closes the warning. Choice 2 also saves "allowMobile", so later wifiCheck calls
     * let a mobile connection through without asking. A quick game starts only when the warning
     * came from warnType 0.
     */
    private void triggerWarnButtonAction(int i) {
        switch(i) {
            case 0://cancel
                mobileWarn = false;
                break;
            case 1://yes this time
                mobileWarn = false;
                if (warnType == 0) {
                    startQuickGame();
                }
                break;
            case 2://yes forever
                mobileWarn = false;
                // Saved before the game starts, so the permission holds even if the quick game
                // never gets going.
                data.saveData("allowMobile", true);
                if (warnType == 0) {
                    startQuickGame();
                }
                break;
        }
    }

    /**
     * Cancel reuses popButtonAction, which closes the store pop-up and also clears any error
     * flags. Store closes the pop-up and asks Main to open the store page.
     */
    private void triggerStoreButtonAction(int i) {
        switch(i) {
            case 0://cancel
                popButtonAction();
                break;
            case 1://store
                store = false;
                selection = -1;
                main.openStorePage();
                break;
        }
    }

    /**
     * Each invert helper toggles the label's inversion and the box fill together, so two calls
     * restore the original look. A press calls it once on DOWN and once on UP or when the finger
     * slides off.
     */
    private void invertStoreButton(int i) {
        storeButtons[i].setInverted(!storeButtons[i].isInverted());
        storeBox[i].setFilled(!storeBox[i].isFilled());
    }

    private void invertWarnButton(int i) {
        mobileButtons[i].setInverted(!mobileButtons[i].isInverted());
        mobileBox[i].setFilled(!mobileBox[i].isFilled());
    }

    private void invertPopButton() {
        popButtons[0].setInverted(!popButtons[0].isInverted());
        popBox[0].setFilled(!popBox[0].isFilled());
    }

    private void invertButton(int i) {
        buttons[i].setInverted(!buttons[i].isInverted());
        box[i].setFilled(!box[i].isFilled());
    }

    /**
     * Closes the error pop-up and the store pop-up by clearing Main's three error flags and the
     * local ones. mobileWarn is not touched; the warning has its own handler.
     */
    private void popButtonAction() {
        main.networkProblems = false;
        main.playersLeft = false;
        main.roomError = false;
        noConnection = false;
        store = false;
        selection = -1;
    }

    /**
     * Dispatches by menu index. Screen changes first hide the ad and make sure the lobby song is
     * playing via leaveMusicCheck, then ask Main to switch. Quick Game starts only when
     * wifiCheck(0) returns true; on false, wifiCheck has already opened the error pop-up or the
     * warning.
     */
    private void triggerButtonAction(int i) {
        switch(i) {
            case Practice:
                setAdVisible(false);
                leaveMusicCheck();
                main.setScreen(GameConstants.PracticeLevelScreen);
                break;

            case Quick:
                //QUICK GAME

                //CHECK FOR INTERNET CONNECTION
                if (wifiCheck(0))
                    startQuickGame();

                break;

            case Options:
                setAdVisible(false);
                leaveMusicCheck();
                main.setScreen(GameConstants.OptionsMenuScreen);
                break;

            // Index 3 is the "Invite Players" button; here it only opens the paid-version pop-up.
            case Custom:
                store = true;
                selection = -1;
                break;

            // Clears the pending-invite flag and hides the envelope, then sets the room for a
            // non-host, non-quick game before Main opens the invite box. This screen stays
            // current; neither leaveMusicCheck nor setScreen runs.
            case InviteBox:
                setAdVisible(false);
                main.invites = false;
                envelope.visible = false;
                main.host = false;
                main.getGameRoom().test = false;
                main.getDataCoordinator().test = false;
                main.getGameRoom().setQuickGame(false);
                main.openInviteBox();
                break;

            case HowTo:
                setAdVisible(false);
                leaveMusicCheck();
                main.setScreen(GameConstants.HowToScreen);
                break;

            case Trophy:
                setAdVisible(false);
                leaveMusicCheck();
                main.setScreen(GameConstants.AchievmentScreen);
                break;

            case Credits:
                setAdVisible(false);
                leaveMusicCheck();
                main.setScreen(GameConstants.CreditScreen);
                break;

            case Color:
                setAdVisible(false);
                leaveMusicCheck();
                main.setScreen(GameConstants.CustomMenuScreen);
                break;
        }
    }

    private void setAdVisible(boolean vis) {
        main.setAdVisibility(vis);
    }

    /**
     * Same room setup as the invite box path but with quick game switched on, after which
     * Main.startQuickGame takes over.
     */
    private void startQuickGame() {
        setAdVisible(false);
        leaveMusicCheck();
        main.host = false;
        main.getGameRoom().test = false;
        main.getDataCoordinator().test = false;
        main.getGameRoom().setQuickGame(true);
        main.startQuickGame();
    }

    /**
     * Returns true when a quick game may start now. If no network is active, available and
     * connected, it opens the error pop-up through setPopText. WiFi, WiMAX and Ethernet pass at
     * once. Any other type passes only if "allowMobile" was saved; otherwise it opens the mobile
     * warning and records the type. Each refusal also resets selection.
     */
    private boolean wifiCheck(int type) {
        //0 is quick game

        ConnectivityManager cm =
                (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The null test comes first, so the later calls on the same info object are
        // short-circuited when there is no active network.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected()) {
            setPopText("Internet connection required.");
            noConnection = true;
            selection = -1;
            return false;
        } else {
            //network available
            //check if network is mobile
            int netType = cm.getActiveNetworkInfo().getType();
            if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_WIMAX || netType == ConnectivityManager.TYPE_ETHERNET) {
                return true;
            } else {
                //mobile data
                boolean allowMobile = data.getData("allowMobile", false);
                if (!allowMobile) {
                    mobileWarn = true;
                    warnType = type;
                    selection = -1;
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Only the fill toggles, because the bot box has no label to invert.
     */
    private void invertBox() {
        botBox.setFilled(!botBox.isFilled());
    }

    /**
     * Build order matters. The envelope is placed from button 4. The bot box is sized from box 0
     * and creates boxes 6 and 7 before the button hit boxes are generated. The version text sits
     * between the bot box and box 7. The mobile and store pop-ups are positioned on the error
     * pop-up frame.
     */
    @Override
    public void initScreen() {
        setupButtons();
        setupInviteGraphic();
        setupBotBox();
        setupVersionText();
        setupErrorBox();
        setupMobileDataWarning();
        setupStorePopUp();
        setTextSpriteHolder();//has to populate all the button sprites FIRST
        setAdVisible(true);

        main.getKeyboardHandler().inGame = false;
        main.practice = false;
    }

    /**
     * Gives every label the shared text sprite holder and every box, including boxes 6 and 7 from
     * setupBotBox, the blank sprite.
     */
    private void setTextSpriteHolder() {
        TextSpriteHolder holder = main.getTextSpriteHolder();

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTextSpriteHolder(holder);
        }

        botBox.setBlankSprite(holder.getBlankSprite());

        for (int i = 0; i < box.length; i++) {
            box[i].setBlankSprite(holder.getBlankSprite());
        }
    }

    /**
     * Creates all eight labels but only boxes 0 to 5; setupBotBox creates the trophy and credits
     * boxes 6 and 7. Every label starts at height 0.17 with boxing on. Practice and Options are
     * halved so single-line labels match two-line ones, and trophy and credits get 0.0595.
     */
    private void setupButtons() {
        buttons = new TextTexture[8];
        buttons[0] = new TextTexture("Practice");
        buttons[1] = new MultiLineText(" Quick \nGame");
        buttons[2] = new TextTexture("Options");
        buttons[3] = new MultiLineText("Invite\nPlayers");
        buttons[4] = new MultiLineText(" Invite \nBox");
        buttons[5] = new MultiLineText(" How To \nPlay");
        buttons[6] = new TextTexture(" ");
        buttons[7] = new TextTexture("Credits");

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBoxed(true);
            buttons[i].setHeight(0.17f);
        }
        buttons[0].setHeight(0.17f /2.0f);
        buttons[2].setHeight(0.17f /2.0f);
        buttons[6].setHeight(0.0595f);
        buttons[7].setHeight(0.0595f);

        // The six column boxes share one size: 10% wider than the Practice label and 10% taller
        // than the Quick Game label. Sizes go in divided by the screen width and height, and the
        // box getters give pixels back, as the positions below use.
        float buttonWidth = buttons[0].getWidth();
        buttonWidth *= 1.1f;
        float buttonHeight = buttons[1].getHeight();
        buttonHeight *= 1.1f;

        box = new BoxDraw[buttons.length];

        for (int i = 0; i < box.length - 2; i++) {
            box[i] = new BoxDraw(buttonWidth/width, buttonHeight/height, 0.01f);
            box[i].alwaysBordered(true);
        }

        //turn off box 3
        buttons[3].setColor(0.0f, 0.4f, 0.0f, 1.0f);
        // Invite Players is dimmed unconditionally. Quick Game is dimmed only while not signed in,
        // and signIn can brighten it later.
        box[3].setColorArray(offG);
        box[3].setFillColor(offG);

        if (!main.signedIn()) {
            //turn off box 1
            buttons[1].setColor(0.0f, 0.4f, 0.0f, 1.0f);
            box[1].setColorArray(offG);
            box[1].setFillColor(offG);
        }

        //button spacing
        float ratioX = 0.05f;
        // Margins are 5% of the width and 5% of the layout height from each edge.
        float ratioY = 0.05f;
        float spaceY = height * ratioY;
        float spaceX = width * ratioX;

        //position the buttons
        float x = width - spaceX - box[1].getWidth()/2.0f;
        // Drawing y grows upward, so height minus the margin puts Quick Game (right) and Practice
        // (left) on the top row. Invite Players and How To sit at mid height, and Invite Box and
        // Options sit on the bottom row. With width 1280 and 200 px boxes, the left centre is 64 +
        // 100 = 164 and the right centre is 1280 - 64 - 100 = 1116.
        float y = height - spaceY - box[1].getHeight()/2.0f;
        box[1].setXY(x, y);
        buttons[1].setXY(x, y);

        x = box[0].getWidth()/2.0f + spaceX;
        box[0].setXY(x, y);
        buttons[0].setXY(x, y);

        x = width - spaceX - box[3].getWidth()/2.0f;
        y = height/2.0f;
        box[3].setXY(x, y);
        buttons[3].setXY(x, y);

        x = box[4].getWidth()/2.0f + spaceX;
        y = spaceY + box[4].getHeight()/2.0f;
        box[4].setXY(x, y);
        buttons[4].setXY(x, y);

        x = width - spaceX - box[2].getWidth()/2.0f;
        box[2].setXY(x, y);
        buttons[2].setXY(x, y);

        x = spaceX + box[5].getWidth()/2.0f;
        y = height/2.0f;
        box[5].setXY(x, y);
        buttons[5].setXY(x, y);
    }

    /**
     * The null checks make a call that arrives before setupButtons has built the arrays do
     * nothing. setupButtons reads main.signedIn() itself when it runs.
     */
    public void signIn(boolean yes) {

        if (box != null && buttons != null && box[1] != null) {
            if (yes) {
                buttons[1].setColor(0.0f, 0.8f, 0.0f, 1.0f);
                box[1].setColorArray(onG);
                box[1].setFillColor(onG);
            } else {
                buttons[1].setColor(0.0f, 0.4f, 0.0f, 1.0f);
                box[1].setColorArray(offG);
                box[1].setFillColor(offG);
            }
        }
    }

    /**
     * The envelope uses trophy sprite 4, tinted blue, and is visible only if Main has pending
     * invites. newInvite and removeInvite switch it later.
     */
    private void setupInviteGraphic() {
        Sprite[] green = main.getTrophySprites();
        envelope = new ColorRenderable(green[4]);
        envelope.color = new float[] {0.0f, 0.0f, 0.8f, 1.0f};
        if (main.invites) {
            envelope.visible = true;
        } else {
            envelope.visible = false;
        }

        float firstW = buttons[4].getWidth()/8.0f;
        float buttonW = box[4].getWidth();
        float h = buttons[4].getHeight()/2.0f;
        //compensate for height of envelope
        h *= 0.65f;
        // The envelope keeps a 13:10 width-to-height ratio from a unit that is one tenth of 65% of
        // half the label height. A 100 px label gives a unit of 3.25, so w = 21.125 and h = 16.25.
        h /= 10.0f;
        envelope.w = (13.0f * h)/2.0f;
        envelope.h = h * 10.0f/2.0f;

        // x moves right of the label centre by one and a half eighths of the label width, plus 3%
        // of the box width, plus envelope.w. y starts at the label y minus its ascent and descent
        // and is raised by envelope.h.
        firstW += firstW * 0.5f;
        float x = buttons[4].getX();
        x += firstW + buttonW * 0.03f + envelope.w;
        float y = buttons[4].getY() - buttons[4].getAscent() - buttons[4].getDescent();
        y += envelope.h;
        envelope.x = x;
        envelope.y = y;
    }

    /**
     * Builds the centre column: the bot box, the bot figure, the trophy and credits boxes, and
     * finally the hit boxes for all eight main buttons.
     */
    private void setupBotBox() {
        float spaceX = width*0.05f;
        float spaceY = height *0.05f;
        float boxEdgeX = width * 0.17f;
        // The centre box takes the width left after a 17% edge on each side and the two column
        // boxes. With width 1280 and 200 px column boxes, that is 1280 - 435.2 - 400 = 444.8 px,
        // or 0.3475 as a fraction. The box height argument is 1.8 times that fraction.
        float boxW = width - ((boxEdgeX * 2.0f) + (box[0].getWidth()*2.0f));

        boxW /= width;
        botBox = new BoxDraw(boxW, boxW*1.8f, 0.01f);
        botBox.alwaysBordered(true);
        float[] offG = {0.0f, 0.4f, 0.0f};
        botBox.setFillColor(offG);
        float x = width/2.0f;
        float y = height/2.0f;
        botBox.setXY(x, y);
        boxHitBox = new float[4];
        boxHitBox[0] = botBox.getX();
        // Touch y grows downward while drawing y grows upward, so the centre is flipped by the
        // screen height. The entries are centre x, centre y, half width, half height.
        boxHitBox[1] = App.screenHeight() - botBox.getY();
        boxHitBox[2] = botBox.getWidth()/2.0f;
        boxHitBox[3] = botBox.getHeight()/2.0f;

        // The figure is 60% of the box width. w and h are half sizes (see the setWidth call), so
        // the figure is twice as tall as wide, and it sits half of w below the box centre.
        float botW = botBox.getWidth() * 0.6f;
        new BomberBot(0);

        // The first entry of Main's bot colours is the default; a saved "botColor" replaces it.
        float[] color = main.botColors[0];

        //use the saved bot color if there is one
        color = main.getSaveData().getData("botColor", color);

        BomberBot bot = new BomberBot(0);
        bot.color = color;

        bot.w = botW/2.0f;
        bot.h = bot.w*2.0f;
        bot.x = botBox.getX();
        bot.y = botBox.getY() - bot.w / 2.0f;

        //make Animation objects for bot graphic
        main.getBotDraw().setWidth(2.0f * bot.w);//w is half size

        // BotDraw's frame sprites 0, 1 and 2 become the body, arms and base of the graphic, with
        // no shadow.
        FrameSprite[] sprites = main.getBotDraw().getFrameSprites();

        FrameSprite body = sprites[0];
        FrameSprite arms = sprites[1];
        FrameSprite base = sprites[2];
        Renderable[] shadow = null;

        botGraphic = new BotGraphic(main, body, arms, base, shadow, bot);

        //trophy box stuff
        float trophyBoxW = botBox.getWidth()/width;
        // Boxes 6 and 7 are as wide as the bot box and 1.5 times the credits label height. The
        // credits label is then narrowed to 60% of that width.
        float trophyBoxH = 1.5f * buttons[7].getHeight()/height;
        box[6] = new BoxDraw(trophyBoxW, trophyBoxH, 0.01f);
        box[7] = new BoxDraw(trophyBoxW, trophyBoxH, 0.01f);


        float trophyW = 0.6f*box[6].getWidth();
        buttons[7].setWidth(trophyW/width);

        // The trophy box sits at the top and the credits box at the bottom of the centre column,
        // under the same x as the bot, using the same 5% margin as the column boxes.
        x = bot.x;
        y = height - spaceY - box[6].getHeight()/2.0f;
        box[6].setXY(x, y);
        buttons[6].setXY(x, y);
        y = spaceY + box[7].getHeight()/2.0f;
        box[7].setXY(x, y);
        buttons[7].setXY(x, y);

        Sprite[] trophyGreen = main.getTrophySprites();
        trophy = new Renderable(trophyGreen[3]);
        // The trophy image's half width is half of 60% of the box width, its height is a quarter
        // of its width, and it is centred in box 6.
        trophy.w = trophyW/2.0f;
        trophy.h = 0.250f * trophy.w;
        trophy.x = box[6].getX();
        trophy.y = box[6].getY();

        //disable boxing of text
        for (int i = 0; i < buttons.length; i++) {
            // Boxing has been on since setupButtons and is switched off here, after all label
            // sizes above are fixed.
            buttons[i].setBoxed(false);
        }

        // Hit boxes are made only now, once boxes 6 and 7 exist and every box has its final
        // position; entry i matches buttons[i].
        buttonHitBox = HitBoxer.generateHitBoxes(box);
    }

    private void setupVersionText() {
        versionText = new TextTexture("Ver. 1.03");
        versionText.setTextSpriteHolder(main.getTextSpriteHolder());
        //space between bot box and credits box
        float length = (botBox.getY() - box[7].getY()) - botBox.getHeight()/2.0f - box[7].getHeight()/2.0f;
        // The version label is centred in the gap between the bottom of the bot box and the top of
        // the credits box, at 40% of the gap's height. For example, bot box y 640 and height 800
        // against box 7 y 60 and height 80 gives a gap of 140, y = 170 and a text height of 56.
        float x = botBox.getX();
        float y = box[7].getY() + box[7].getHeight()/2.0f + length/2.0f;

        length *= 0.4f;

        versionText.setHeight(length/height);

        versionText.setXY(x, y);
    }

    private void setupErrorBox() {
        float w = width * 0.80f;
        float h = height * 0.80f;

        float spaceY = h * 0.15f;

        // One frame, 80% of the width and height and centred, serves all three pop-ups.
        pop = new PopUpBox(w/width, h/height, 0.01f);
        pop.setBlankSprite(main.getBlankSprite());

        float x = width/2.0f;
        float y = height/2.0f;
        pop.setXY(x, y);

        //set the text
        String text = "Internet connection required.";

        // The first text is chosen once here, in the order network error, players left, room
        // error, with a connection message otherwise. Later connection failures replace it through
        // setPopText.
        if (main.networkProblems) {
            text = "Network Error.";
        } else if (main.playersLeft) {
            text = "Players left game.";
        } else if (main.roomError) {
            text = "Room creation error.";
        }

        // The message is 80% of the pop width. The OK label is 15% of the pop height, and its box
        // is 1.5 times wider and 1.2 times taller than the label.
        popText = new TextTexture(text);
        popText.setWidth(0.80f * w/width);
        popText.setTextSpriteHolder(main.getTextSpriteHolder());

        //set the pop button(s)
        popButtons = new TextTexture[1];
        popButtons[0] = new TextTexture(" OK ");
        popButtons[0].setHeight((h * 0.15f)/height);
        popButtons[0].setTextSpriteHolder(main.getTextSpriteHolder());

        //set the button box
        float boxW = popButtons[0].getWidth() * 1.5f;
        float boxH = popButtons[0].getHeight() * 1.20f;

        popBox = new BoxDraw[1];
        popBox[0] = new BoxDraw(boxW/width, boxH/height, 0.01f);
        popBox[0].setBlankSprite(main.getBlankSprite());

        //text position
        y = pop.getHeight()/2.0f + y - spaceY - popText.getHeight()/2.0f;
        // The message's top edge sits spaceY (15% of the pop height) below the pop top, and the OK
        // box's bottom sits spaceY above the pop bottom.
        popText.setXY(x, y);

        //ok button position
        y = pop.getY() - pop.getHeight()/2.0f;
        y += spaceY + popBox[0].getHeight()/2.0f;
        popButtons[0].setXY(x, y);
        popBox[0].setXY(x, y);

        popHitBox = HitBoxer.generateHitBoxes(popBox);
    }

    private void setupMobileDataWarning() {
        //warning text
        mobileText = new MultiLineText("You are currently using a mobile data connection.\nIt is recommended to switch connections\nto prevent hitting mobile data caps.\nContinue anyway?");
        mobileText.setTextSpriteHolder(main.getTextSpriteHolder());
        // The warning text is 95% of the pop width, with its top spaceY below the pop top, like
        // the error text.
        float textW = pop.getWidth() * 0.95f;
        mobileText.setWidth(textW/width);

        float popW = width * 0.80f;
        float h = height * 0.80f;

        float spaceY = h * 0.15f;
        float wring = popW * 0.03f;

        float spaceX = popW * 0.03f;

        float x = pop.getX();
        float y = pop.getY() + pop.getHeight()/2.0f;
        y += -spaceY - mobileText.getHeight()/2.0f;
        mobileText.setXY(x, y);


        //set the mobile data buttons
        mobileButtons = new TextTexture[3];
        mobileButtons[0] = new TextTexture("No");
        mobileButtons[1] = new TextTexture("Yes");
        mobileButtons[2] = new MultiLineText("Yes\n(never ask again)");

        for (int i = 0; i < mobileButtons.length; i++) {
            mobileButtons[i].setTextSpriteHolder(main.getTextSpriteHolder());
        }

        //set the button box
        float boxW = (popW - spaceX*2.0f - wring*2.0f)/3.0f;
        // Three equal boxes fill the pop width minus a margin spaceX on each side and a gap wring
        // between neighbours, both 3% of the pop width. At width 1280 the pop is 1024, so each box
        // is (1024 - 122.88) / 3 ≈ 300.4 px, and 20% of the pop height.
        float boxH = pop.getHeight() * 0.20f;

        mobileBox = new BoxDraw[mobileButtons.length];
        for (int i = 0; i < mobileBox.length; i++) {
            mobileBox[i] = new BoxDraw(boxW/width, boxH/height, 0.01f);
            mobileBox[i].setBlankSprite(main.getBlankSprite());
        }

        // The two-line third label takes 90% of its box width and "Yes" takes 40%. "No" is given
        // the height of "Yes" so the two short labels share one text size.
        float overSplit = 0.9f;
        mobileButtons[2].setWidth(overSplit * boxW/width);
        mobileButtons[1].setWidth(boxW*0.4f/width);
        float buttonH = mobileButtons[1].getHeight();
        //have 0 match height of 1
        mobileButtons[0].setHeight(buttonH/height);

        //button positions
        y = pop.getY() - pop.getHeight()/2.0f + spaceY + mobileBox[0].getHeight()/2.0f;
        // Centres step from the pop's left edge: margin plus half a box, then one box and a gap
        // further, then two boxes and two gaps. All three bottoms sit spaceY above the pop bottom.
        mobileButtons[0].setXY(x - pop.getWidth()/2.0f + spaceX + mobileBox[0].getWidth()/2.0f, y);
        mobileBox[0].setXY(x - pop.getWidth()/2.0f + spaceX + mobileBox[0].getWidth()/2.0f, y);

        mobileButtons[1].setXY(x - pop.getWidth()/2.0f + spaceX + mobileBox[0].getWidth() + wring + mobileBox[0].getWidth()/2.0f, y);
        mobileBox[1].setXY(x - pop.getWidth()/2.0f + spaceX + mobileBox[0].getWidth() + wring + mobileBox[0].getWidth()/2.0f, y);

        mobileButtons[2].setXY(x - pop.getWidth()/2.0f + spaceX + mobileBox[0].getWidth()*2.0f + wring*2.0f + mobileBox[0].getWidth()/2.0f, y);
        mobileBox[2].setXY(x - pop.getWidth()/2.0f + spaceX + mobileBox[0].getWidth()*2.0f + wring*2.0f + mobileBox[0].getWidth()/2.0f, y);

        mobileHitBox = HitBoxer.generateHitBoxes(mobileBox);
    }
    private void setupStorePopUp() {
        //store text
        storeText = new MultiLineText("Paid version needed\nto invite players.");
        storeText.setTextSpriteHolder(main.getTextSpriteHolder());
        // The store text is 80% of the pop width. Both button labels are 10% of the pop height,
        // and both boxes are 1.3 times the size of the Cancel label.
        float textW = pop.getWidth() * 0.80f;
        storeText.setWidth(textW/width);

        float popW = width * 0.80f;
        float h = height * 0.80f;

        float spaceY = h * 0.15f;
        float wring = popW * 0.04f;

        float x = pop.getX();
        float y = pop.getY() + pop.getHeight()/2.0f;
        y += -spaceY - storeText.getHeight()/2.0f;
        storeText.setXY(x, y);


        //set the store buttons
        storeButtons = new TextTexture[2];
        storeButtons[0] = new TextTexture("Cancel");
        storeButtons[1] = new TextTexture("Store");

        for (int i = 0; i < storeButtons.length; i++) {
            storeButtons[i].setTextSpriteHolder(main.getTextSpriteHolder());
            storeButtons[i].setHeight(h*0.10f/height);
        }

        //set the button box
        float boxH = storeButtons[0].getHeight() * 1.3f;
        float boxW = storeButtons[0].getWidth() * 1.3f;

        storeBox = new BoxDraw[storeButtons.length];
        for (int i = 0; i < storeBox.length; i++) {
            storeBox[i] = new BoxDraw(boxW/width, boxH/height, 0.01f);
            storeBox[i].setBlankSprite(main.getBlankSprite());
        }

        //button positions
        y = pop.getY() - pop.getHeight()/2.0f + spaceY + storeBox[0].getHeight()/2.0f;
        // Cancel and Store are mirrored about the centre, with inner edges wring (4% of the pop
        // width) from it, so they are 2 × wring apart.
        storeButtons[0].setXY(x - wring - storeBox[0].getWidth()/2.0f, y);
        storeBox[0].setXY(x - wring - storeBox[0].getWidth()/2.0f, y);

        storeButtons[1].setXY(x + wring + storeBox[0].getWidth()/2.0f, y);
        storeBox[1].setXY(x + wring + storeBox[0].getWidth()/2.0f, y);

        storeHitBox = HitBoxer.generateHitBoxes(storeBox);
    }

    /**
     * Called each frame with seconds and does nothing once checkMusic is false. If no song is
     * playing, Lobby starts. If Lobby is already playing, its volume is raised to full. A 0.016 s
     * frame on another song lowers it from 1.0 to 0.984.
     */
    private void checkMusic(double time) {
        if (blockMusic) return;

        if (checkMusic) {
            //background noise
            if (soundSystem.currentSong == -1) {
                soundSystem.playSong(SoundSystem.Lobby, 1.0f);
                checkMusic = false;
                return;
            } else if (soundSystem.currentSong == SoundSystem.Lobby) {
                //check volume for max volume; the menu song plays on
                if (soundSystem.currentSongVolume != 1.0f) {
                    soundSystem.changeVolume(1.0f);
                }
                checkMusic = false;
                return;
            }

            // Any other song fades out at volumeChange per second (1.0, so one second from full
            // volume). When the volume would drop below zero, the Lobby song starts at full volume
            // and the check stops.
            float currentVol = soundSystem.currentSongVolume;
            currentVol -= volumeChange * time;
            if (currentVol < 0.0f) {
                soundSystem.playSong(SoundSystem.Lobby, 1.0f);
                checkMusic = false;
            } else {
                soundSystem.changeVolume(currentVol);
            }
        }
    }

    /**
     * Makes sure the Lobby song is playing on leaving for another screen. If it is already
     * playing, its volume is left as it is.
     */
    private void leaveMusicCheck() {

        if (soundSystem.currentSong != SoundSystem.Lobby) {
            soundSystem.playSong(SoundSystem.Lobby, 1.0f);
        }
    }

    /**
     * The timer lives in Main, so time counts on in Main beyond this screen. It adds each frame's
     * seconds, and once it passes 55 it returns to 0 and sends message 0 to Main's ad rotation.
     */
    private void handleAdSeenTime(double time) {
        main.adSeenTime += time;
        if (main.adSeenTime > AdRate) {
            //rotate the ad
            main.adSeenTime = 0;
            main.getAdRotation().sendHandlerMessage(0);
        }
    }

    /**
     * Converts the frame time from nanoseconds to seconds, then runs the music and ad timers
     * before drawing.
     */
    @Override
    public void draw(GL10 gl, double time) {
        //check music for background noise

        double dT = time/GameConstants.nanosPerSec;
        // A long gap between frames counts as 0.1 s at most, so the music fade and the ad timer
        // move by no more than that per frame.
        if (dT > 0.1) dT = 0.1;

        checkMusic(dT);

        //handle ad seen time
        handleAdSeenTime(dT);


        // Pop-ups are drawn after the buttons and the bot box so they appear on top of the menu.
        drawButtons(gl);
        drawBotBox(gl);

        //pop up error boxes
        if (main.networkProblems || main.playersLeft || main.roomError || noConnection) {
            drawErrorPopup(gl);
        }

        if (mobileWarn) {
            drawMobileWarning(gl);
        }

        if (store) {
            drawStorePopUp(gl);
        }
    }

    private void setPopText(String txt) {
        tempPop = txt;
        popUpdate = true;
    }

    /**
     * Each draw helper draws the frames in the first beginDrawing mode, then switches modes and
     * binds the blank sprite's texture once for all the text.
     */
    private void drawErrorPopup(GL10 gl) {
        GraphicUtil.beginDrawing(gl, false);
        pop.draw(gl);
        popBox[0].draw(gl);
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, popText.getBlankSprite().getTextureName());
        // A pending text is applied here, on the drawing thread, and assignCoordinates lays out
        // the new string before it is drawn.
        if (popUpdate) {
            popUpdate = false;
            popText.setText(tempPop);
            popText.assignCoordinates();
        }
        popText.drawText(gl);
        popButtons[0].drawText(gl);
    }

    private void drawMobileWarning(GL10 gl) {
        GraphicUtil.beginDrawing(gl, false);
        pop.draw(gl);
        for (int i = 0; i < mobileBox.length; i++) {
            mobileBox[i].draw(gl);
        }
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mobileText.getBlankSprite().getTextureName());
        mobileText.drawText(gl);
        for (int i = 0; i < mobileButtons.length; i++) {
            mobileButtons[i].drawText(gl);
        }
    }

    private void drawStorePopUp(GL10 gl) {
        GraphicUtil.beginDrawing(gl, false);
        pop.draw(gl);
        for (int i = 0; i < storeBox.length; i++) {
            storeBox[i].draw(gl);
        }
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, storeText.getBlankSprite().getTextureName());
        storeText.drawText(gl);
        for (int i = 0; i < storeButtons.length; i++) {
            storeButtons[i].drawText(gl);
        }
    }

    private void drawButtons(GL10 gl) {
        GraphicUtil.beginDrawing(gl, false);
        for (int i = 0; i < box.length; i++) {
            box[i].draw(gl);
        }
        GraphicUtil.beginDrawing(gl, true);
        // One texture bind, taken from the Practice label's blank sprite, is used for every label
        // drawn below.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, buttons[0].getBlankSprite().getTextureName());
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].drawText(gl);
        }

        envelope.draw(gl);
        // Resets the GL colour to opaque white after the blue-tinted envelope, before the trophy
        // and version text are drawn.
        gl.glColor4f(1, 1, 1, 1);

        trophy.draw(gl);

        //draw version text
        versionText.drawText(gl);
    }

    /**
     * The bot graphic is drawn after its box so it appears inside it.
     */
    private void drawBotBox(GL10 gl) {
        GraphicUtil.beginDrawing(gl, false);
        botBox.draw(gl);
        GraphicUtil.beginDrawing(gl, true);
        botGraphic.lazyDraw(gl);
    }

    private void log(String text) {
        Logger.getLog().log(TAG, text);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back closes whichever pop-up is open and drops the keyboard selection. Only when none is
     * open does it leave; blockMusic is set first so checkMusic does not start the lobby song
     * while the activity finishes.
     */
    private void back() {
        if (main.networkProblems || main.playersLeft || mobileWarn || main.roomError || noConnection || store) {
            main.networkProblems = false;
            main.playersLeft = false;
            main.roomError = false;
            mobileWarn = false;
            noConnection = false;
            store = false;
            selection = -1;
        } else {
            blockMusic = true;
            main.finish();
        }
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

    /**
     * newInvite and removeInvite need initScreen to have created the envelope.
     */
    public void newInvite() {
        envelope.visible = true;
    }

    public void removeInvite() {
        envelope.visible = false;
    }

    /**
     * Only presses count; releases are ignored. After keyAction, an arrow refreshes the highlight
     * on the active layer. Confirm clears highlights inside keyAction instead.
     */
    @Override
    public void handleKey(int key, boolean down) {
        if (down) {
            keyAction(key);
            if (key >= 0 && key <= 3) {
                if (main.networkProblems || main.playersLeft || main.roomError || noConnection) {
                    highlightPopButton();
                } else if (mobileWarn) {
                    highlightWarnButton(selection);
                } else if (store) {
                    highlightStoreButton(selection);
                } else {
                    highlightButton(selection);
                }
            }
        }
    }

    /**
     * Each highlight helper shows exactly entry i as pressed and clears all the others; -1 clears
     * every one.
     */
    private void highlightStoreButton(int i) {
        for (int j = 0; j < storeButtons.length; j++) {
            if (j == i) {
                storeButtons[j].setInverted(true);
                storeBox[j].setFilled(true);
            } else {
                storeButtons[j].setInverted(false);
                storeBox[j].setFilled(false);
            }
        }
    }

    private void highlightButton(int i) {
        for (int j = 0; j < buttons.length; j++) {
            if (j == i) {
                buttons[j].setInverted(true);
                box[j].setFilled(true);
            } else {
                buttons[j].setInverted(false);
                box[j].setFilled(false);
            }
        }

        // Color is outside the buttons array, so the bot box is highlighted separately.
        if (i == Color) {
            botBox.setFilled(true);
        } else {
            botBox.setFilled(false);
        }
    }

    private void highlightWarnButton(int i) {
        for (int j = 0; j < mobileButtons.length; j++) {
            if (j == i) {
                mobileButtons[j].setInverted(true);
                mobileBox[j].setFilled(true);
            } else {
                mobileButtons[j].setInverted(false);
                mobileBox[j].setFilled(false);
            }
        }
    }

    /**
     * OK is the only pop-up button, so any arrow highlights it.
     */
    private void highlightPopButton() {
        popButtons[0].setInverted(true);
        popBox[0].setFilled(true);
    }

    /**
     * Moves selection over the active layer. From no selection, an arrow picks Quick Game on the
     * menu, "No" on the warning and "Store" on the store pop-up. A move past an edge leaves the
     * selection unchanged, since such entries have no case.
     */
    private void keyAction(int key) {
        //0 up
        //1 down
        //2 left
        //3 right
        //4 confirm
        //7 back
        switch(key) {
            // Up moves from the bottom row to the middle and from the middle to the top; top-row
            // entries stay put. Up and Down in the pop-ups only pick a first entry.
            case Up:

                if (mobileWarn) {

                    switch (selection) {
                        case -1:
                            selection = 0;
                            break;
                    }
                    break;

                } else if (store) {
                    switch (selection) {
                        case -1:
                            selection = 1;
                            break;
                    }
                    break;
                }

                switch(selection) {
                    case -1:
                        selection = Quick;
                        break;
                    case Options:
                        selection = Custom;
                        break;
                    case Custom:
                        selection = Quick;
                        break;
                    case InviteBox:
                        selection = HowTo;
                        break;
                    case HowTo:
                        selection = Practice;
                        break;
                    case Credits:
                        selection = Color;
                        break;
                    case Color:
                        selection = Trophy;
                        break;
                }
                break;
            // Down mirrors Up: top row to middle, middle to bottom. Bottom-row entries stay put.
            case Down:

                if (mobileWarn) {

                    switch (selection) {
                        case -1:
                            selection = 0;
                            break;
                    }
                    break;
                } else if (store) {
                    switch (selection) {
                        case -1:
                            selection = 1;
                            break;
                    }
                    break;
                }

                switch(selection) {
                    case -1:
                        selection = Quick;
                        break;
                    case Practice:
                        selection = HowTo;
                        break;
                    case Quick:
                        selection = Custom;
                        break;
                    case Custom:
                        selection = Options;
                        break;
                    case HowTo:
                        selection = InviteBox;
                        break;
                    case Trophy:
                        selection = Color;
                        break;
                    case Color:
                        selection = Credits;
                        break;
                }
                break;
            // Left moves from the right column to the centre and from the centre to the left
            // column. On the warning it steps 2 to 1 to 0, and on the store pop-up from Store to
            // Cancel.
            case Left:

                if (mobileWarn) {
                    switch (selection) {
                        case -1:
                            selection = 0;
                            break;
                        case 1:
                            selection = 0;
                            break;
                        case 2:
                            selection = 1;
                            break;
                    }
                    break;
                } else if (store) {
                    switch (selection) {
                        case -1:
                            selection = 1;
                            break;
                        case 1:
                            selection = 0;
                            break;
                    }
                    break;
                }

                switch(selection) {
                    case -1:
                        selection = Quick;
                        break;
                    case Quick:
                        selection = Trophy;
                        break;
                    case Options:
                        selection = Credits;
                        break;
                    case Custom:
                        selection = Color;
                        break;
                    case Trophy:
                        selection = Practice;
                        break;
                    case Credits:
                        selection = InviteBox;
                        break;
                    case Color:
                        selection = HowTo;
                        break;
                }
                break;
            // Right mirrors Left, and on the warning it steps 0 to 1 to 2.
            case Right:

                if (mobileWarn) {
                    switch (selection) {
                        case -1:
                            selection = 0;
                            break;
                        case 0:
                            selection = 1;
                            break;
                        case 1:
                            selection = 2;
                            break;
                    }
                    break;
                } else if (store) {
                    switch (selection) {
                        case -1:
                            selection = 1;
                            break;
                        case 0:
                            selection = 1;
                            break;
                    }
                    break;
                }

                switch(selection) {
                    case -1:
                        selection = Quick;
                        break;
                    case Practice:
                        selection = Trophy;
                        break;
                    case InviteBox:
                        selection = Credits;
                        break;
                    case HowTo:
                        selection = Color;
                        break;
                    case Trophy:
                        selection = Quick;
                        break;
                    case Credits:
                        selection = Options;
                        break;
                    case Color:
                        selection = Custom;
                        break;
                }
                break;
            // Confirm on an error pop-up acts as OK whatever is selected. Otherwise it runs the
            // selected entry's action on the active layer.
            case Bomb://confirm

                // Confirm on an error pop-up closes it whatever is selected, and its OK button is
                // no longer highlighted.
                if (main.networkProblems || main.playersLeft || main.roomError || noConnection) {
                    popButtonAction();
                    selection = -1;
                    highlightButton(-1);
                    highlightWarnButton(-1);
                    popButtons[0].setInverted(false);
                    popBox[0].setFilled(false);
                    break;
                }

                // With nothing selected, confirm does nothing.
                if (selection != -1) {


                    // For the pop-ups the action runs first and then every layer's highlight is
                    // cleared. For main buttons the highlights are cleared first, so when Invite
                    // Players opens the store pop-up no main button stays highlighted beneath it.
                    if (mobileWarn) {
                        triggerWarnButtonAction(selection);
                        selection = -1;
                        highlightButton(-1);
                        highlightWarnButton(-1);
                        highlightStoreButton(-1);
                        break;

                    } else if (store) {
                        triggerStoreButtonAction(selection);
                        selection = -1;
                        highlightButton(-1);
                        highlightWarnButton(-1);
                        highlightStoreButton(-1);
                        break;
                    }

                    highlightButton(-1);
                    highlightWarnButton(-1);
                    highlightStoreButton(-1);
                    triggerButtonAction(selection);
                    selection = -1;
                }
                break;
            // The Detonate key acts as the back button.
            case Detonate://back
                back();
                break;
        }
    }
}
