/*
 * Rotates banner ads among a Google view, an Amazon view and a locally built green placeholder
 * (BB), all shown in one container. NextAd checks the network, picks a type with getAdType and
 * asks the matching loader to load. The loader calls back into setAdType and SwapCurrentAd, and
 * ShowCurrentAd then puts the new view in the container. Every delayed step goes through one
 * Handler, so removeCallBacks cancels a pending next-ad request and any pending unlock together.
 * SaveData keeps the last ad time, the last ad type and a daily click count across sessions.
 */
package com.pelveria.bomberbotfree.ad;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelveria.bomberbotfree.Main;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.SaveData;

import java.util.Random;

public class AdRotation{

    private static final String TAG = AdRotation.class.getSimpleName();
    /**
     * Once the daily click count reaches this value, getAdType turns off both Google and Amazon.
     * adClick keeps the count in SaveData.
     */
    private static final int AdClickLimit = 10;

    //Ad Display Rules
    //For ad types: 0 = Google, 1 = Amazon, 2 = BB
    private static final int rotationType = 0;
    /**
     * rotationType equals normalRotation, so getAdType uses the fixed priority order. The cycle
     * case chooses by a counter and the random case chooses at random.
     */
    private static final int normalRotation = 0;
    private static final int randomRotation = 2;
    private static final int cycleRotation = 1;
    public static final int googleAdType = 0;
    public static final int amazonAdType = 1;
    public static final int BBAdType = 2;
    /**
     * The loaders' fail callbacks raise these counters. In normal order, two fails in a row take
     * that network out until a load succeeds or NextAd finds nothing to show.
     */
    public int amazonFails = 0;
    public int googleFails = 0;
    /**
     * Counts NextAd calls in a row that find no connection. From the second such call on, the BB
     * view is used if tryBB is set.
     */
    public int networkFails = 0;
    public int adTypeDisplayed = -1;
    public int cycle = 0;
    public boolean tryAmazon = true;
    public boolean tryGoogle = true;
    public boolean tryBB = false;
    public boolean firstAd = true;
    public boolean paused = true;
    /**
     * True once the BB view has been swapped in. A Google or Amazon load clears it, so the next BB
     * request swaps the BB view back in.
     */
    public boolean BBLast = false;
    public boolean netState = false;
    public boolean adTestMode = false;
    private Random random = new Random();
    /**
     * Seconds to wait before the next request when the BB view is up and the network has failed
     * more than once.
     */
    private static final int AdRefreshRate = 55;

    private Main main;
    private LinearLayout BBAd = null;
    private AmazonAd aa;
    private GoogleAd ga;

    private LinearLayout adViewContainer = null;
    /**
     * False from the start of NextAd until the unlock posted after a show or a skip. While it is
     * false, setVisibility only records the wanted state.
     */
    private boolean allowChange = true;
    /**
     * Type whose view is in the container, or -1 before the first show. Google pause and resume
     * calls only happen when it is 0.
     */
    private int loadedType = -1;
    /**
     * Created on the thread that builds AdRotation, so every posted Runnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private boolean visible = true;
    /**
     * Last state passed to setVisibility. The posted visibility step applies it again once the
     * lock is lifted.
     */
    private boolean wantedVisibility = true;
    private boolean firstRequest = true;
    private SaveData data;
    private static final int SecondsInADay = 86400;
    private long lastAdTime;
    private static final int LongDelay = 300;
    private boolean needInvis;

    /**
     * Both loaders are created up front. checkDailyTime must run after data is set, because it
     * reads and writes SaveData.
     */
    public AdRotation(Main main, LinearLayout adViewContainer, String googleKey, String amazonKey, boolean test){
        this.main = main;
        aa = new AmazonAd(this, amazonKey, test);
        ga = new GoogleAd(this, googleKey, test);
        this.adViewContainer = adViewContainer;
        data = this.main.getSaveData();
        checkDailyTime();
    }

