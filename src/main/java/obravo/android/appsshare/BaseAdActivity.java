/*
 * A base activity for screens with ads that also schedules update checks. On create it reads the
 * time of the last update check from the default shared preferences. It starts
 * CheckForUpdatesService with the configured update URL once the check interval has passed. If no
 * time was ever stored, it first records one and then checks at once. It also supplies the
 * interstitial unit ID and a six-hour interstitial interval, logs each interstitial the superclass
 * reports as shown, and clears AppUtils.running on destroy.
 */
package obravo.android.appsshare;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import obravo.android.appsshare.services.CheckForUpdatesService;

import unnamed.AdActivity;
import unnamed.AnalyticsLogger;
import unnamed.AppUtils;
import unnamed.UpdateCheckUtils;

public class BaseAdActivity extends AdActivity {

  private void startUpdateCheck(SharedPreferences preferences) {

    CheckForUpdatesService.start(this, getString(R.string.update_url));
  }

  private void checkForUpdatesIfDue() {

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    if (sharedPreferences.contains("PREFERENCES_LAST_UPDATE_CHECK")) {

      long timeMillis = sharedPreferences.getLong("PREFERENCES_LAST_UPDATE_CHECK", 0L);
      long interval = UpdateCheckUtils.getCheckInterval();

      // The test is strict. For example, with a 24-hour interval, a check stored 25 hours ago
      // starts the service, but one stored exactly 24 hours ago does not.
      if (System.currentTimeMillis() - timeMillis > interval) {

        startUpdateCheck(sharedPreferences);
      }
    } else {

      UpdateCheckUtils.initLastCheck(this);
      startUpdateCheck(sharedPreferences);
    }
  }

  @Override
  public String getInterstitialAdUnitId() {
    return getString(R.string.interstitial_ad_share);
  }

  @Override
  public boolean showInterstitial(boolean userClose) {

    boolean status = super.showInterstitial(userClose);
    if (status) {

      AnalyticsLogger.logInterstitialShare(this);
    }
    return status;
  }

  @Override
  protected long getInterstitialInterval() {
    // 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
    return 6 * 60 * 60 * 1000;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    checkForUpdatesIfDue();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppUtils.running = false;
  }
}
