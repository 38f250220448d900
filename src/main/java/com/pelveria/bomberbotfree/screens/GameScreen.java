/*
 * Runs the in-game screen of a networked bomb match. Each draw call turns frame time into seconds
 * and steps a mode machine: pre-game, countdown, play, spectate, match over, stats and end. It
 * then advances physics and draws either the map, bombs, bots and HUD or the stats panel. The host
 * decides each round's outcome and tells clients which mode to enter through the game session;
 * clients mostly report readiness and follow. Bomb, bot and tile arrays come from the main object
 * and are shared with physics and network code. initScreen must run before the first draw, because
 * it builds every graphic that drawing uses.
 */
package com.pelveria.bomberbotfree.screens;

import android.view.MotionEvent;

import com.pelveria.bomberbotfree.GameConstants;
import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.SimpleGLRenderer;
import com.pelveria.bomberbotfree.SoundSystem;
import com.pelveria.bomberbotfree.game.Bomb;
import com.pelveria.bomberbotfree.game.BomberBot;
import com.pelveria.bomberbotfree.game.ControllerHandler;
import com.pelveria.bomberbotfree.game.ExplosionControl;
import com.pelveria.bomberbotfree.game.ItemHandler;
import com.pelveria.bomberbotfree.game.Physics;
import com.pelveria.bomberbotfree.graphics.BotDraw;
import com.pelveria.bomberbotfree.graphics.ColorRenderable;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.map.LevelLoader;
import com.pelveria.bomberbotfree.menugraphics.BoxDraw;
import com.pelveria.bomberbotfree.menugraphics.PopUpBox;
import com.pelveria.bomberbotfree.menugraphics.TextTexture;
import com.pelveria.bomberbotfree.net.NetData;
import com.pelveria.bomberbotfree.net.DataCoordinator;
import com.pelveria.bomberbotfree.net.GameRoom;
import com.pelveria.bomberbotfree.net.GameSession;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.ByteFactory;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.HitBoxer;
import com.pelveria.bomberbotfree.util.Logger;
import com.pelveria.bomberbotfree.util.SaveData;

import javax.microedition.khronos.opengles.GL10;

public class GameScreen implements Screen{
    private static final String TAG = GameScreen.class.getSimpleName();

    private Main main;
    private SimpleGLRenderer renderer;
    private GameRoom gr;
    private GameSession gs;
    /**
     * Indexed by session player slot. The latency and latecomer loops start at 1 and so skip slot
     * 0, and only a winner in slot 0 triggers the achievement check.
     */
    private GameSession.Player[] player;
    private DataCoordinator dc;

    /**
     * Last touch position, read only while the leave dialog is open.
     */
    private float pointerX, pointerY;

    private SoundSystem ss;
    private ControllerHandler ch;

    /**
     * box, buttonHitBox and buttons are parallel arrays indexed by No (0) and Yes (1), so one
     * index finds the frame, the hit area and the label.
     */
    private BoxDraw box[];
    private float buttonHitBox[][];
    private TextTexture buttons[], popText;

    private LevelLoader ll;
    private ItemHandler ih;
    private ExplosionControl ec;
    private BotDraw botDraw;
    /**
     * Shared bomb grid from main. clearBombs walks a fixed 5 by 8 block of it, while drawBombs
     * walks its full size.
     */
    private Bomb bomb[][];
    /**
     * First index is the bomb type, second is the animation frame; row 0 and row 1 each take the
     * graphic array of one bomb sprite.
     */
    private ColorRenderable bombGraphics[][];
    private BomberBot botArray[];
    private byte stateArray[];
    private float xArray[], yArray[];

    private Physics physics;

    /**
     * backPressed both draws the leave dialog and lets touch events reach its buttons; backTime
     * holds the previous back press in milliseconds.
     */
    private boolean backPressed;
    private long backTime;

    private PopUpBox pop;

    private TextTexture sText, clock;
    private TextTexture[] statusLine;

    private PopUpBox hudBox;
    private ColorRenderable gText[], filter;

    private PopUpBox statsBox;
    private ColorRenderable[][] trophy;
    private TextTexture statText;

    private TextTexture headText[];
    /**
     * Set by stats and consumed by the next drawHud, which rebuilds the win numbers once and
     * clears it.
     */
    private boolean headTextUpdate;

    /**
     * One-shot flags: each makes its pre-game or stats step run only once per round and is cleared
     * when that round's mode is entered again.
     */
    private boolean hostPreGameCheck;
    private boolean sentGameReady;
    private boolean sentNextGameReady;

    private float height, width;
    /**
     * headW, headH, statHeadW and statHeadH are half extents, matching how positions are used as
     * centres.
     */
    private float blockSize, blockScale, headW, headH, statHeadW, statHeadH;
    private int playerCount = 0;

    /**
     * Index of the dialog button last pressed down. Touch-up and move events test only this
     * button, so it carries over between gestures.
     */
    private int lastButtonHit = 0;
    /**
     * Selects which gText graphic is drawn, with -1 for none: 0 in pre-game, 1 to 3 for countdown
     * digits and 4 once play starts.
     */
    private int textIndex = 0;
    /**
     * mode begins as PreGame without a setMode call. Besides the constants below, -1 marks a test
     * game and -2 marks a screen being left.
     */
    private int mode = PreGame, lastMode = PreGame, currentGameCount = 1, currentPlayerWinner;

    public boolean testGame = false;

    /**
     * Mode numbers shared with clients through setClientGameMode. The constructor passes 3
     * literally, meaning Spectate.
     */
    public static final int PreGame = 0, CountDown = 1, Game = 2, Spectate = 3, MatchOver = 4;
    public static final int Stats = 5, ExitGame = 6, JoinGameInProgress = 7, EndGame = 8;
    /**
     * Level numbers compared with main.getLevel() to give bots fixed stats on those maps.
     */
    private final int Hockey = 6, GreyMap = 7;
    private static final int No = 0, Yes = 1;

    /**
     * All timers are in seconds. The countdown starts at 3, a round lasts 120 and the stats panel
     * shows for statTime, 6.
     */
    private double preGameTime, deltaSec, mapSec, countDownTimer = 3, gameTimer = 120,
            statsTimer, statTime = 6, matchOverTimer = 0, drawTime,
            lateTimer = -1;
    /**
     * Outcome of the last round: -1 is a draw, -2 is time up and 0 or more is the winning bot
     * number. The starting -3 matches none of these.
     */
    private int currentOutcome = -3;

    /**
     * decideMatch starts true so the host's first stats frame checks whether the match is over.
     */
    private boolean waitForDraw, decideMatch = true, goBackToLobby = false;

    /**
     * Slot of a latecomer kept back when it arrived alone, so a second latecomer can be told about
     * it; -1 when there is none.
     */
    private int spectatorIndex = -1;

    /**
     * itemBurn carries the result of drawSoftBlocks into drawItems. checkMusic stays true until
     * the fade-out ends and the map song starts.
     */
    private boolean itemBurn, clearedBombs, checkMusic = true;

    /**
     * Volume removed per second by the fade. At 1, a song at full volume drops below zero after a
     * little more than one second.
     */
    private float volumeChange = 1;
    /**
     * After the countdown the host sends Game to clients and then waits countWait seconds, timed
     * by countWaitTime, before starting itself.
     */
    private boolean countWaitMode;
    private double countWait, countWaitTime;