    /**
     * Locks visibility changes until the unlock posted 900 ms later. A resumed Google
     * view keeps showing until a new ad replaces it.
     */
    public void NextAd(){
        // The lock is set first, so a hide request that arrives mid-load is only recorded. The
        // posted visibility step applies it later.
        allowChange = false;
        adViewContainer.setVisibility(View.VISIBLE);
        adViewContainer.setFocusable(true);
        if(loadedType == 0)ga.resume();

        //Choose type of ad to attempt to display and load it
        netState = getNetworkState();
        int adType = -1;
        lastAdTime = System.nanoTime();
        if(netState){
            networkFails = 0;
            // getAdType reads the stored LastAdTime before the lines below overwrite it. The
            // 30-second check therefore compares against the previous online request, not this
            // one.
            adType = getAdType();
            double currentTime = System.currentTimeMillis();
            data.saveData("LastAdTime", currentTime);
            data.saveData("LastAdType", adType);
            switch(adType){
                // Nothing to show. Clearing both fail counts lets the next round try Google and
                // Amazon again.
                case -1:
                    googleFails = 0;
                    amazonFails = 0;
                    if(loadedType == 0){
                        ga.pause();
                        ga.resume();
                    }
                    allowLater();
                    break;
                case googleAdType:
                    ga.LoadGoogleAd();
                    break;
                case amazonAdType:
                    aa.LoadAmazonAd();
                    break;
                case BBAdType:
                    loadBBAd();
                    break;
            }
        }else{
            networkFails++;
            // The first offline call keeps the current ad. Only from the second offline call in a
            // row is the BB view used, and only when tryBB is set.
            if(networkFails <= 1){
                if(loadedType == 0){
                    ga.pause();
                    ga.resume();
                }
                allowLater();
            }else if(tryBB){
                loadBBAd();
            }else{
                if(loadedType == 0){
                    ga.pause();
                    ga.resume();
                }
                allowLater();
            }
        }
    }

    /**
     * Lifts the lock from NextAd when no new ad is shown, as ShowCurrentAd does, and applies the
     * wanted visibility after it.
     */
    private void allowLater(){
        // The unlock at 900 ms runs before the visibility step at 1000 ms, so setVisibility sees
        // allowChange as true and applies the wanted state.
        handler.postDelayed(getAllowThread(), 900);
        handler.postDelayed(getVisibilityThread(), 1000);
    }


    /**
     * Example: if LastAdTime was saved 12 s ago with LastAdType 0, tryGoogle becomes false. Normal
     * order then tries Amazon if amazonFails < 2, then BB if tryBB is set, and otherwise returns
     * -1. Flags cleared here stay cleared until a loader callback sets them again.
     */
    private int getAdType(){
        int adType = -1;

        //Skip the last network if it was shown within the last 30 seconds
        double lastDis = data.getData("LastAdTime", -1.0);
        if(lastDis != -1){
            double nowTime = System.currentTimeMillis();
            double seconds = (nowTime - data.getData("LastAdTime", 0.0)) / 1000;
            if(seconds < 30){
                int last = data.getData("LastAdType", -1);
                if(last == googleAdType){
                    tryGoogle = false;
                }else if(last == amazonAdType){
                    tryAmazon = false;
                }
            }
        }


        //Turn off if daily limit reached
        int clicks = data.getData("DailyAdClicks", 0);
        if(clicks >= AdClickLimit){
            tryGoogle = false;
            tryAmazon = false;
        }

        //Get rotation type
        switch(rotationType){
            case normalRotation:
                if(tryGoogle && googleFails < 2){
                    adType = googleAdType;
                }else if(tryAmazon && amazonFails < 2){
                    adType = amazonAdType;
                }else if(tryBB){
                    adType = BBAdType;
                }else{
                    adType = -1;
                }
                break;
            case cycleRotation:

                // Returns the counter, then advances it, wrapping after 1 (or after 2 when tryBB
                // is set). This gives the order 0,1,0,1 or 0,1,2,0.
                adType = cycle;
                cycle++;
                if(tryBB){
                    if(cycle > 2)cycle = 0;
                }else{
                    if(cycle > 1)cycle = 0;
                }
                break;
            case randomRotation:
                if(tryBB){
                    adType = random.nextInt(3);
                }else{
                    adType = random.nextInt(2);
                }
                break;
        }

        return adType;
    }

