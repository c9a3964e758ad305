/*
 * Shows a block of text, with an optional heading and a banner ad, in a screen started by a static
 * show call. The launching Intent carries no extras, so showPrivate and the deprecated show first
 * copy every argument into static fields, and onCreate and setupAds read them back. A second show
 * before the screen opens therefore overwrites the first call's values. The first onResume adds or
 * removes the ad area, later resumes and pauses forward to the AdView, and onDestroy destroys it.
 */
package com.dorvotia.android.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorvotia.android.ads.lib.R;
import com.dorvotia.android.util.lib.OnAnyThread;

public final class TextDisplayWithAdsActivity extends Activity {
	public static final float MIN_CHAR_SIZE = 10;

	/**
	 * Static so the values written by show are still there when the new instance runs onCreate and
	 * setupAds. Volatile makes a write from one thread visible to the thread that later reads it.
	 */
	private volatile static Activity parentActivity = null;
	private volatile static String text = "";
	private volatile static String activityTitle = "activityTitle";
	private volatile static String textTitle = "";
	/**
	 * Linkify mask; a value of zero or less makes onCreate skip linking.
	 */
	private volatile static int linkifyInt = Linkify.ALL;
	private volatile static boolean areAdsToBeShownFromCaller = true;
	private volatile static String bannerID = "";
	/**
	 * When true, setupAds loads AdsUtil's test request instead of a plain request.
	 */
	private volatile static boolean inDevMode = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);

		// Any failure is logged and swallowed, so the screen still opens, possibly without its
		// title or text.
		try {

			if ((activityTitle != null) && (activityTitle.length() > 0)) {
				setTitle(activityTitle);
			}

			setContentView(R.layout.text_display_with_ads_layout);

			if ((textTitle != null) && (textTitle.length() > 0)) {
				TextView tt = (TextView) findViewById(R.id.text_with_ads_top_textview);
				tt.setText(textTitle);
				tt.setPadding(0, 12, 0, 0);
			}

			TextView tv = (TextView) findViewById(R.id.text_with_ads_textview);

			tv.setText(text);
			if (linkifyInt > 0) {
				Linkify.addLinks(tv, linkifyInt);
			}

		} catch (Throwable ex) {
			android.util.Log.e("TextDisplayWithAdsActivity.onCreate", "" + ex);
		}
	}

	/**
	 * Null until setupAds builds a banner. It stays null when ads are suppressed, so every
	 * onResume calls setupAds again.
	 */
	private AdView  adView1;

    private void setupAds() {
        
        // Ads are dropped if any check fails: AdsUtil rejects the stored caller, the caller turned
        // ads off, or the banner ID is null or empty. Example: a bannerID of "" takes this branch
        // even when AdsUtil allows ads.
        if (!AdsUtil.areAdsToBeShown(parentActivity) || !areAdsToBeShownFromCaller || (bannerID == null) || bannerID.isEmpty()) {
        
            LinearLayout root = (LinearLayout) findViewById(R.id.text_with_ads_layout);
            LinearLayout layout = (LinearLayout) findViewById(R.id.text_with_ads_layout_at_bottom);
            root.removeViewInLayout(layout);
        
        } else {
        	
            // The banner is built in code and given the caller's unit ID and the standard banner
            // size before it is appended and loaded.
            adView1 = new AdView(this);
            adView1.setAdUnitId(bannerID);
            adView1.setAdSize(AdSize.BANNER);

            LinearLayout layout = (LinearLayout) findViewById(R.id.text_with_ads_layout_at_bottom);
            layout.addView(adView1);

        	TextView tvad = (TextView) findViewById(R.id.text_with_ads_tv_ad);
        	tvad.setText(getString(R.string.this_is_text_with_ads_tv_in_text_with_ads_layout));
        	
            if (inDevMode) {
                adView1.loadAd(AdsUtil.getAdRequestForTests());
            } else {
	            AdRequest adRequest1 = new AdRequest.Builder().build();
	            adView1.loadAd(adRequest1);
            }
            
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The first resume builds the ads; later resumes only restart the existing banner.
    	try {
    		if (adView1 != null) {
    		    adView1.resume();
    		} else {
    			setupAds();
    		}
    	} catch (Throwable ignore) {}
    }

    @Override
    public void onPause() {
    	try {
    		if (adView1 != null) {
    		    adView1.pause();
    		}
    	} catch (Throwable ignore) {}
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
      	try {
    		if (adView1 != null) {
    		    adView1.destroy();
    		}
    	} catch (Throwable ignore) {}
      	// A closed screen lets go of its caller; a rotated one still needs it in setupAds.
      	if (isFinishing()) {
      		parentActivity = null;
      	}
        super.onDestroy();
    }
    
	
	/**
	 * Opens the screen with every link kind detected (Linkify.ALL). Returns null on success, or
	 * the caught Throwable, which is also logged, so callers check the result instead of catching.
	 */
	public static Throwable show(Activity parent, String text, String activityTitle, String textTitle, String bannerID, boolean areAdsToBeShownFromCaller, boolean inDevMode) {
		return showPrivate(parent, text, activityTitle, textTitle, bannerID, areAdsToBeShownFromCaller, inDevMode, Linkify.ALL);
	}
    
	private static Throwable showPrivate(Activity parent, String text, String activityTitle, String textTitle, String bannerID, boolean areAdsToBeShownFromCaller, boolean inDevMode, int linkify) {
		Throwable ex = null;
		try {
    		// The statics are written before startActivity, so the new instance finds them in
    		// onCreate.
    		parentActivity = parent;
    		TextDisplayWithAdsActivity.text = text;
    		TextDisplayWithAdsActivity.activityTitle  = activityTitle;
    		TextDisplayWithAdsActivity.textTitle  = textTitle;
    		TextDisplayWithAdsActivity.bannerID  = bannerID;
    		TextDisplayWithAdsActivity.areAdsToBeShownFromCaller = areAdsToBeShownFromCaller;
    		TextDisplayWithAdsActivity.inDevMode = inDevMode;
            TextDisplayWithAdsActivity.linkifyInt = linkify;
    		
		    ComponentName componentName = new ComponentName(parent, TextDisplayWithAdsActivity.class);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            parent.startActivity(intent);
		} catch (Throwable exA) {
			ex = exA;
			android.util.Log.e("TextDisplayWithAdsActivity.showPrivate", "" + ex);
		}
		return ex;
	}
    
	/*
	 * Deprecated: use the version without char size, text color and background color;
	 * those arguments are ignored here.
	 */
	public static Throwable show(Activity parent, String text, float unusedCharSize, String activityTitle, String textTitle, String bannerID, boolean areAdsToBeShownFromCaller, boolean inDevMode, int linkify, int unusedTextColor, int unusedBackgroundColor) {
		// Repeats showPrivate's steps but keeps the caller's linkify mask and logs failures under
		// its own tag.
		Throwable ex = null;
		try {
    		parentActivity = parent;
    		TextDisplayWithAdsActivity.text = text;
    		TextDisplayWithAdsActivity.activityTitle  = activityTitle;
    		TextDisplayWithAdsActivity.textTitle = textTitle;
    		TextDisplayWithAdsActivity.bannerID = bannerID;
    		TextDisplayWithAdsActivity.areAdsToBeShownFromCaller = areAdsToBeShownFromCaller;
    		TextDisplayWithAdsActivity.inDevMode = inDevMode;
            TextDisplayWithAdsActivity.linkifyInt = linkify;
   
		    ComponentName componentName = new ComponentName(parent, TextDisplayWithAdsActivity.class);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            parent.startActivity(intent);
		} catch (Throwable exA) {
			ex = exA;
			android.util.Log.e("TextDisplayWithAdsActivity.show deprecated", "" + ex);
		}
		return ex;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass always sees the key first. Back then finishes the screen and reports the
        // key as handled, while any other key returns false.
        super.onKeyDown(keyCode, event);
        boolean handled = false;
        switch ( keyCode ) {
           case KeyEvent.KEYCODE_BACK:
              finish();
               handled = true;
              break;
           default:              
        }
        return handled;
     }

     /** Something changed in configuration, re-adjust to it */
     @Override public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         OnAnyThread.IT.setConfigurationDependents(newConfig, this);
      }

}
