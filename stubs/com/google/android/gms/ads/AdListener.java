// Stand-in for the ad SDK: no ads are fetched and nothing leaves the machine.
package com.google.android.gms.ads;

/**
 * Events of an ad; override the ones needed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
