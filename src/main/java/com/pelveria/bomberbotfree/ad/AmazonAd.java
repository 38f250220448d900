/*
 * Loads Amazon banner ads into one of two AdLayout views and hands the loaded view to AdRotation
 * for display. LoadAmazonAd sets up registration and ad size, then requests an ad. The listener
 * callbacks report success or failure to AdRotation, and on success ShowNextAd is reached through
 * SwapCurrentAd. After the first load, the two views alternate: each newer load becomes current,
 * and the older view waits in loadingAd to be reused by the next request.
 */
package com.pelveria.bomberbotfree.ad;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.ScreenHelper;

public class AmazonAd implements AdListener {

	static final String TAG = AmazonAd.class.getSimpleName();
	private AdRotation ar;
    private AdLayout loadedAd = null;
    private AdLayout adDisplayed = null;
    private AdLayout currentAdView = null;
    private AdLayout loadingAd = null;
    private String ak = null;
    private boolean adTestMode = false;
    private boolean landscape;
    /**
     * checkScreenSize only ever sets ThreeTwenty or TenTwentyFour.
     */
    private int adSize = ThreeTwenty;
    private static final int TenTwentyFour = 3;
    private static final int SevenTwentyEight = 2;
    private static final int SixHundred = 1;
    private static final int ThreeTwenty = 0;

    public AmazonAd(AdRotation ar, String ak, boolean test){
        this.ar = ar;
        this.ak = ak;
        this.adTestMode = test;
    }
	
	public void LoadAmazonAd(){
		// A view already waiting in loadingAd is reused with a fresh request. Setup runs only when
		// a new view must be built.
		if(loadingAd == null){
            AdRegistration.enableLogging(false);
            if(adTestMode){
                AdRegistration.enableTesting(true);
            }else{
                AdRegistration.enableTesting(false);
            }

            //Set app key
            try{
                // A failure to set the key is ignored, and registration continues.
                AdRegistration.setAppKey(ak);
            }catch(Exception e){
            }

			//Registration and creation of ad
			AdRegistration.registerApp(App.getContext());

            //Get bounds for ad
            checkScreenSize();
			int sWidth = getAdWidth();
            int newWidth = 0;

            switch(adSize){
                case -1:
                    loadingAd = new AdLayout(ar.getMain());
                    break;
                case ThreeTwenty:
                    newWidth = (int)Math.round(sWidth * .156250d);
                    loadingAd = new AdLayout(ar.getMain(), AdSize.SIZE_320x50);
                    break;
                case SixHundred:
                    newWidth = (int)Math.round(sWidth * .150000d);
                    loadingAd = new AdLayout(ar.getMain(), AdSize.SIZE_600x90);
                    break;
                case SevenTwentyEight:
                    newWidth = (int)Math.round(sWidth * .12362637362637363d);
                    loadingAd = new AdLayout(ar.getMain(), AdSize.SIZE_728x90);
                    break;
                case TenTwentyFour:
                    newWidth = (int)Math.round(sWidth * .048828125d);
                    loadingAd = new AdLayout(ar.getMain(), AdSize.SIZE_1024x50);
                    break;
            }

            LinearLayout.LayoutParams params;
            // The 320 size keeps its own width; every other size stretches across the container.
            if(adSize == ThreeTwenty){
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }else{
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }
            loadingAd.setLayoutParams(params);
            loadingAd.setListener(this);
		}
        loadingAd.loadAd(new AdTargetingOptions());
	}

    private int getAdWidth(){
        int width = ScreenHelper.getWindowWidth(ar.getMain());
        if(landscape){
            // In landscape the width is halved unless the 1024 size was chosen.
            if(adSize < TenTwentyFour)width /= 2;
        }
        return width;
    }

    private void checkScreenSize(){
        int x = App.getContext().getResources().getDisplayMetrics().widthPixels;
        int y = App.getContext().getResources().getDisplayMetrics().heightPixels;
        int sWidth = ScreenHelper.getWindowWidth(ar.getMain());
        // Landscape means the display is at least as wide as it is tall. The 1024 size needs
        // landscape and a window at least 1024 px wide; otherwise the 320 size is used.
        if(x >= y){
            landscape = true;
        }else{
            landscape = false;
        }
        if(sWidth >= 1024 && landscape){
            adSize = TenTwentyFour;
        }else{
            adSize = ThreeTwenty;
        }
    }

	private void log(String msg){
	}

	private void ShowCurrentAd(){
        ar.ShowCurrentAd(AdRotation.amazonAdType);
	}
	
	public void ShowNextAd(){
		// When a view is already current, the new load in loadingAd becomes current and the old
		// view goes back to loadingAd for the next request.
		if(loadingAd != null){
            AdLayout hold = currentAdView;
			currentAdView = loadingAd;
			loadingAd = hold;
		}
		loadedAd = currentAdView;
		ShowCurrentAd();
	}
	
	private void SwapCurrentAd(){
        ar.SwapCurrentAd(AdRotation.amazonAdType);
	}
	
	public AdLayout getAmazonAdLoaded(){
		return loadedAd;
	}
	
	public AdLayout getAmazonAdDisplayed(){
		return adDisplayed;
	}
	
	public void setAmazonAdDisplayed(AdLayout ad){
		adDisplayed = ad;
	}

    public void destroyAdViews(){
        if(loadingAd != null)loadingAd.destroy();
        if(currentAdView != null)currentAdView.destroy();
        if(loadedAd != null)loadedAd.destroy();
        if(adDisplayed != null)adDisplayed.destroy();
    }

	/*
		Amazon Ad Listener Overrides
	 */
	@Override
	public void onAdCollapsed(Ad view){
	}
	
	@Override
	public void onAdDismissed(Ad view){
	}
	
	@Override
	public void onAdExpanded(Ad view){
        // Cancels the queued next-ad request and any pending unlock while the ad is expanded.
        ar.removeCallBacks();
	}
	
	@Override
	public void onAdFailedToLoad(Ad view, AdError error){
		// Hands the next turn to Google, and NextAd retries one second later.
		ar.tryGoogle = true;
		ar.tryAmazon = false;
        
        ar.amazonFails++;
        ar.sendHandlerMessage(1);
	}
	
	@Override
	public void onAdLoaded(Ad arg0, AdProperties arg1){
		ar.amazonFails = 0;
		ar.tryGoogle = true;
        
		// For this type, setAdType only clears BBLast; the view swap comes next.
		ar.setAdType(AdRotation.amazonAdType);
		
		// On the first load there is no current view, so the loaded view moves there and loadingAd
		// is cleared. The next load therefore builds a new view.
		if(currentAdView == null){
			currentAdView = loadingAd;
			loadingAd = null;
		}
		SwapCurrentAd();
	}
}
