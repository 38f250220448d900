package com.pelveria.bomberbotfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.pelveria.bomberbotfree.graphics.Grid;
import com.pelveria.bomberbotfree.graphics.Sprite;
import com.pelveria.bomberbotfree.screens.Screen;
import com.pelveria.bomberbotfree.util.GraphicUtil;
import com.pelveria.bomberbotfree.util.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/*
 * Renderer class that manages drawing of the game screens on an opengl surface.
 */
public class SimpleGLRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = SimpleGLRenderer.class.getSimpleName();
    
    private static final double movAveragePeriod = 20.0;
    private double realTimeElapsed_ns;
    /**
     * 1.6667e7 ns is about 16.67 ms, one frame at 60 frames per second.
     */
    private double smoothedDeltaRealTime_ns = 1.6667000000000002E7;
    private static final double smoothFactor = 0.05;
    private double elapsedTimeNs = smoothedDeltaRealTime_ns;
    private double movAverageDeltaTime_ns = smoothedDeltaRealTime_ns;
    private long currTimePick_ns;
    private double lastRealTimeMeasurement_ns = 0;

    private boolean loadScreenTextures = false;

    private boolean permanentSpritesSet;
    private boolean mUseVerts;
    private boolean mUseHardwareBuffers;

    public boolean newSpritesLoaded;

    private static final float clearColor = 0.0f;

    private Screen screen;

    private Sprite[] permSprites;
    private Sprite[] screenSprites;
    private Sprite[] newSprites;

    private Context mContext;
    private Main main;
    private GLSurfaceView gs;

    private int[] mTextureNameWorkspace;

    private boolean switchScreen = false;

    public SimpleGLRenderer(Main main, Context context, GLSurfaceView gls) {
        log("starting renderer");

        mTextureNameWorkspace = new int[1];

        // ARGB_8888 keeps the alpha channel used by the SRC_ALPHA blending set in sizeChanged.
        sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        this.main = main;
        mContext = context;
        gs = gls;
        getStoredTime();
    }

    public void getStoredTime() {

        // A stored value of -1.0 means nothing was saved. The saved value is in seconds, so it is
        // scaled by 1e9 to nanoseconds below.
        double temp = gs.getMain().getSaveData().getData("SmoothTimeAverage", -1.0d);

        if (temp != -1.0) {
            smoothedDeltaRealTime_ns = temp * 1e9;
            movAverageDeltaTime_ns = smoothedDeltaRealTime_ns;
            elapsedTimeNs = smoothedDeltaRealTime_ns;
            lastRealTimeMeasurement_ns = 0;
        } else {
            smoothedDeltaRealTime_ns = 1.6667000000000002E7;
            movAverageDeltaTime_ns = smoothedDeltaRealTime_ns;
            elapsedTimeNs = smoothedDeltaRealTime_ns;
            lastRealTimeMeasurement_ns = 0;
        }
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public synchronized void setScreenSprites(Sprite[] spriteList) {
        newSprites = spriteList;
        loadScreenTextures = true;
        newSpritesLoaded = false;
    }

    @Override
    public int[] getConfigSpec() {
        // No depth buffer is requested, because depth testing is disabled.
        int[] configSpec = {
                EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };

        return configSpec;
    }

    public void setPermanentSprites(Sprite[] spriteList) {
        permSprites = spriteList;
        permanentSpritesSet = true;
    }

    // Set whether vertex arrays are used. Hardware buffers (opengl buffer
    // objects) can only be used together with vertex arrays.
    public void setVertMode(boolean useVerts, boolean useHardwareBuffers) {

        mUseVerts = useVerts;
        // Hardware buffers are forced off without vertex arrays.
        mUseHardwareBuffers = mUseVerts ? useHardwareBuffers : false;
    }

    @Override
    public void drawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        if (mUseVerts)
            GraphicUtil.beginDrawing(gl, true);

        // load the permanent (entire game) sprites if needed
        if (permanentSpritesSet) {
            loadSprites(gl, permSprites);
            permanentSpritesSet = false;
        }

        // load textures if needed for the current game screen
        if (loadScreenTextures) {
            // The flag is cleared when the new sprites are taken. A setScreenSprites call made
            // during the load schedules another load on the next frame.
            loadTexturesForCurrentScreen(gl);
        }

        // draw the current screen unless a screen switch is in progress
        if (!switchScreen)
            screen.draw(gl, smoothedDeltaRealTime_ns);

        // calculate moving average time delta for physics calculation
        currTimePick_ns = System.nanoTime();
        // A value of 0 means there is no previous timestamp, as at startup or after getStoredTime.
        // The sample then reuses the smoothed delta, so the first frame does not feed an arbitrary
        // gap into the averages.
        if (lastRealTimeMeasurement_ns > 0) {
            realTimeElapsed_ns = currTimePick_ns - lastRealTimeMeasurement_ns;
            elapsedTimeNs = realTimeElapsed_ns;
        } else {
            realTimeElapsed_ns = smoothedDeltaRealTime_ns;
        }

        // Moving average over 20 frames: each new sample weighs 1/20. For example, an old average
        // of 16.667 ms and a 20 ms frame give (20 + 19 × 16.667) / 20 ≈ 16.83 ms.
        movAverageDeltaTime_ns = (realTimeElapsed_ns + (movAveragePeriod - 1.0) * movAverageDeltaTime_ns)
                / movAveragePeriod;

        // Exponential smoothing of the moving average with factor 0.05, which damps spikes
        // further. For example, smoothed 16.667 ms and average 16.83 ms give 16.667 + 0.05 × 0.163
        // ≈ 16.675 ms. Only this smoothed value is passed to screen.draw.
        smoothedDeltaRealTime_ns = smoothedDeltaRealTime_ns + (smoothFactor * (movAverageDeltaTime_ns - smoothedDeltaRealTime_ns));

        lastRealTimeMeasurement_ns = currTimePick_ns;

        if (mUseVerts)
            Grid.endDrawing(gl);
    }

    // load the textures to be used for the current game scren
    private void loadTexturesForCurrentScreen(GL10 gl) {

        // delete old level images
        log("*****   Deleting level textures   *****");

        // The previous screen's textures are freed before the new set replaces them, so their GL
        // names are not leaked.
        deleteTextures(gl, screenSprites);

        // transition the levelsprites from screen to screen, so as to
        // not epose this renderer to the code that sets level images
        Sprite[] sprite;
        synchronized (this) {
            loadScreenTextures = false;
            sprite = newSprites;
            newSprites = null;
        }
        screenSprites = sprite;

        // load the new textures
        log("loading level textures...");
        loadSprites(gl, screenSprites);

        // Other code can poll this flag to know the new screen textures exist on the GL thread.
        // It stays false while a newer set waits to be loaded.
        synchronized (this) {
            newSpritesLoaded = !loadScreenTextures;
        }
    }

    @Override
    public void sizeChanged(GL10 gl, int w, int h) {
        log("size changed: " + w + "x" + h);

        gs.getMain().glSize(w, h);
        gl.glViewport(0, 0, w, h);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Orthographic projection in pixels, with the origin at the bottom-left and x from 0 to w,
        // y from 0 to h.
        gl.glOrthof(0.0f, w, 0.0f, h, 0.0f, 1.0f);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 0x10000 is 1.0 in 16.16 fixed point. The colour is opaque white, so textures draw with
        // their own colours.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    // Restore textures if necessary
    @Override
    public void surfaceCreated(GL10 gl) {
        log("surface created");

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(clearColor, clearColor, clearColor, 1);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // If the system has already created textures, they were lost,
        // so they must be loaded again.
        if (permSprites != null) {
            // After the GL context is recreated, the old buffer handles no longer exist.
            // Invalidating them makes loadSprites generate new ones.
            if (mUseHardwareBuffers) {
                for (int i = 0; i < permSprites.length; i++) {
                    permSprites[i].invalidateHardwareBuffers();
                }
                if (screenSprites != null) {
                    for (int i = 0; i < screenSprites.length; i++) {
                        screenSprites[i].invalidateHardwareBuffers();
                    }
                }
            }

            String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
            String version = gl.glGetString(GL10.GL_VERSION);
            String renderer = gl.glGetString(GL10.GL_RENDERER);

            // Hardware buffers are off for the PixelFlinger software renderer;
            // on opengl 1.0 they need the vertex_buffer_object extension.
            boolean is_PIXELFLINGER = renderer.contains("PixelFlinger");
            boolean is_1_0 = version.contains("1.0");
            // Not PixelFlinger and not GL 1.0 means buffer objects are assumed. On 1.0 they depend
            // on the extension string.
            boolean _GL_OES_vertex_buffer_object = !is_PIXELFLINGER;

            if (!is_PIXELFLINGER)
                if (is_1_0)
                    _GL_OES_vertex_buffer_object = extensions.contains("vertex_buffer_object");

            if (_GL_OES_vertex_buffer_object) {
                // as in setVertMode, buffer objects only go with vertex arrays
                mUseHardwareBuffers = mUseVerts;
            } else
                mUseHardwareBuffers = false;

            loadSprites(gl, permSprites);
            loadSprites(gl, screenSprites);

        }
    }

    // load a set of textures
    private void loadSprites(GL10 gl, Sprite[] sprites) {
        log("loadSprites()...");
        if (sprites != null) {

            int currentResID = -1;
            int currentTextureID = -1;

            // set textures for all sprites
            for (int i = 0; i < sprites.length; i++) {
                // Obtain the reference number of the texture that this
                // sprite uses. This is useful because many sprites
                // use the same texture, no need to load in memory twice
                int nextResID = sprites[i].getResourceId();

                // Only consecutive sprites with the same resource share one texture. Sprites using
                // the same image must sit next to each other in the array, or the image is
                // uploaded again under a new texture name.
                if (nextResID != currentResID) {
                    currentTextureID = loadTexture(gl, nextResID);
                    currentResID = nextResID;
                }
                sprites[i].setTextureName(currentTextureID);
                if (mUseHardwareBuffers && !sprites[i].usingHardwareBuffers()) {

                    sprites[i].generateHardwareBuffers(gl);
                }
            }

            // Share vertex buffers of permanent sprites with sprites
            // marked as sharing one.
            for (int i = 0; i < sprites.length; i++) {
                if (mUseHardwareBuffers && sprites[i].sharedVertexBuffer()) {
                    // The shared index points into permSprites, not into the array being loaded.
                    // The permanent sprites must already be loaded with hardware buffers.
                    Sprite sharedSprite = permSprites[sprites[i]
                            .getSharedIndex()];
                    sprites[i].setVertexBufferIndex(sharedSprite
                            .getVertexBuffer());
                }
            }
        } else {
            log("loadSprites(): sprites == null");
        }
    }

    private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    // Load textures
    private int loadTexture(GL10 gl, int resource) {
        // The one-element workspace is reused for every texture. The name is read out immediately.
        gl.glGenTextures(1, mTextureNameWorkspace, 0);

        int textureName = mTextureNameWorkspace[0];

        // Bind the texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);

        java.io.InputStream is = mContext.getResources().openRawResource(
                resource);

        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
        } finally {
            try {
                is.close();
            } catch (java.io.IOException e) {
            }
        }
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has copied the pixels into GL, so the bitmap memory can be freed.
        bitmap.recycle();
        return textureName;

    }

    private void log(String info) {
        Logger.getLog().log(TAG, info);
    }

    @Override
    public void shutdown(GL10 gl) {
        deleteTextures(gl, permSprites);
        deleteTextures(gl, screenSprites);
    }

    private void deleteTextures(GL10 gl, Sprite[] sprites) {
        if (sprites != null) {
            int[] textureName = new int[1];
            int currentResourceID = -1;
            int spriteResourceID;
            for (int i = 0; i < sprites.length; i++) {
                spriteResourceID = sprites[i].getResourceId();
                // Textures are deleted once per run of equal resource ids, matching how
                // loadSprites assigned them. Hardware buffers below are released for every sprite.
                if (spriteResourceID != currentResourceID) {
                    textureName[0] = sprites[i].getTextureName();
                    gl.glDeleteTextures(1, textureName, 0);
                    sprites[i].setTextureName(0);
                    currentResourceID = spriteResourceID;
                }
                if (mUseHardwareBuffers) {
                    sprites[i].releaseHardwareBuffers(gl);
                }
            }
        }
    }

    public void switchScreen(boolean b) {
        switchScreen = b;
    }
}
