/*
 * Starts analytics and the ads SDK in onCreate, before any activity exists, and keeps the
 * analytics instance in a static field. Subclasses supply the application code and build each ad
 * request.
 */
package unnamed;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Application that starts the analytics service and the ad SDK when the process starts. The
 * subclass supplies the ad requests and the application code.
 */
public abstract class AdsApplication extends Application {

    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, getApplicationCode());
    }

    public abstract AdRequest createAdRequest();

    public abstract String getApplicationCode();
}