    /**
     * For BB, the first call swaps in the BB view. Later calls keep it and wait a full refresh
     * while offline, or request the next ad a second later, as a failed load does.
     */
    public void setAdType(int value){
        switch(value){
            case googleAdType:
                BBLast = false;
                break;
            case amazonAdType:
                BBLast = false;
                break;
            case BBAdType:
                // The first BB request after another type swaps the BB view in through
                // setCurrentAd.
                if(BBLast == false){
                    BBLast = true;
                    handleBBAdView();
                }else{
                    // sendHandlerMessage clears all pending callbacks, so allowLater must come
                    // after it or its unlock would be cancelled.
                    if(networkFails > 1){
                        sendHandlerMessage(AdRefreshRate);
                    }else{
                        sendHandlerMessage(1);
                    }
                    allowLater();
                }
                break;
        }
    }

    private void handleBBAdView(){
        SwapCurrentAd(BBAdType);
    }

    public void removeOldAd(){
        adViewContainer.removeAllViews();
    }

    public void ShowCurrentAd(int adType){
        // The Google view is destroyed while loadedType still names the old type, before the new
        // type is recorded.
        if(loadedType == googleAdType && adType != googleAdType)ga.destroy();
        firstAd = false;
        loadedType = adType;

        switch(adType){
            case googleAdType:
                adViewContainer.addView(ga.getGoogleAdLoaded());
                ga.setGoogleAdDisplayed(ga.getGoogleAdLoaded());
                break;
            case amazonAdType:
                adViewContainer.addView(aa.getAmazonAdLoaded());
                aa.setAmazonAdDisplayed(aa.getAmazonAdLoaded());
                break;
            case BBAdType:
                adViewContainer.addView(BBAd);
                break;
        }
        adTypeDisplayed = adType;

        // Posted after the view is added. Any sendHandlerMessage call within the next 900 ms
        // cancels this unlock.
        handler.postDelayed(getAllowThread(), 900);
        handler.postDelayed(getVisibilityThread(), 1000);

        if(needInvis){
            needInvis = false;
        }
    }

    /**
     * Clears the container, then lets the loader choose its view. Each path ends in ShowCurrentAd,
     * which adds the view.
     */
    private void setCurrentAd(int adType){
        removeOldAd();

        if(adType == amazonAdType){
            aa.ShowNextAd();
        }else if(adType == googleAdType){
            ga.ShowNextAd();
        }else if(adType == BBAdType){
            ShowCurrentAd(adType);
        }
    }

    public void SwapCurrentAd(int adType){
        setCurrentAd(adType);
    }

    /**
     * Any pending step is cancelled first, so only one next-ad request stays queued. A value of 0
     * posts at once; otherwise, for example, 55 gives a delay of 55000 ms.
     */
    public void sendHandlerMessage(int seconds){
        int millis = seconds * 1000;
        removeCallBacks();
        if(millis == 0){
            handler.post(getAdThread());
        }else{
            handler.postDelayed(getAdThread(), millis);
        }
    }

    public Handler getHandler(){
        return handler;
    }

    public void removeCallBacks(){
        handler.removeCallbacksAndMessages(null);
    }

    private void logx(String msg){
    }

    public void loadBBAd(){
        // Density scales the 320x50 dp size to pixels, so at density 2 the view is 640x100 px. The
        // view is built once and reused.
        float s = App.getContext().getResources().getDisplayMetrics().density;
        if(BBAd == null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(320 * s), (int)(50 * s), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            BBAd = new LinearLayout(App.getContext());
            BBAd.setBackgroundColor(Color.GREEN);
            BBAd.setLayoutParams(params);
        }
        setAdType(BBAdType);
    }

    public void removeViews(){
        adViewContainer.removeAllViews();
    }

