// Stand-in for the analytics service: events are written to the log and nothing leaves the machine.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes each event and its params to android.util.Log with tag "Analytics".
 */
public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // A new instance on every call, unlike Firebase's shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }
}
