/*
 * Holds two interstitial ad networks in static fields and chooses between them. initAds must run
 * first: it creates the AdMob interstitial when an AdMob id is cached and the Facebook one when a
 * Facebook ads id is cached, attaches listeners and starts the first loads. showInterstitial draws
 * a random number against a cached percentage to pick Facebook or AdMob, shows the ad if one is
 * loaded and otherwise requests a reload. cacheInterstitialAd reloads whichever ads are not
 * loaded, and SDK.facebookAdsError, set by a Facebook load error, steers both methods away from
 * Facebook.
 */
package com.beltania.sdk.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.beltania.common.app.StaticHolder;
import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.sdk.SDK;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class IGAdsActivity extends Activity 
{

	//Interstitial ads
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	public static com.facebook.ads.InterstitialAd InterstitialAd;
	/**
	 * Refreshed from the cache on each showInterstitial call; it is the percent chance of taking
	 * the Facebook path, and 0 means AdMob every time.
	 */
	public static int adsPercentage=0;
	public static AdRequest adRequest;


	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
	}
	
	/**-----------------------------------------------------------------------------------------------------------------
	 * ------------------------------------------------ADS CODE-------------------------------------------------------
	 * -----------------------------------------------------------------------------------------------------------------
	 */
	
	/**
	 * Sets up the AdMob and Facebook interstitial ads whose ids are cached.
	 * @param activityContext activity used for the ad network setup
	 */
	public static void initAds(final Activity activityContext)
	{
		try
		{
			//Admob Part
			if(CacheVariable.getString(CacheVariable.KEY_ADMOB_ID, null)!=null) {
				// contextAds is set only here, so cacheInterstitialAd adds AdColony extras to
				// AdMob requests only after this branch has run.
				SDK.contextAds = activityContext;

				// Create the InterstitialAd and set the adUnitId.
				mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(StaticHolder.getContext());
				mInterstitialAd.setAdUnitId(CacheVariable.getString(CacheVariable.KEY_ADMOB_ID, null));


				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						SDK.tracker2.send(new HitBuilders.EventBuilder().setCategory("admob").setAction("opened").setValue(1).build());

					}

					@Override
					public void onAdClosed() {
						// A new ad is requested when none is loaded after closing, so the next
						// showInterstitial can find one ready.
						if (!(mInterstitialAd.isLoaded()) || mInterstitialAd == null) {
							cacheInterstitialAd();
						}
						SDK.tracker2.send(new HitBuilders.EventBuilder().setCategory("admob").setAction("closed").setValue(1).build());


					}

					@Override
					public void onAdFailedToLoad(int errorcode) {
						SDK.tracker2.send(new HitBuilders.EventBuilder().setCategory("admob").setAction("error").setLabel(String.valueOf(errorcode)).setValue(1).build());
					}
				});
				// load the first interstitial
				cacheInterstitialAd();

			}





			if(CacheVariable.getString(CacheVariable.KEY_ADS_FB_ID, null)!=null) {
				// facebook ads part
				InterstitialAd = new com.facebook.ads.InterstitialAd(StaticHolder.getContext(), CacheVariable.getString(CacheVariable.KEY_ADS_FB_ID, ""));
				AdSettings.addTestDevice("f513ef1278ad4d76306eb7eb55eddfe7");


				InterstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
					@Override
					public void onError(Ad ad, com.facebook.ads.AdError error) {
						Console.e("facebook ads error " + " " + error.getErrorCode() + " " + error.getErrorMessage() + " " + ad.getPlacementId());
						int errorinfo = error.getErrorCode();
						SDK.tracker2.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("facenook ads").setLabel("error").setValue(errorinfo).build());
						// While this flag is true, showInterstitial takes the AdMob path and
						// cacheInterstitialAd stops reloading the Facebook ad; nothing in this
						// class clears it.
						SDK.facebookAdsError = true;


					}

					@Override
					public void onAdLoaded(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// Dismissal triggers the shared reload, which also requests a new AdMob ad
						// if none is loaded.
						cacheInterstitialAd();
					}

				});

				// Load a new interstitial.
				InterstitialAd.loadAd();
			}
		} catch (Exception exception) {
			Console.d("initAds exception " + exception);
		}
	}
	
	/**
	 * show interstitial ads
	 * @return show true if the ads was shown, otherwise false
	 */
	public static Boolean showInterstitial()
	{
		// Math.random gives a value in [0,1), so randomNum lies in [0,100), and subtracting the
		// percentage makes it negative with that percent chance. With 30, a draw of 12.4 gives
		// -17.6 and the Facebook path, while a draw of 55 gives 25 and the AdMob path.
		double randomNum = (Math.random() * 100);
		Boolean adsShown = false;

		adsPercentage = CacheVariable.getInt(CacheVariable.KEY_ADS_FB_SWITCH_PERCENTAGE, 0);
		Console.d("facebook ads " + SDK.facebookAdsError);
		Console.d("facebook switch percentage is " + adsPercentage);

		randomNum = randomNum - adsPercentage;
		// A percentage of 0 or a recorded Facebook error chooses AdMob every time.
		if(randomNum<0 &&adsPercentage!=0 && SDK.facebookAdsError==false) {
			try {
				Console.d("random value is " + randomNum);
				//if you want to use facebook ads interstitial
				if (InterstitialAd != null && InterstitialAd.isAdLoaded()) {
					InterstitialAd.show();
					cacheInterstitialAd();
					adsShown = true;
				} else {

					// An unloaded Facebook ad only triggers a reload and returns false; AdMob is
					// not tried as a fallback in this call.
					cacheInterstitialAd();
					adsShown = false;
				}

			} catch (Exception exception) {
				adsShown = false;
			}
		}else{
			try{
				if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					if (SDK.tracker2 != null) {
						SDK.tracker2.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Admob").setLabel("show_true").setValue(1).build());
					}
					mInterstitialAd.show();
					adsShown = true;
				}else{
					// reload the ads
					cacheInterstitialAd();

					if (SDK.tracker2 != null) {
						SDK.tracker2.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Admob").setLabel("show_false").setValue(1).build());
					}

					adsShown = false;

				}

			}catch (Exception e)
			{
				adsShown = false;
				Console.d("admob exception "+e);

			}

		}
		return adsShown;
	}

	/**
	 * if interstitial ads are not loaded, request for new ads again
	 */
	private static void cacheInterstitialAd() {

		// If AdMob is not initialized, its reload is skipped and the Facebook reload below still
		// runs; failures only log.
		try {
			// AdMob is reloaded only if it was created and has no loaded ad, so an ad already
			// loaded is not replaced.
			if(mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
				Console.d("get intersitial ads cache");
				// With contextAds set, AdColony is configured on that activity and the request
				// carries AdColony network extras plus a test device id; without it a plain
				// request is built.
				if (SDK.contextAds != null) {
					AdColony.configure(SDK.contextAds, "", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
					adRequest = new AdRequest.Builder().addTestDevice("BA1CA31B4AE6B77FF975CFD92B011D99")
							.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
							.build();

				} else {
					adRequest = new AdRequest.Builder().build();

				}
				mInterstitialAd.loadAd(adRequest);
			}


			// The Facebook ad is reloaded only while it is not loaded and no Facebook error has
			// been recorded.
			if (!InterstitialAd.isAdLoaded() && !SDK.facebookAdsError)
			{
				AdSettings.addTestDevice("5eb23b50550ddcd07da73ec0008edaa6");
				InterstitialAd.loadAd();

			}
		}catch (Exception e){
			Console.e("get intersitial ads fail "+e);
		}
	}
}