    public boolean getNetworkState(){
        ConnectivityManager cm = (ConnectivityManager)App.getContext().getSystemService(App.getContext().CONNECTIVITY_SERVICE);
        // The device counts as offline when there is no active network, or when it is not
        // available or not connected.
        if(cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable() ||
                !cm.getActiveNetworkInfo().isConnected()){
            return false;
        }else{
            return true;
        }
    }

    public void setPauseState(boolean value){
        paused = value;
    }

    public int getRefreshRate(){
        return AdRefreshRate;
    }

    private Thread getAdThread(){
        // The Thread is used only as a Runnable. The Handler calls run() on its own looper thread,
        // so no new thread starts and NextAd runs where the Handler was created.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                NextAd();
            }
        });
        thread.setDaemon(true);
        return thread;
    }

    private Thread getVisibilityThread(){
        Thread thread = new Thread(new Runnable(){
            public void run() {
                setVisibility(wantedVisibility);
            }
        });
        thread.setDaemon(true);
        return thread;
    }

    private Thread getAllowThread(){
        Thread thread = new Thread(new Runnable(){
            public void run() {
                allowChange = true;
            }
        });
        thread.setDaemon(true);
        return thread;
    }

    public Main getMain(){
        return main;
    }

    /**
     * While the lock is on, a hide request only sets wantedVisibility. The visibility step posted
     * after a show or a skip applies it.
     */
    public void setVisibility(boolean state){
        wantedVisibility = state;
        if(allowChange){
            visible = state;

            //Take over view if already showing
            if(visible){
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.setFocusable(true);
                if(loadedType == googleAdType)ga.resume();
            }else{
                adViewContainer.setVisibility(View.INVISIBLE);
                adViewContainer.setFocusable(false);
                if(loadedType == googleAdType)ga.pause();
            }
        }else{
            if(!state){
                needInvis = true;
            }
        }
    }

    public void destroyAdViews(){
        aa.destroyAdViews();
        ga.destroyAdViews();
    }

    /**
     * Only the first call schedules a request; later calls do nothing.
     */
    public void startFirstAd(int seconds){
        if(firstRequest){
            sendHandlerMessage(seconds);
            firstRequest = false;
        }
    }

    public boolean getVisibility(){
        return visible;
    }

    public void pause(){
        if(loadedType == googleAdType){
            ga.pause();
        }
    }

    public void resume(){
        // Lifts the lock even if the posted unlock never ran.
        allowChange = true;
        if(loadedType == googleAdType){
            ga.resume();
        }
    }

    /**
     * Resets the daily click count when no window has started, or when the saved start is more
     * than 86400 s old. DailyTime itself only changes in adClick.
     */
    private void checkDailyTime(){
        double daily = data.getData("DailyTime", -1.0);
        if(daily == -1){
            data.saveData("DailyAdClicks", 0);
        }else{
            double current = System.currentTimeMillis();
            double diff = (current - daily) / 1000;
            if(diff > SecondsInADay){
                data.saveData("DailyAdClicks", 0);
            }
        }
        data.saveData("AdTime", 0.0d);
    }

    /**
     * Starts a new 24-hour window with one click when none exists or the old window is over;
     * otherwise adds one. For example, 9 becomes 10, and the next getAdType turns off Google and
     * Amazon. main.saveData then persists the count.
     */
    public void adClick(int adType){
        double daily = data.getData("DailyTime", -1.0);
        if(daily == -1){
            double current = System.currentTimeMillis();
            data.saveData("DailyTime", current);
            data.saveData("DailyAdClicks", 1);
        }else{
            double current = System.currentTimeMillis();
            double diff = (current - daily) / 1000;
            if(diff > SecondsInADay){
                current = System.currentTimeMillis();
                data.saveData("DailyTime", current);
                data.saveData("DailyAdClicks", 1);
            }else{
                int clicks = data.getData("DailyAdClicks", 0);
                data.saveData("DailyAdClicks", ++clicks);
            }
        }
        main.saveData();
    }
}
