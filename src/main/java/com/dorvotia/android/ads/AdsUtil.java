/*
 * Builds ad requests marked for the listed test devices and decides whether ads may be shown.
 * areAdsToBeShown needs three things: OnAnyThread.isConnected must return true, Build.PRODUCT must
 * not contain the given marker, and Google Play services must report SUCCESS.
 */
package com.dorvotia.android.ads;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dorvotia.android.util.lib.OnAnyThread;

public class AdsUtil {

	public static final String MY_NEXUS_5_HASH = "B450CE544437F68611A50E04CCD92283";
	public static final String MY_NEXUS_7_HASH = "962CF6703B6C69718B74063AF6594A2F";
	public static final String MY_NEXUS_9_HASH = "E248943BF60EE09CFC08D06ADF8D3A29";

	public static final boolean OPTION_IS_ENABLED_TO_INFORM_USER_ABOUT_PLAY_SERVICE = false;

	public static final String[] TEST_DEVICES = {MY_NEXUS_5_HASH, MY_NEXUS_7_HASH, MY_NEXUS_9_HASH};

	
    /**
     * Adds every hash in TEST_DEVICES to the given builder. It returns that same builder so calls
     * can chain.
     */
    public static AdRequest.Builder addTestDevices(AdRequest.Builder builder) {
    	for (String h : TEST_DEVICES) {
    		builder.addTestDevice( h );
    	}
    	return builder;
    }

    public static AdRequest getAdRequestForTests() {
    	// The emulator ID is added first, then the three listed hashes, all on one builder before
    	// build().
    	return addTestDevices(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)).build();
    }

    public static boolean areAdsToBeShown(Activity parent) {
        if (OnAnyThread.isConnected(parent)) {
        	if (!Build.PRODUCT.contains("clockwork_sdk_google")) {
        		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(parent);
        		return (errorCode == ConnectionResult.SUCCESS);
        	}
        }
        return false;
    }

}
