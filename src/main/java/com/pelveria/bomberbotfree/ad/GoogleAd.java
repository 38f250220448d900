/*
 * Loads Google banner ads into an AdView and hands the loaded view to AdRotation for display.
 * LoadGoogleAd builds a view when none is waiting, sends the request and sets a listener whose
 * callbacks drive AdRotation. A success leads through SwapCurrentAd to ShowNextAd, and a failure
 * schedules the next rotation step. Unlike AmazonAd, the older view is destroyed after each swap,
 * so after a show only the current view remains.
 */
package com.pelveria.bomberbotfree.ad;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelveria.bomberbotfree.util.App;
import com.pelveria.bomberbotfree.util.ScreenHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleAd {

	static final String TAG = GoogleAd.class.getSimpleName();
    private com.google.android.gms.ads.AdView loadedAd = null;
	private AdView loadingAd = null;
	private AdView currentAdView = null;
	private AdView adDisplayed = null;
    private AdRotation ar;
    private String ak;
    private boolean adTestMode = false;
    private int sWidth;
	
	public GoogleAd(AdRotation rotation, String key, boolean test){
        ar = rotation;
        ak = key;
        adTestMode = test;
        // The screen width is read once here; LoadGoogleAd compares the window width against it.
        sWidth = ScreenHelper.getScreenWidth(App.getContext());
	}
	
	public void LoadGoogleAd(){
        int s = ScreenHelper.getWindowWidth(ar.getMain());
		if(loadingAd == null){
			//Creation of Google ad
            if(s < sWidth){
                loadingAd = new AdView(ar.getMain());
                loadingAd.setAdSize(AdSize.BANNER);
                loadingAd.setAdUnitId(ak);
            }else{
                loadingAd = new AdView(ar.getMain());
                loadingAd.setAdSize(AdSize.SMART_BANNER);
                loadingAd.setAdUnitId(ak);
            }

			//Set properties of Google Ad
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            loadingAd.setLayoutParams(params);
		}
		
		//Load Google Ad with request parameters and set Ad Listener
		if(adTestMode){
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("4FE8963C7ABA156CCCC1162A503104B7")
                    .addTestDevice("F6E978018F087BB00D2491FC93363480")
                    .addTestDevice("78130CC4012D81C23FCEB1E5BCC4C7E0")
                    .addTestDevice("53EC799CB1BA795439B02A8E49E6A047")
                    .build();
			loadingAd.loadAd(request);
		}else{
            AdRequest request = new AdRequest.Builder().build();
            loadingAd.loadAd(request);
		}
		// Each request sets a new listener, replacing the one set on that view by the previous
		// call.
		loadingAd.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
				ar.tryGoogle = true;
                ar.googleFails = 0;
                ar.setAdType(AdRotation.googleAdType);
				
				if(currentAdView == null){
					currentAdView = loadingAd;
					loadingAd = null;
				}
				SwapCurrentAd();
			}
			
			// Hands the next turn to Amazon and asks AdRotation for the next ad in one second.
			public void onAdFailedToLoad(int errorCode){
				ar.tryGoogle = false;
				ar.tryAmazon = true;

                ar.googleFails++;
				ar.sendHandlerMessage(1);
			}
			
			public void onAdOpened(){
                ar.removeCallBacks();
			}
			
			public void onAdClosed(){
				
			}
			
			// Leaving the app counts as one click toward the daily limit and cancels the queued
			// request.
			public void onAdLeftApplication(){
                ar.removeCallBacks();
                ar.adClick(AdRotation.googleAdType);
			}
		});
	}
	
	private void log(String msg){
	}
	
	public void ShowCurrentAd(){
        ar.ShowCurrentAd(AdRotation.googleAdType);
	}

	/**
	 * After the swap, the view that was showing is destroyed, so the next load makes a new view.
	 */
	public void ShowNextAd(){
		if(loadingAd != null){
            AdView hold = currentAdView;
			currentAdView = loadingAd;
			loadingAd = hold;
			loadingAd.destroy();
			loadingAd = null;
		}
		loadedAd = currentAdView;
		ShowCurrentAd();
	}
	
	private void SwapCurrentAd(){
        ar.SwapCurrentAd(AdRotation.googleAdType);
	}
	
	public com.google.android.gms.ads.AdView getGoogleAdLoaded(){
		return loadedAd;
	}
	
	public AdView getGoogleAdDisplayed(){
		return adDisplayed;
	}
	
	public void setGoogleAdDisplayed(AdView ad){
		adDisplayed = ad;
	}
	
	public void resume(){
		// Acts on loadedAd, the view last handed to AdRotation.
		loadedAd.resume();
	}
	
	public void pause(){
		loadedAd.pause();
	}

    public void destroyAdViews(){
        if(loadingAd != null)loadingAd.destroy();
        if(currentAdView != null)currentAdView.destroy();
        if(loadedAd != null)loadedAd.destroy();
        if(adDisplayed != null)adDisplayed.destroy();
    }

    /**
     * AdRotation calls this when another type replaces the Google view; only currentAdView is
     * destroyed.
     */
    public void destroy(){
        if(currentAdView != null)currentAdView.destroy();
    }
}