    private boolean lateTimerTriggered;
    /**
     * Marks that a client has already played the sudden-death sound this round; the host uses the
     * physics flag for this.
     */
    private boolean clientSD;

    /**
     * Collects shared objects from main and turns input off. With a session, a late join goes
     * straight to Spectate. A test room has no session, so setMode(-1) turns input on; mode -1
     * matches no case in gameLoop, and physics still runs every frame.
     */
    public GameScreen(Main main, SimpleGLRenderer renderer){
        this.main = main;
        this.ss = this.main.getSoundSystem();
        this.ch = this.main.getControllerHandler();
        this.main.getKeyboardHandler().inGame = true;
        this.renderer = renderer;
        this.ll = this.main.getLevelLoader();
        this.ih = this.main.getItemHandler();
        this.ec = this.main.getExplosionControl();
        this.botDraw = this.main.getBotDraw();
        this.bomb = this.main.getBombArray();
        // The inner length given here is replaced when each row is set to a sprite's own graphic
        // array, so each row's length follows that sprite.
        this.bombGraphics = new ColorRenderable[2][this.main.getBombSprites()[0].graphic.length];
        this.bombGraphics[0] = this.main.getBombSprites()[0].graphic;
        this.bombGraphics[1] = this.main.getBombSprites()[1].graphic;
        this.botArray = this.main.getBomberbotArray();
        this.stateArray = this.main.getStateArray();
        this.xArray = this.main.getTileXArray();
        this.yArray = this.main.getTileYArray();
        this.physics = this.main.getPhysics();
        this.physics.allowInput = false;
        this.gr = this.main.getGameRoom();

        if(!this.gr.test){
            this.gs = this.gr.getGameSession();
            this.player = this.gs.getPlayers();
            this.dc = this.main.getDataCoordinator();
            // The flag is cleared here, so the same check in initScreen only fires if something
            // sets late again in between.
            if(this.gs.late){
                this.gs.late = false;
                this.setMode(3);
            }
        }else{
            this.testGame = true;
            this.textIndex = -1;
            this.setMode(-1);
        }

        // Block size is one twelfth of the screen height. For a 720-pixel-high screen, blockSize
        // is 60 and blockScale is 30.
        this.width = App.screenWidth();
        this.height = App.screenHeight();
        this.blockSize = this.height/12.0f;
        this.blockScale = this.blockSize/2.0f;
    }

    @Override
    public void handleKey(int keyCode, boolean isDown) {

    }

