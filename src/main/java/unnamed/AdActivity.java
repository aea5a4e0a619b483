/*
 * A base for the app's screens. setupAds creates one interstitial and keeps one loaded, and
 * showInterstitial shows it only when a full interval has passed since the last show stored in
 * preferences. A show asked for while the ad is still loading sets pendingAd. The load callback or
 * the next onResume turns that into a show, but only while the activity is resumed. It also builds
 * simple dialogs whose buttons report through the DialogResultListener methods, which do nothing
 * by default, and wraps fragment removal and the write-storage permission calls.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base activity: an interstitial ad shown at most once per interval, message dialogs answered
 * through DialogResultListener, removal of worker fragments and the storage permission.
 */
public abstract class AdActivity extends AppCompatActivity implements DialogResultListener {

    /**
     * The preference key that holds the wall-clock time, in ms, of the last interstitial shown.
     */
    private static final String PREFERENCE_LAST_INTERSTITIAL = "unnamed.AdActivity.PREFERENCE_LAST_INTERSTITIAL";

    private InterstitialAd interstitialAd;
    private boolean pendingAd;
    /**
     * Set in onResume and cleared in onPause, so a pending ad never appears over a paused screen.
     */
    private boolean resumed;

    public abstract String getInterstitialAdUnitId();

    /**
     * Minimum time between two interstitials, in ms: one hour unless overridden.
     */
    protected long getInterstitialInterval() {
        return 60 * 60 * 1000;
    }

    /**
     * Creates the interstitial and loads it. A closed ad is loaded again for the next show.
     */
    protected void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getInterstitialAdUnitId());
        // onAdLoaded turns a pending show into a real one if the activity is resumed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showPendingAd();
            }

            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();
    }

    private void loadAd() {
        // The request comes from the AdsApplication subclass, so the application object must be
        // one.
        interstitialAd.loadAd(((AdsApplication) getApplication()).createAdRequest());
    }

    /**
     * Shows the interstitial when the interval has passed since the last one shown (kept in the
     * default preferences, so it holds across launches; a clock set backwards shows nothing). When
     * the ad is not loaded yet, the show waits until it loads while this activity is resumed.
     * userClose is not used here.
     *
     * @return true when the ad was shown now
     */
    public boolean showInterstitial(boolean userClose) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long now = System.currentTimeMillis();
        // With no stored time, the default 0 makes the gap huge, so the first call passes.
        // Example: 3,000,000 ms after the last show, 3,000,000 < 3,600,000, so it returns false.
        if (now - preferences.getLong(PREFERENCE_LAST_INTERSTITIAL, 0L) < getInterstitialInterval()) {
            return false;
        }
        if (!interstitialAd.isLoaded()) {
            // The interval check has already passed, so the show is only put off, not refused.
            pendingAd = true;
            return false;
        }
        pendingAd = false;
        interstitialAd.show();
        // The time is stored only after a real show, so calls that were put off or refused do not
        // restart the interval.
        preferences.edit().putLong(PREFERENCE_LAST_INTERSTITIAL, now).apply();
        return true;
    }

    /**
     * Drops a show that waits for the ad to load.
     */
    public void cancelPendingAd() {
        pendingAd = false;
    }

    private void showPendingAd() {
        if (pendingAd && resumed) {
            // This runs the full check again, so the interval still holds when the put-off show
            // happens.
            showInterstitial(false);
        }
    }

    /**
     * An OK dialog, with Cancel too when withNegativeButton; the buttons call onDialogPositive or
     * onDialogNegative with this id. A null title shows none.
     */
    public void showMessageDialog(final int id, String title, String message, boolean withNegativeButton) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only two buttons can exist, so any other value of which is a Cancel click.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onDialogPositive(id, false, null);
                } else {
                    onDialogNegative(id, false, null);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener);
        if (withNegativeButton) {
            builder.setNegativeButton(android.R.string.cancel, listener);
        }
        builder.show();
    }

    public void showConfirmationDialog(int id, String title, String message) {
        showMessageDialog(id, title, message, true);
    }

    @Override
    public void onDialogPositive(int id, boolean hasInputText, Bundle result) {
    }

    @Override
    public void onDialogNegative(int id, boolean hasInputText, Bundle result) {
    }

    /**
     * Looks the fragment up by tag and removes it when it is there. commitAllowingStateLoss lets
     * this run after onSaveInstanceState without throwing, though the removal may then be lost on
     * restore.
     */
    public void removeWorkerFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    protected boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestWritePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    protected boolean shouldShowWritePermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected boolean isActivityResumed() {
        return resumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before showPendingAd, so a show put off while paused can happen now.
        resumed = true;
        showPendingAd();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }
}
