/*
 * Checks a server for a newer release of the running app and, when one is found, posts a
 * notification that opens an update page. start or createIntent builds an intent carrying the
 * server address as the SERVER_URL extra. onHandleIntent then runs on the service's worker thread:
 * it downloads the JSON with fetchContent, compares its version_code with the installed one and
 * calls showUpdateNotification. Every handled intent ends by storing the current time under
 * PREFERENCES_LAST_UPDATE_CHECK, whether or not the check succeeded.
 */
package obravo.android.appsshare.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import obravo.android.appsshare.MainActivity;
import obravo.android.appsshare.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StreamUtils;

public class CheckForUpdatesService extends IntentService {

    private static final String TAG = CheckForUpdatesService.class.getSimpleName();

    /**
     * The class's simple name is passed on as the name of the worker thread.
     */
    public CheckForUpdatesService() {
        super(TAG);
    }

    public static void start(Context context, String serverUrl) {
        context.startService(createIntent(context, serverUrl));
    }

    /**
     * Tapping the notification fires an ACTION_VIEW intent for url. The task stack holds the
     * parent activities declared for MainActivity, followed by that view intent. Notification id 0
     * means a later update notification replaces an earlier one instead of adding a second.
     */
    private void showUpdateNotification(String url) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_share_apps_notification).setContentTitle(getString(R.string.update_available_title)).setContentText(getString(R.string.update_available_text));
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }

    public static Intent createIntent(Context context, String serverUrl) {
        // This is an explicit intent for this service, and the URL travels as the SERVER_URL extra
        // that onHandleIntent reads back.
        Intent intent = new Intent(context.getApplicationContext(), CheckForUpdatesService.class);
        intent.putExtra("SERVER_URL", serverUrl);
        return intent;
    }

    /**
     * Returns the whole response body as a string. It returns null when url is null or when any
     * IOException occurs while connecting or reading. Timeouts are 3 s to connect and 5 s per
     * read, so a stalled server cannot hold the worker thread for long.
     */
    private String fetchContent(String url) {
        String content = null;
        if (url != null) {
            InputStream inputStream = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(5000);
                inputStream = connection.getInputStream();
                content = StreamUtils.readStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    StreamUtils.closeQuietly(inputStream);
                }
            }
        }
        return content;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String releaseNotesUrl;
        // A null body means the check could not run, and only the timestamp at the end is then
        // written.
        String releaseNotes = fetchContent(intent.getStringExtra("SERVER_URL"));
        if (releaseNotes != null) {
            try {
                JSONObject releaseNotesJson = new JSONObject(releaseNotes);
                PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                int localVersionCode = appInfo.versionCode;
                // Starting from the local code means a missing or null version_code can never
                // trigger a notification. For example, installed 12 and server 13 notifies, while
                // server 12 or no value does nothing.
                int versionCode = localVersionCode;
                if (releaseNotesJson.has("version_code") && !releaseNotesJson.isNull("version_code")) {
                    versionCode = releaseNotesJson.getInt("version_code");
                }
                String packageName = null;
                if (releaseNotesJson.has("package_name") && !releaseNotesJson.isNull("package_name")) {
                    packageName = releaseNotesJson.getString("package_name");
                }
                // When package_name is empty or absent, the store link falls back to this app's
                // own package.
                if (packageName == null || packageName.isEmpty()) {
                    packageName = getPackageName();
                }
                if (versionCode > localVersionCode) {
                    if (releaseNotesJson.has("external_url") && !releaseNotesJson.isNull("external_url")) {
                        releaseNotesUrl = releaseNotesJson.getString("external_url");
                    } else {
                        releaseNotesUrl = "market://details?id=" + packageName;
                    }
                    showUpdateNotification(releaseNotesUrl);
                }
            } catch (JSONException e) {
                // Malformed JSON or a non-numeric version_code ends the check here without a
                // notification.
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Written after every attempt, including failed downloads and bad JSON, so the stored time
        // marks the last try rather than the last success.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("PREFERENCES_LAST_UPDATE_CHECK", System.currentTimeMillis()).apply();
    }
}