    @Override
    public void handleTouchEvent(MotionEvent event) {
        this.ch.touchEvent(event);
        if(this.backPressed){
            this.pointerX = event.getX();
            this.pointerY = event.getY();
            switch(event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    for(int a = 0; a < this.buttonHitBox.length; a++){
                        if(HitBoxer.isTouched(this.buttonHitBox[a], this.pointerX, this.pointerY)){
                            this.lastButtonHit = a;
                            this.invertButton(a);
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(HitBoxer.isTouched(this.buttonHitBox[this.lastButtonHit], this.pointerX, this.pointerY)){
                        if(this.buttons[this.lastButtonHit].isInverted()){
                            this.invertButton(this.lastButtonHit);
                            this.triggerButtonAction(this.lastButtonHit);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!HitBoxer.isTouched(this.buttonHitBox[this.lastButtonHit], this.pointerX, this.pointerY)){
                        if(this.buttons[this.lastButtonHit].isInverted())
                            this.invertButton(this.lastButtonHit);
                    }
                    break;
            }
        }
    }

    /**
     * No just closes the dialog; Yes leaves the game.
     */
    private void triggerButtonAction(int num){
        switch (num){
            case No:
                this.backPressed = false;
                break;
            case Yes:
                this.backToMain();
                break;
        }
    }

    /**
     * Flips the label and the box fill together so both always show the same pressed state; a
     * second call restores both.
     */
    private void invertButton(int num){
        this.buttons[num].setInverted(!this.buttons[num].isInverted());
        this.box[num].setFilled(!this.box[num].isFilled());
    }

    /**
     * Order matters: makeHud must precede makeModeText, because the spectating label is placed
     * above the HUD box. makeStatsScreen builds the trophies and stat text that alignHeadsToStats
     * later positions.
     */
    @Override
    public void initScreen() {
        this.makeStatusText();
        this.makeHud();
        this.makeStatsScreen();
        this.makeModeText();
        this.makePopUp();
        this.checkBotSize();
        this.ch.assignSettings();
        this.physics.undoBombButton();

        if(!this.gr.test){
            if(this.gs.late){
                this.gs.late = false;
                this.setMode(3);
            }
        }
    }

    /**
     * Builds a centred dialog half the screen in each direction. The prompt is 70% of the box
     * width, and equal-sized No and Yes boxes sit left and right of centre near the bottom. Widths
     * passed to setWidth and BoxDraw are fractions of screen size, hence the divisions.
     */
    private void makePopUp(){
        this.pop = new PopUpBox(.5f, .5f, .01f);
        this.pop.setBlankSprite(this.main.getBlankSprite());
        this.pop.setXY(this.width/2.0f, this.height/2.0f);

        float padSide = this.width*.05f,
                pad = this.pop.getHeight()*.15f,
                padSmall = this.pop.getWidth()*.05f;

        this.popText = new TextTexture("Leave game?");
        this.popText.setTextSpriteHolder(this.main.getTextSpriteHolder());
        float width =  this.pop.getWidth();
        width *= .7f;
        width /= this.width;
        this.popText.setWidth(width);
        float x = this.width/2.0f,
                y = this.pop.getY() + this.pop.getHeight()/2.0f - pad - this.popText.getHeight()/2.0f;
        this.popText.setXY(x, y);

        this.buttons = new TextTexture[2];
        this.buttons[0] = new TextTexture("No");
        this.buttons[1] = new TextTexture("Yes");
        for(int a = 0; a < this.buttons.length; a++){
            this.buttons[a].setHeight(.09f);
            this.buttons[a].setTextSpriteHolder(this.main.getTextSpriteHolder());
        }

        // Both boxes take their size from the Yes label scaled by 1.25, so the two buttons match.
        float w = this.buttons[1].getWidth() * 1.25f,
                h = this.buttons[0].getHeight() * 1.25f;
        this.box = new BoxDraw[2];
        for(int a = 0; a < this.box.length; a++){
            this.box[a] = new BoxDraw(w/this.width, h/this.height, .01f);
            this.box[a].setBlankSprite(this.main.getBlankSprite());
        }

        // x is still the screen centre here; this moves No left of centre by a small gap plus half
        // a box.
        x -= padSmall + this.box[0].getWidth()/2.0f;
        y = pad + (this.pop.getY() - this.pop.getHeight()/2.0f) + this.box[0].getHeight()/2.0f;
        this.buttons[0].setXY(x, y);
        this.box[0].setXY(x, y);

        x = this.width/2.0f + padSmall + this.box[1].getWidth()/2.0f;
        this.buttons[1].setXY(x, y);
        this.box[1].setXY(x, y);

        // Hit boxes are made after positioning and in box order, so index a in the touch handler
        // means button a.
        this.buttonHitBox = HitBoxer.generateHitBoxes(this.box);
    }

    /**
     * The bot graphic's w is compared with half a block, while setWidth is given the full block
     * size. Every bot also gets a fresh virus timer, and its base colour is copied over its
     * current colour before colours are reapplied.
     */
    private void checkBotSize(){
        if(this.botDraw.w != this.blockScale){
            this.log("bot size off, correcting...");
            this.botDraw.setWidth(this.blockSize);
        }
        for(int a = 0; a < this.botArray.length; a++){
            this.botArray[a].virusTime = ItemHandler.VirusDuration;
            System.arraycopy(this.botArray[a].baseColor, 0, this.botArray[a].color, 0, this.botArray[a].color.length);
        }
        this.main.getBotDraw().assignColors();
    }

    private void makeStatusText(){
        this.statusLine = new TextTexture[1];
        this.statusLine[0] = new TextTexture("FPS: 60.00");
        this.statusLine[0].setHeight(.035f);
        this.alignStatLines();
        this.statusLine[0].setTextSpriteHolder(this.main.getTextSpriteHolder());
    }

    /**
     * Places the status line at the bottom-right corner: x keeps its right edge on the screen edge
     * and y lifts it by half its height.
     */
    private void alignStatLines(){
        float x = this.width - this.statusLine[0].getWidth()/2.0f,
                space = this.statusLine[0].getHeight() + this.statusLine[0].getHeight()/2.0f,
                y = this.statusLine[0].getHeight()/2.0f;
        this.statusLine[0].setXY(x, y);
    }

    /**
     * Fits the HUD into the space left of a 14-block-wide centred map. With 1280 by 720: blockSize
     * is 60, width is 640 - 420 = 220, then 220 - 64 - 16 = 140, and height is 280. The box sits
     * 64 from the left and 36 from the bottom.
     */
    private void makeHud(){
        float padSide = this.height*.02f,
                padTop = this.width*.05f,
                padTop2 = this.height*.05f,
                width = (this.width/2.0f) - this.blockSize*7;
        width -= padTop;
        width -= padTop/4.0f;
        float height = width*2;

        this.log("width = " + width + " height = " + height);

        this.hudBox = new PopUpBox(width/this.width, height/this.height, .005f);
        float x = padTop + this.hudBox.getWidth()/2.0f,
                y = padTop2 + this.hudBox.getHeight()/2.0f;
        this.hudBox.setXY(x, y);
        this.hudBox.setBlankSprite(this.main.getBlankSprite());

        float pad = this.hudBox.getHeight()*.06f,
                space = this.hudBox.getHeight()*.06f,
                space2 = this.hudBox.getHeight()*.04f;

        this.clock = new TextTexture("0:00");
        width = this.hudBox.getWidth()*.80f;
        width /= this.width;
        this.clock.setWidth(width);
        y = this.hudBox.getY() + this.hudBox.getHeight()/2.0f - this.clock.getHeight()/2.0f - pad;
        this.clock.setXY(x, y);
        this.clock.setTextSpriteHolder(this.main.getTextSpriteHolder());

        // Height left after the padding and the clock is split into four head rows; headH becomes
        // one row, and both head sizes are then halved to half extents.
        height = this.hudBox.getHeight() - (pad*2 + (space + this.clock.getHeight()) + space2*3);
        this.headH = height/4.0f;
        this.headW = this.headH*1.3684210526315f;
        this.headW /= 2.0f;
        this.headH /= 2.0f;
        float padMid = this.hudBox.getWidth()*.1f,
                textH = (this.headH*2)*.95f;

        this.headText = new TextTexture[4];

        for(int a = 0; a < this.headText.length; a++){
            this.headText[a] = new TextTexture("0");
            this.headText[a].setTextSpriteHolder(this.main.getTextSpriteHolder());
            this.headText[a].setHeight(textH/this.height);
        }

        this.alignHeadsToHud();

        for(int a = 0; a < this.headText.length; a++){
            // Each win number is level with its head, shifted by half the font descent, and sits
            // right-aligned inside the HUD.
            y = this.botDraw.getBotHeadY(a) - this.headText[0].getDescent()/2.0f;
            x = this.hudBox.getX() + this.hudBox.getWidth()/2.0f - padMid - this.headText[a].getWidth()/2.0f;
            this.headText[a].setXY(x, y);
        }
    }

    /**
     * Stacks the four bot heads down the HUD starting under the clock, each one a gap plus a full
     * head height below the last. PreGame calls this to undo the stats layout.
     */
    private void alignHeadsToHud(){
        float pad = this.hudBox.getHeight()*.06f,
                space = this.hudBox.getHeight()*.04f,
                padMid = this.hudBox.getWidth()*.1f;

        this.botDraw.setBotHeadWidth(this.headW*2);

        float x = padMid + (this.hudBox.getX() - this.hudBox.getWidth()/2.0f) + headW,
                y = this.clock.getY() - this.clock.getHeight()/2.0f - pad - this.headH;
        this.botDraw.setBotHeadXY(0, x, y);

        y -= space + this.headH*2.0f;
        this.botDraw.setBotHeadXY(1, x, y);

        y -= space + this.headH*2.0f;
        this.botDraw.setBotHeadXY(2, x, y);

        y -= space + this.headH*2.0f;
        this.botDraw.setBotHeadXY(3, x, y);
    }

    /**
     * Lays out the stats panel as four player rows. Each row has a head on the left and three
     * trophy slots filled right to left from the panel's right edge. A draw or time up leaves room
     * for the headline at the top. For a win on a 720-pixel-high screen: 720 - 72 - 86.4 = 561.6,
     * first row y is 720 - 36 - 70.2 = 613.8, rows are 140.4 high and 169.2 apart.
     */
    private void alignHeadsToStats(){
        float pad1 = this.width*.01f,
                pad2 = this.height*.05f,
                pad3 = this.height*.05f,
                padMid = this.statsBox.getWidth()*.08f,
                padMid2 = this.width*.015f,
                padMid3 = this.height*.04f;

        float x, y;

        if(this.currentOutcome == -1){
            this.statHeadH = this.height - pad2*2;
            this.statHeadH -= this.statText.getHeight();
            this.statHeadH -= pad3;
            this.statHeadH -= padMid3*3;
            y = this.statText.getY() - this.statText.getHeight()/2.0f - pad3 - this.statHeadH/8.0f;
        }else if(this.currentOutcome == -2){
            this.statHeadH = this.height - pad2*2;
            this.statHeadH -= this.statText.getHeight();
            this.statHeadH -= pad3;
            this.statHeadH -= padMid3*3;
            y = this.statText.getY() - this.statText.getHeight()/2.0f - pad3 - this.statHeadH/8.0f;
        }else{
            this.statHeadH = this.height - pad2*2;
            this.statHeadH -= padMid3*3;
            y = this.height - pad2 - this.statHeadH/8.0f;
        }

        this.statHeadH /= 4.0f;
        this.statHeadW = this.statHeadH*1.3684210526315f;
        this.statHeadW /= 2.0f;
        this.statHeadH /= 2.0f;
        this.botDraw.setBotHeadWidth(this.statHeadW*2);

        for(int a = 0; a < this.trophy.length; a++){
            for(int b = 0; b < this.trophy[0].length; b++){
                this.trophy[a][b].h = this.statHeadH*.9f;
                this.trophy[a][b].w = this.trophy[a][b].h*1.1666666666666f;
            }
        }

        x = this.statsBox.getX() + this.statsBox.getWidth()/2.0f - padMid - this.trophy[0][0].w;
        float yi = padMid3 + this.statHeadH*2;
        float xi = this.trophy[0][0].w*2 + padMid2;

        for(int a = 0; a < this.trophy.length; a++){
            float tempX = x;
            for(int b = 0; b < this.trophy[0].length; b++){
                this.trophy[a][b].x = tempX;
                this.trophy[a][b].y = y;
                tempX -= xi;
            }
            y -= yi;
        }

        x = this.statsBox.getX() - this.statsBox.getWidth()/2.0f + padMid;
        x += this.statHeadW;
        for(int a = 0; a < 4; a++){
            y = this.trophy[a][0].y;
            this.botDraw.setBotHeadXY(a, x, y);
        }
    }

    /**
     * Shows each player's win count, hiding slots with no bot colour. headText has four entries,
     * so at most four players are expected.
     */
    private void parseDataForHeadText(){
        for(int a = 0; a < this.player.length; a++){
            this.headText[a].setText(this.player[a].wins + "");
            this.headText[a].assignCoordinates();
            if(this.player[a].botColor == null){
                this.headText[a].setVisibility(false);
            }else{
                this.headText[a].setVisibility(true);
            }
        }
    }

    /**
     * Frame 1 marks a disconnected player's head and frame 0 any other status.
     */
    private void setHeadStates(){
        for(int a = 0; a < this.player.length; a++){
            if(this.player[a].status == GameSession.Player.Disconnected)
                this.botDraw.setBotHeadFrame(a, 1);
            else
                this.botDraw.setBotHeadFrame(a, 0);
        }
    }

    /**
     * The stats panel is 14 blocks wide and full height. The filter is a black untextured quad
     * covering the whole screen, since w and h are half extents, with alpha 0 until match over
     * fades it in. Trophies form a 4 by 3 grid of players by wins, hidden and transparent until
     * won.
     */
    private void makeStatsScreen(){
        float w = this.blockSize*14, h = this.height;
        this.statsBox = new PopUpBox(w/this.width, h/this.height, .01f);
        float x = this.width/2.0f,
                y = this.height/2.0f;
        this.statsBox.setXY(x, y);
        this.statsBox.setBlankSprite(this.main.getBlankSprite());

        this.filter = new ColorRenderable(this.main.getBlankSprite());
        this.filter.useTexture = false;
        this.filter.w = this.width/2.0f;
        this.filter.h = this.height/2.0f;
        this.filter.x = this.width/2.0f;
        this.filter.y = this.height/2.0f;
        this.filter.color[0] = this.filter.color[1] = this.filter.color[2] = this.filter.color[3] = 0;

        float padTop = this.height*.05f;

        this.statText = new TextTexture("Time Up");
        this.statText.setTextSpriteHolder(this.main.getTextSpriteHolder());
        this.statText.setHeight(.1f);
        x = this.width/2.0f;
        y = this.height - padTop - this.statText.getHeight()/2.0f;
        this.statText.setXY(x, y);

        Sprite[] trophyGraphic = this.main.getTrophySprites();
        int[] trophyArray = new int[]{4, 3};

        this.trophy = new ColorRenderable[trophyArray[0]][trophyArray[1]];
        for(int a = 0; a < this.trophy.length; a++){
            for(int b = 0; b < this.trophy[0].length; b++){
                this.trophy[a][b] = new ColorRenderable(trophyGraphic[0]);
                this.trophy[a][b].visible = false;
                this.trophy[a][b].color[3] = 0;
            }
        }

    }

    private void makeModeText(){
        Sprite[] textGraphic = this.main.getTextSprites();

        // All five mode graphics share this one colour array, so changing it for one changes it
        // for all.
        float[] green = new float[]{0, .8f, 0, 1};
        int len = 5;
        this.gText = new ColorRenderable[len];
        for(int a = 0; a < this.gText.length; a++){
            this.gText[a] = new ColorRenderable(textGraphic[a]);
            this.gText[a].color = green;
            this.gText[a].x = this.width/2.0f;
            this.gText[a].y = this.height/2.0f;
        }

        // Scales source units so the 82-unit-wide first graphic spans 85% of the screen. At width
        // 1280, scale is about 13.27 and that graphic's half width is 544; the digits are 9 by 12
        // units.
        float scale = (this.width*.85f)/82.0f;

        this.gText[0].w = (82*scale)/2.0f;
        this.gText[0].h = (15*scale)/2.0f;

        this.gText[1].w = (9*scale)/2.0f;
        this.gText[1].h = (12*scale)/2.0f;

        this.gText[2].w = (9*scale)/2.0f;
        this.gText[2].h = (12*scale)/2.0f;

        this.gText[3].w = (9*scale)/2.0f;
        this.gText[3].h = (12*scale)/2.0f;

        this.gText[4].w = (19*scale)/2.0f;
        this.gText[4].h = (12*scale)/2.0f;

        this.sText = new TextTexture("Spectating");
        this.sText.setTextSpriteHolder(this.main.getTextSpriteHolder());
        float width = this.hudBox.getWidth()*1.0f;
        width /= this.width;
        this.sText.setWidth(width);
        // The spectating label is as wide as the HUD and sits just above it.
        float pad = this.height*.02f,
                x = this.hudBox.getX(),
                y = pad + (this.hudBox.getY() + this.hudBox.getHeight()/2.0f) + this.sText.getHeight()/2.0f;
        this.sText.setXY(x, y);
    }

    /**
     * Input is on only in Game, MatchOver and test mode -1. Each entered mode resets its own
     * timers and flags. Once in Spectate, only MatchOver, Stats or EndGame replace the mode. Other
     * requests still apply their side effects above but leave the mode as Spectate; for example,
     * CountDown turns input off and keeps spectating.
     */
    public void setMode(int mode){
        if(mode == Game || mode == MatchOver || mode == -1)
            this.physics.allowInput = true;
        else
            this.physics.allowInput = false;

        if(mode == Game){
            this.physics.blockDeath = false;
            this.textIndex = 4;
            this.countDownTimer = 3;
        }
        if(mode == Stats){
            this.decideMatch = true;
            this.statsTimer = 0;
            // Restarting the trophy timer restarts the delay before the newest trophy fades in.
            this.trophyTime = this.statTime;
            this.goBackToLobby = false;
            this.sentNextGameReady = false;
            this.physics.suddenDeath = false;
            this.clientSD = false;
        }
        if(mode == PreGame){
            this.sentGameReady = false;
            this.waitForDraw = false;
            this.setHeadStates();
            this.alignHeadsToHud();
            // The first round runs with a count of 1 because no setMode(PreGame) call precedes it;
            // each later pre-game adds one.
            this.currentGameCount++;
            this.gameTimer = 120.0;
            this.textIndex = 0;
            this.physics.blockDeath = true;
            this.physics.suddenDeath = false;
            this.clientSD = false;
            this.clearedBombs = false;
            this.fixColors();
        }
        if(mode == Spectate){
            this.textIndex = -1;
        }
        // Uses the game session, so this branch needs a session.
        if(mode == MatchOver){
            this.physics.blockDeath = true;
            this.gs.resetTimers();
            this.spectatorIndex = -1;
        }

        if(this.mode != Spectate || mode == MatchOver || mode == Stats || mode == EndGame) {
            this.lastMode = this.mode;
            this.mode = mode;
        }
    }

    private void fixColors(){
        for(int a = 0; a < this.botArray.length; a++)
            System.arraycopy(this.botArray[a].baseColor, 0, this.botArray[a].color, 0, this.botArray[a].color.length);
        this.botDraw.assignColors();
    }

    /**
     * Runs once per frame before physics. The host first serves latecomers, latency checks run
     * outside PreGame and Stats, and then the current mode's handler runs. Modes -1 and -2 match
     * no case and do nothing here.
     */
    private void gameLoop(){
        // A test game has no session and no data coordinator.
        if(this.main.host && !this.testGame && this.gs.lateComer)
            this.lateComerLoop();

        if(!this.testGame && this.mode != PreGame && this.mode != Stats)
            this.dc.latencyCheck(this.deltaSec);
        switch (this.mode){
            case PreGame:
                this.preGame();
                break;
            case CountDown:
                this.countDown();
                break;
            case Game:
                this.game();
                break;
            case Spectate:
                this.spectate();
                break;
            case MatchOver:
                this.matchOver();
                break;
            case Stats:
                this.statsLoop();
                break;
            case EndGame:
                this.endGame();
                break;
        }
    }

    /**
     * The host waits at least 3 seconds and then until peers report ready, then moves everyone to
     * the countdown and applies level bot stats. A client does its part once per round: it clears
     * three received-data flags, so haveAllData stays false until they are set again, and sends
     * its ready message.
     */
    private void preGame(){
        this.physics.allowInput = false;
        this.physics.blockDeath = true;
        this.preGameTime += this.deltaSec;
        if(this.main.host){
            if(!this.hostPreGameCheck){
                this.hostPreGameCheck = true;
                this.parseDataForHeadText();
            }
            if(this.preGameTime > 3) {
                if (this.gs.peersGameReady(this.deltaSec)) {
                    this.gs.setClientGameMode(CountDown, null);
                    this.setMode(CountDown);
                    this.preGameTime = 0;
                    this.hostPreGameCheck = false;
                    this.setBotStatsForLevel();
                }
            }
        }else{
            if(!this.sentGameReady){
                this.sentGameReady = true;
                this.gs.gameDataSet[GameSession.ItemData] = this.gs.gameDataSet[GameSession.StateData]
                         = this.gs.gameDataSet[GameSession.BotTileData] = false;
                this.gs.sendGameReady();
                this.parseDataForHeadText();
                this.setBotStatsForLevel();
            }
        }
    }

    /**
     * Only the Hockey and GreyMap levels set fixed bomb count, power, speed and abilities; other
     * levels leave bot stats unchanged.
     */
    private void setBotStatsForLevel(){
        switch (this.main.getLevel()){
            case Hockey:
                for(int a = 0; a < this.botArray.length; a++){
                    this.botArray[a].bombCount = 3;
                    this.botArray[a].bombPower = 3;
                    this.botArray[a].speed = 7;
                    this.botArray[a].hasKick = true;
                }
                break;
            case GreyMap:
                for(int a = 0; a < this.botArray.length; a++){
                    this.botArray[a].bombCount = 8;
                    this.botArray[a].bombPower = 10;
                    this.botArray[a].speed = 6;
                    this.botArray[a].hasKick = true;
                    this.botArray[a].hasPunch = true;
                }
                break;
        }
    }

    /**
     * textIndex shows the digit for the rounded-up time left. For example, 2.4 shows 3, 0.7 shows
     * 1, and any value at or below zero stays on 1. Clients only clear bombs here and do not
     * switch to Game themselves in this method.
     */
    private void countDown(){
        this.physics.allowInput = false;
        this.physics.blockDeath = true;
        this.textIndex = this.countDownTimer > 0 ? (int)Math.ceil(this.countDownTimer) : 1;
        this.countDownTimer -= this.deltaSec;

        if(this.main.host){
            if(!this.clearedBombs) {
                this.clearedBombs = true;
                this.clearBombs();
            }
            // After the count ends, the host sends Game and delays its own start by the mean
            // latency of connected peers with a positive latency, clamped to 0.1 to 0.75 seconds.
            // Latencies of 0.05 and 0.25 give 0.15; with no peers counted, the total is 0 and is
            // clamped to 0.1.
            if(!this.countWaitMode && this.countDownTimer < 0){
                this.gs.setClientGameMode(Game, null);
                this.countWaitTime = 0;
                double totalL = 0;
                int count = 0;
                for(int a = 1; a < this.player.length; a++){
                    if(this.player[a].hostRoll != -1){
                        if(this.player[a].latency > 0) {
                            totalL += this.player[a].latency;
                            count++;
                        }
                    }
                }
                if(count > 0)
                    totalL /= (double)count;
                if(totalL < .1)
                    totalL = .1;
                else if(totalL > .75)
                    totalL = .75;
                this.log("wait for game time: " + totalL);
                this.countWait = totalL;
                this.countWaitMode = true;
            }else if(this.countWaitMode){
                this.countWaitTime += this.deltaSec;
                if(this.countWaitTime > this.countWait){
                    this.countWaitMode = false;
                    this.setMode(Game);
                }
            }
        }else{
            if(!this.clearedBombs) {
                this.clearedBombs = true;
                this.clearBombs();
            }
        }
    }

    /**
     * Resets a fixed 5 by 8 block of bombs to unset, with no token and no colliding player, so the
     * bomb grid must be at least that large.
     */
    private void clearBombs() {
        this.log("clearing bombs...");
        for (int a = 0; a < 5; a++) {
            for (int b = 0; b < 8; b++) {
                this.bomb[a][b].setBombState(GameConstants.NotSet);
                this.bomb[a][b].token = 0;
                this.bomb[a][b].playerCollide = -1;
            }
        }
    }

    /**
     * The round clock runs down here. Below 45 seconds the host switches on sudden death and both
     * sides play its sound. On the host, no bots alive is a draw and an expired clock is time up.
     */
    private void game(){
        this.physics.allowInput = true;
        this.physics.blockDeath = false;
        this.gameTimer-= this.deltaSec;

        if(this.main.host){
            if(this.gameTimer < 45 && !this.physics.suddenDeath){
                this.physics.suddenDeath = true;
                this.playSuddenDeathSound();
            }

            if(!this.waitForDraw) {
                int count = 0;
                for (int a = 0; a < this.botArray.length; a++)
                    if (this.botArray[a].alive)
                        count++;
                if (count == 0) {
                    this.gs.gameOver(-1);
                    this.stats(-1);
                    this.setMode(MatchOver);
                } else if (this.gameTimer < 0) {
                    this.gs.gameOver(-2);
                    this.stats(-2);
                    this.setMode(MatchOver);
                } else if (count == 1) {
                    this.waitForDraw = true;
                    double highest = 0;
                    for (int a = 0; a < this.player.length; a++) {
                        if (this.player[a].hostRoll != -1) {
                            if (this.player[a].latency > highest) {
                                highest = this.player[a].latency;
                            }
                        }
                    }
                    this.drawTime = highest * 2;
                    if (this.drawTime < .75)
                        this.drawTime = .75;
                    else if (this.drawTime > 2)
                        this.drawTime = 2;
                }
            }else{
                // While waiting, only the alive count decides and the clock check is skipped. With
                // two or more bots alive the wait keeps running and the count is redone every
                // frame.
                this.drawTime -= this.deltaSec;

                if(this.drawTime <= 0){
                    int count = 0, pwinner = 0;
                    for (int a = 0; a < this.botArray.length; a++){
                        if (this.botArray[a].alive) {
                            count++;
                            // pwinner is the last living bot's number; stats maps it to a player
                            // slot.
                            pwinner = a;
                        }
                    }
                    if (count == 0) {
                        this.gs.gameOver(-1);
                        this.stats(-1);
                        this.setMode(MatchOver);
                    } else if (count == 1) {
                        this.gs.gameOver(pwinner);
                        this.stats(pwinner);
                        this.setMode(MatchOver);
                    }
                }
            }
        }else{
            if(this.gameTimer < 45 && !this.clientSD){
                this.clientSD = true;
                this.playSuddenDeathSound();
            }
        }
    }

    private void playSuddenDeathSound(){
        this.ss.playSoundEffect(5, 1.0f);
    }

    /**
     * Records the outcome. A draw sets the headline. Time up kills every bot, greys their heads
     * and zeroes the clock. A win maps the bot number to a player through botHash, adds a round
     * win and a total win, and makes that round's trophy visible. Reaching 3 wins adds a match win
     * and caps wins at 3, so the second win shows trophy[p][1].
     */
    public void stats(int player){
        this.physics.allowInput = false;
        this.physics.blockDeath = true;
        this.currentOutcome = player;
        this.currentPlayerWinner = this.currentOutcome;
        if(player == -1){
            this.statText.setText("Draw");
            this.statText.assignCoordinates();
            this.statText.setVisibility(true);
        }else if(player == -2){
            for(int a = 0; a < this.botArray.length; a++){
                this.botArray[a].alive = false;
                this.botDraw.setBotHeadFrame(a, 1);
            }
            this.gameTimer = 0;
            this.statText.setText("Time Up");
            this.statText.assignCoordinates();
            this.statText.setVisibility(true);
        }else{
            this.statText.setVisibility(false);
            this.currentPlayerWinner = this.gs.botHash.get(player);
            this.player[this.currentPlayerWinner].wins++;
            this.player[this.currentPlayerWinner].totalWins++;
            if(this.player[this.currentPlayerWinner].wins >= 3){
                this.player[this.currentPlayerWinner].matchWins++;
                this.player[this.currentPlayerWinner].wins = 3;
                if(this.currentPlayerWinner == 0){
                    this.checkForAchievements();
                }
            }
            this.headTextUpdate = true;
            this.trophy[this.currentPlayerWinner][this.player[this.currentPlayerWinner].wins-1].visible = true;
        }
    }

    /**
     * Adds one to the stored match-win total, then submits and saves it. The 50, 100 and 1000
     * achievements each unlock once, guarded by saved flags; the perfect-match achievement needs
     * the game count to be 3 at this point.
     */
    private void checkForAchievements(){
        SaveData saveData = this.main.getSaveData();
        int wins = saveData.getData("totalMatchWins", 0);
        wins++;
        this.main.submitScore(wins);
        saveData.saveData("totalMatchWins", wins);
        if(!saveData.getData("fiftyWins", false))
            if(wins >= 50){
                saveData.saveData("fiftyWins", true);
                this.main.unlockAchievement(GameConstants.Fifty);
            }
        if(!saveData.getData("hundredWins", false))
            if(wins >= 100){
                saveData.saveData("hundredWins", true);
                this.main.unlockAchievement(GameConstants.Hundred);
            }
        if(!saveData.getData("thousandWins", false))
            if(wins >= 1000){
                saveData.saveData("thousandWins", true);
                this.main.unlockAchievement(GameConstants.Thousand);
            }
        if(!saveData.getData("perfectMatch", false)){
            if(this.currentGameCount == 3){
                saveData.saveData("perfectMatch", true);
                this.main.unlockAchievement(GameConstants.Perfect);
            }
        }
    }

    /**
     * For 4 seconds the physics time factor falls from 1 to 0 while the dark filter rises from 0
     * to 1 alpha. At 1 second the factor is 0.75 and the alpha is 0.25. The timer is then reset,
     * the stats panel opens and the heads are laid out for it.
     */
    private void matchOver(){
        this.physics.allowInput = true;
        this.physics.blockDeath = true;
        this.matchOverTimer += this.deltaSec;

        if(this.matchOverTimer <= 4){
            float value = (float)(1 - (this.matchOverTimer/4.0f));
            this.physics.setTimeFactor(value);
            value = (float)(this.matchOverTimer/4.0f);
            this.filter.color[3] = value;
        }else{
            this.filter.color[3] = 0;
            this.physics.setTimeFactor(1);
            this.matchOverTimer = 0;
            this.setMode(Stats);
            this.alignHeadsToStats();
        }
    }

    /**
     * Once per stats visit the host checks whether any player has 3 wins. If none has, it clears
     * ready flags and sets up the next game, then after statTime waits for peers and sends
     * everyone to pre-game. If someone has, after statTime it clears wins and lobby readiness and
     * sends everyone to the lobby.
     */
    private void statsLoop(){
        this.statsTimer += this.deltaSec;

        if(this.main.host){
            if(this.decideMatch){
                this.decideMatch = false;
                for(int a = 0; a < this.player.length; a++){
                    if(this.player[a].wins >= 3) {
                        this.goBackToLobby = true;
                        break;
                    }
                }
                if(!this.goBackToLobby){
                    for(int a = 0; a < this.player.length; a++){
                        this.player[a].gameReady = false;
                        this.player[a].nextGameReady = false;
                    }
                    this.gs.setupGame();
                }
            }
            if(!this.goBackToLobby){
                if(this.statsTimer >= this.statTime){
                    if(this.gs.peersNextGameReady(this.deltaSec)){
                        this.main.getBattleData().reset();
                        this.gs.setClientGameMode(PreGame, null);
                        this.setMode(PreGame);
                    }
                }
            }else{
                if(this.statsTimer >= this.statTime){
                    for(int a = 0; a < this.player.length; a++){
                        this.player[a].lobbyReady = false;
                        this.player[a].wins = 0;
                    }
                    this.main.getBattleData().reset();
                    this.gs.sendClientsToLobby();
                    this.backToLobby();
                }
            }
        }else{
            // A client reports next-game readiness once, and only after every game data flag has
            // been received.
            if(!this.sentNextGameReady){
                if(this.haveAllData()){
                    this.sentNextGameReady = true;
                    this.main.getBattleData().reset();
                    this.gs.sendNextGameReady();
                }
            }
        }
    }

    /**
     * Mode -2 matches no gameLoop case, so nothing more runs here while the screen is being
     * switched.
     */
    private void endGame(){
        this.log("no peers, leaving game");
        this.setMode(-2);
        this.main.getKeyboardHandler().inGame = false;
        this.main.getGameRoom().leaveRoom();
        this.main.setScreen(GameConstants.StartMenuFree);
    }

    /**
     * True when every flag is set, including for an empty array.
     */
    private boolean haveAllData(){
        for(int a = 0; a < this.gs.gameDataSet.length; a++){
            if(!this.gs.gameDataSet[a])
                return false;
        }
        return true;
    }

    /**
     * Mode -2 stops the mode loop, wins are cleared, and the session is marked as no longer in the
     * game screen before switching.
     */
    public void backToLobby(){
        this.setMode(-2);
        for(int a = 0; a < this.player.length; a++)
            this.player[a].wins = 0;
        this.gs.inGameScreen = false;
        this.main.getKeyboardHandler().inGame = false;
        this.main.setScreen(GameConstants.LobbyScreen);
    }

    /**
     * Host only; skipped while a match is ending or on stats. Once peers have the data, it
     * broadcasts player data and records up to two latecomer slots in s. Two latecomers are each
     * told the other's bot number. A lone one is told about a kept spectator if there is one;
     * otherwise spectatorIndex takes s[0].
     */
    private void lateComerLoop(){
        if(this.mode == MatchOver || this.mode == Stats){

        }else{
            if(this.gs.peersHaveData(this.deltaSec)){
                this.gs.lateComer = false;
                this.gs.sendPlayerData(null);
                this.log("latecomers to be added next game...");
                int[] s = new int[2];
                int count = 0;
                for(int a = 1; a < this.player.length; a++){
                    if(this.player[a].lateComer){
                        s[count] = a;
                        count++;
                    }
                }
                if(count > 1){
                    this.log("sending other spectator data...");
                    byte[] b = new byte[]{NetData.OtherSpectator, (byte)this.player[s[1]].botNumber};
                    this.gr.sendReliableMessage(b, this.player[s[0]].participantId);
                    b = new byte[]{NetData.OtherSpectator, (byte)this.player[s[0]].botNumber};
                    this.gr.sendReliableMessage(b, this.player[s[1]].participantId);
                }else if(this.spectatorIndex != -1){
                    this.log("sending second spectator data...");
                    byte[] b = new byte[]{NetData.OtherSpectator, (byte)this.player[this.spectatorIndex].botNumber};
                    this.gr.sendReliableMessage(b, this.player[s[0]].participantId);
                }else
                    this.spectatorIndex = s[0];

                // Each latecomer is marked ready and sent the late-join lobby mode, tile, state,
                // item and level data, then the round time left. That time goes in a 5-byte
                // message: a type byte followed by a float at offset 1.
                for(int a = 1; a < this.player.length; a++){
                    if(this.player[a].lateComer){
                        this.player[a].lateComer = false;
                        this.player[a].gameReady = this.player[a].nextGameReady = true;
                        this.log(this.player[a].participantId + " sent lobby mode 6");
                        this.gs.sendClientLobbyMode(LobbyScreen.LateToGame, this.player[a].participantId);
                        this.gs.sendFullBotTileData(this.player[a].participantId);
                        this.gs.sendStateData(this.player[a].participantId);
                        this.gs.sendItemData(this.player[a].participantId);
                        this.gs.sendLevelData(this.player[a].participantId);
                        byte[] b = new byte[5];
                        b[0] = NetData.SpectateTimer;
                        ByteFactory.putFloat(b, 1, (float)this.gameTimer);
                        this.gr.sendReliableMessage(b, this.player[a].participantId);
                    }
                }
            }
        }
    }

    public void resetLateTimer(){
        this.lateTimerTriggered = false;
    }

    /**
     * On the one-shot spectate flag, tiles marked as holding a bomb become empty and head numbers
     * and level stats are refreshed. The clock is then taken from main. After that, the clock
     * simply runs down with input off.
     */
    private void spectate(){
        if(this.main.spectate){
            this.main.spectate = false;
            for(int a = 0; a < this.stateArray.length; a++)
                if(this.stateArray[a] == GameConstants.BombInSpace)
                    this.stateArray[a] = GameConstants.EmptySpace;
            if(this.headText != null && this.player != null)
                this.parseDataForHeadText();
            this.setBotStatsForLevel();
            this.gameTimer = this.main.spectateGameTimer;
        }
        this.physics.allowInput = false;
        this.gameTimer -= this.deltaSec;
    }

    /**
     * Lowers the current song by volumeChange per second. When the result would be negative, it
     * starts song number level + 1 at full volume and stops checking.
     */
    private void checkMusic(){
        if(this.checkMusic){
            float volume = (float) (this.ss.currentSongVolume - this.volumeChange * this.deltaSec);
            if(volume < 0){
                int level = this.main.getLevel() + 1;
                this.log("playing map song: " + level);
                this.ss.playSong(level, 1);
                this.checkMusic = false;
            }else
                this.ss.changeVolume(volume);
        }
    }

    /**
     * frameRate is a frame time in nanoseconds, so 16,666,667 becomes about 0.0167 seconds. Frames
     * longer than 0.1 seconds are treated as 0.1 so a stall cannot jump timers or physics.
     */
    @Override
    public void draw(GL10 gl, double frameRate) {
        this.deltaSec = frameRate/GameConstants.nanosPerSec;
        if(this.deltaSec > .1)
            deltaSec = .1;

        this.checkMusic();
        this.gameLoop();

        if(this.mode != Stats  && this.mode != PreGame)
            this.physics.update(this.deltaSec);
        // Map animation uses the physics time factor, so it slows with the match-over effect.
        this.mapSec = this.deltaSec*this.physics.getTimeFactor();

        gl.glColor4f(1, 1, 1, 1);

        if(this.mode != Stats){
            // Drawing order sets layering: the map base, blocks and items, bombs, explosions,
            // bots, sticks, then punched bombs above them, with the HUD and text last.
            this.ll.drawBase(gl, mapSec);

            this.itemBurn = this.ll.drawSoftBlocks(gl);

            this.ih.drawItems(gl, this.itemBurn);

            this.drawBombs(gl);

            this.ec.drawExplosions(gl);

            this.botDraw.drawBots(gl);

            this.ll.afterBotDraw(gl, mapSec);

            this.botDraw.drawSticks(gl);

            this.ll.afterStickDraw(gl, mapSec);

            this.drawPunchedBombs(gl);

            this.botDraw.drawPlayerArrow(gl);

            if(this.mode == MatchOver)
                this.drawFilter(gl);

            this.ch.draw(gl, this.deltaSec);

            this.drawHud(gl);

            if(this.mode == Spectate){
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.sText.getBlankSprite().getTextureName());
                this.sText.drawText(gl);
            }

            // All five mode graphics are drawn with the texture of the first, so they are expected
            // to share it. The text is hidden once the clock passes 119, one second into a round.
            if(this.textIndex >= 0) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.gText[0].getSprite().getTextureName());
                this.gText[this.textIndex].draw(gl);
                if(this.gameTimer < 119)
                    this.textIndex = -1;
            }

            this.ec.drawBotExplosions(gl);
        }else if(this.mode == Stats){
            this.drawStats(gl);
        }

        // The leave dialog is drawn after everything, including the stats panel.
        if(this.backPressed)
            this.drawPopUp(gl);
    }

