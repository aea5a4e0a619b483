// Stand-in for the ad SDK: no ads are fetched and nothing leaves the machine.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad without UI: loaded as soon as loadAd is called (onAdLoaded is posted to the
 * main looper); show() only logs and counts the show in showCount.
 */
public class InterstitialAd {

    public static int showCount;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always succeeds at once, unlike the SDK, which loads over the network and can fail.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        showCount++;
        Log.i("InterstitialAd", "show " + adUnitId + " (" + showCount + ")");
    }
}
