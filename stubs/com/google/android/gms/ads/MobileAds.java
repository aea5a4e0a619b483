// Stand-in for the ad SDK: no ads are fetched and nothing leaves the machine.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Starting the ad SDK: only logged.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // Only logs; no SDK services are started.
        Log.i("MobileAds", "initialize " + applicationCode);
    }
}