    /**
     * Box shapes go in an untextured pass, then labels in a textured pass using the No label's
     * blank sprite texture.
     */
    private void drawPopUp(GL10 gl){
        GraphicUtil.beginDrawing(gl, false);
        this.pop.draw(gl);
        for(int a = 0; a < this.box.length; a++)
            this.box[a].draw(gl);
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.buttons[0].getBlankSprite().getTextureName());
        this.popText.drawText(gl);
        for(int a = 0; a < this.buttons.length; a++)
            this.buttons[a].drawText(gl);
    }

    /**
     * Needs two presses within 800 ms. Presses at 1000 and 1500 ms give a delay of 500 and open
     * the dialog. With backTime starting at 0, the first press only records the time.
     */
    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        long delay = time - this.backTime;
        this.backTime = time;
        if(delay < 800)
            this.backPressed = true;
    }

    private void backToMain(){
        // Sends a one-byte leave message to the session, if there is one, before leaving the room
        // and switching screens.
        byte[] b = new byte[]{NetData.LeaveGame};
        if(!this.testGame)
            this.gs.sendGameData(null, b);
        this.main.getKeyboardHandler().inGame = false;
        this.main.getGameRoom().leaveAnyOpenRooms();
        this.main.setScreen(GameConstants.StartMenuFree);
    }

    @Override
    public void onHomePressed() {

    }

    /**
     * Pausing the app leaves the game and tells the session so.
     */
    @Override
    public void pause() {
        this.backToMain();
    }

    @Override
    public void resume() {

    }

    /**
     * Punched bombs are only recorded here and drawn later, above the bots. The buffer holds 40
     * entries, the same count as the 5 by 8 block cleared by clearBombs.
     */
    private void drawBombs(GL10 gl){
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bombGraphics[0][0].getSprite().getTextureName());
        this.punchedCount = 0;
        for(int a = 0; a < this.bomb.length; a++){
            for(int b = 0; b < this.bomb[0].length; b++){
                if(this.bomb[a][b].getBombState() != GameConstants.NotSet){
                    if(this.bomb[a][b].getBombState() == GameConstants.Punched){
                        this.punched[this.punchedCount][0] = a;
                        this.punched[this.punchedCount][1] = b;
                        this.punchedCount++;
                    }else{
                        int type = this.bomb[a][b].type,
                            frame = this.bomb[a][b].frame;

                        this.bombGraphics[type][frame].x = this.bomb[a][b].x;
                        this.bombGraphics[type][frame].y = this.bomb[a][b].y;
                        this.bombGraphics[type][frame].draw(gl);
                    }
                }
            }
        }
    }

    private int punched[][] = new int[40][2], punchedCount = 0;

    private void drawPunchedBombs(GL10 gl){
        if(this.punchedCount > 0){
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.bombGraphics[0][0].getSprite().getTextureName());
            for(int a = 0; a < this.punchedCount; a++){
                int x = this.punched[a][0],
                        y = this.punched[a][1];
                int type = this.bomb[x][y].type,
                        frame = this.bomb[x][y].frame;
                this.bombGraphics[type][frame].x = this.bomb[x][y].x;
                this.bombGraphics[type][frame].y = this.bomb[x][y].y;
                this.bombGraphics[type][frame].draw(gl);
            }
        }
    }

    /**
     * The clock rounds up and shows negatives as zero: 75.2 seconds shows 1:16 and 5 shows 0:05.
     * The box is drawn untextured, then the clock, win numbers and heads.
     */
    private void drawHud(GL10 gl){
        int time = (int)Math.ceil((this.gameTimer < 0) ? 0 : this.gameTimer);
        int min = time/60;
        int sec = time - (min*60);

        String secText = ":" + sec;
        if(sec < 10)
            secText = ":0" + sec;

        this.clock.setText(min + secText);
        this.clock.assignCoordinates();

        GraphicUtil.beginDrawing(gl, false);
        this.hudBox.draw(gl);
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.clock.getBlankSprite().getTextureName());
        this.clock.drawText(gl);

        if(this.headTextUpdate){
            this.headTextUpdate = false;
            this.parseDataForHeadText();
        }

        for(int a = 0; a < this.headText.length; a++)
            this.headText[a].drawText(gl);

        this.botDraw.drawBotHeads(gl);
    }

    private void drawStatusText(GL10 gl){
        // Frames per second is 1 over the frame time in seconds; 0.02 seconds shows 50.00.
        double value = this.deltaSec*1000;
        this.statusLine[0].setText("FPS:" + this.formatNumber((float)(1.0/(this.deltaSec)), 2));
        this.statusLine[0].assignCoordinates();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.statusLine[0].getBlankSprite().getTextureName());
        this.statusLine[0].drawText(gl);
    }

    /**
     * trophyTime starts at statTime, 6, and the fade begins once it drops below 5. At a third of
     * full alpha per second, the trophy becomes fully opaque 3 seconds later.
     */
    private double trophyTime = statTime;
    private float alphaPerSec = 1.0f/3.0f;

    /**
     * Only the winner's newest trophy fades in, and alpha is capped at 1. The GL colour is reset
     * to opaque white before the heads are drawn.
     */
    private void drawStats(GL10 gl){
        GraphicUtil.beginDrawing(gl, false);
        this.statsBox.draw(gl);

        if(this.currentPlayerWinner >= 0){
            this.trophyTime -= this.deltaSec;
            if(this.trophyTime < 5){
                if(this.player[this.currentPlayerWinner].wins > 0 && this.player[this.currentPlayerWinner].wins < 4){
                    this.trophy[this.currentPlayerWinner][this.player[this.currentPlayerWinner].wins-1].color[3] += this.alphaPerSec*this.deltaSec;
                    if(this.trophy[this.currentPlayerWinner][this.player[this.currentPlayerWinner].wins-1].color[3] > 1.0f)
                        this.trophy[this.currentPlayerWinner][this.player[this.currentPlayerWinner].wins-1].color[3] = 1;
                }
            }
        }
        
        GraphicUtil.beginDrawing(gl, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.trophy[0][0].getSprite().getTextureName());
        for(int a = 0; a < this.trophy.length; a++){
            for(int b = 0; b < this.trophy[0].length; b++){
                this.trophy[a][b].draw(gl);
            }
        }

        gl.glColor4f(1, 1, 1, 1);
        this.botDraw.drawBotHeads(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.statText.getBlankSprite().getTextureName());
        this.statText.drawText(gl);
    }

    /**
     * Draws the full-screen dark overlay untextured, then restores textured drawing for the passes
     * that follow.
     */
    private void drawFilter(GL10 gl){
        GraphicUtil.beginDrawing(gl, false);
        this.filter.draw(gl);
        GraphicUtil.beginDrawing(gl, true);
    }

    /**
     * Formats with a fixed number of decimal places using the default locale; 2 places turns
     * 59.996 into 60.00.
     */
    private String formatNumber(double value, int places){
        return String.format("%." + places + "f", value);
    }

    private void log(String message){
        Logger.getLog().log(TAG, message);
    }
}
