/*
 * Shares the update-check timing and the preference key that records when the last check ran.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Timing of the update checks that BaseAdActivity starts.
 */
public class UpdateCheckUtils {

    /**
     * One day (86,400,000 ms) between update checks.
     */
    public static long getCheckInterval() {
        // The L suffix makes the product a long; 86,400,000 also fits in an int.
        return 24L * 60 * 60 * 1000;
    }

    /**
     * Records now as the time of the last check, in the default preferences.
     */
    public static void initLastCheck(Context context) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PREFERENCES_LAST_UPDATE_CHECK", System.currentTimeMillis()).apply();
    }
}
