/*
 * Robolectric tests of interstitial pacing, update-check scheduling, CheckForUpdatesService
 * against a local HTTP server, and AdActivity's dialogs, worker cleanup and permission request.
 * Apart from check, the tests reuse AppActionsMenuTest's launch, offer, store and logged helpers,
 * so dialogs and log counts add up across launches within a test.
 */
package obravo.android.appsshare;

import static obravo.android.appsshare.AppActionsMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import obravo.android.appsshare.services.CheckForUpdatesService;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
  /**
   * The same key that UpdateCheckUtils.initLastCheck writes.
   */
  static final String LAST = "PREFERENCES_LAST_UPDATE_CHECK";
  Application app;
  SharedPreferences p;
  /**
   * The JSON the local server returns; each check call sets it first.
   */
  String body;

  @Before
  public void setUp() throws Exception {
    MainActivity.iconCache = null;
    app = RuntimeEnvironment.getApplication();
    p = PreferenceManager.getDefaultSharedPreferences(app);
    TestDevice.install("org.example.notes", "Notes", "2.1", 300, false);
  }

  int share(MainActivity a) {
    a.findViewById(R.id.fab_share_selected).performClick();
    // Counts interstitial log lines since the test began, so the value is a running total, not a
    // count for this click.
    return ShadowLog.getLogsForTag("Analytics").stream().mapToInt(l -> l.msg.contains("Intersticial") ? 1 : 0).sum();
  }

  /**
   * Clears notifications and preferences so each check starts clean, runs the service's handler
   * directly on the test thread, and asserts that the check time was written.
   */
  String check(String url, String json) throws Exception {
    body = json;
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    nm.cancelAll();
    p.edit().clear().commit();
    Intent i = CheckForUpdatesService.createIntent(app, url);
    CheckForUpdatesService s = Robolectric.buildService(CheckForUpdatesService.class, i).create().get();
    // setAccessible allows the call to reach onHandleIntent whatever its visibility.
    Method m = CheckForUpdatesService.class.getDeclaredMethod("onHandleIntent", Intent.class);
    m.setAccessible(true);
    m.invoke(s, i);
    assertTrue(System.currentTimeMillis() - p.getLong(LAST, 0) < 60_000);
    Notification n = shadowOf(nm).getNotification(0);
    // Returns the data of notification 0's content intent, or null when nothing was posted.
    return n == null ? null : shadowOf(n.contentIntent).getSavedIntent().getDataString();
  }

  @Test // a share logs its analytics events; the interstitial shows at most once per 6 h, across launches
  public void shareLogsEventsAndInterstitialEverySixHours() throws Exception {
    TestDevice.mountStorage();
    MainActivity a = launch();
    // Selects the first row so the share button acts on something.
    a.appsList.getChildAt(0).performClick();
    // The first share shows the interstitial, bringing the total to 1.
    assertEquals(1, share(a));
    assertTrue(logged("Menu do Topo"));
    // A second share moments later is inside the 6-hour gap, so the total stays 1.
    assertEquals(1, share(a));
    String key = "unnamed.AdActivity.PREFERENCE_LAST_INTERSTITIAL";
    // Moving the stamp 5 hours back is still under 6 hours.
    p.edit().putLong(key, p.getLong(key, 0) - 5 * 3_600_000L).commit();
    a = launch();
    a.appsList.getChildAt(0).performClick();
    // Still 1 after a relaunch, which shows the stamp persists across launches.
    assertEquals(1, share(a));
    // One more hour makes 6 in total, so the next share shows it and the total becomes 2.
    p.edit().putLong(key, p.getLong(key, 0) - 3_600_000L).commit();
    assertEquals(2, share(a));
  }

  @Test // the update check starts on the first start with update_url, later only once a day has passed
  public void updateCheckStartsWhenDue() throws Exception {
    launch();
    // The first launch starts the service with update_url as its extra.
    Intent s = shadowOf(app).getNextStartedService();
    assertEquals(CheckForUpdatesService.class.getName(), s.getComponent().getClassName());
    assertEquals(app.getString(R.string.update_url), s.getStringExtra("SERVER_URL"));
    launch();
    // The time of the first check is recent, so a second launch starts nothing.
    assertNull(shadowOf(app).getNextStartedService());
    // 25 hours is past the one-day interval, so the next launch starts the service again.
    p.edit().putLong(LAST, p.getLong(LAST, 0) - 25 * 3_600_000L).commit();
    launch();
    assertNotNull(shadowOf(app).getNextStartedService());
  }

  @Test // the service notifies only for a higher version_code and always records the check time
  public void serviceNotifiesForHigherVersionOnly() throws Exception {
    // Binds to loopback on port 0, so the system picks a free port.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      byte[] b = body.getBytes("UTF-8");
      // The length is sent before the body, so the response is not chunked.
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.json";
    try {
      // version_code 2 gives a notification whose intent opens external_url.
      assertEquals("http://127.0.0.1/new", check(url, "{\"version_code\":2,\"external_url\":\"http://127.0.0.1/new\"}"));
      // Without external_url, package_name gives a store link for that package.
      assertEquals("market://details?id=org.x", check(url, "{\"version_code\":2,\"package_name\":\"org.x\"}"));
      // version_code 1 gives no notification.
      assertNull(check(url, "{\"version_code\":1,\"external_url\":\"http://127.0.0.1/new\"}"));
    } finally {
      server.stop(0);
    }
    // Opening and then closing a socket leaves a port with no listener, so the connection fails.
    // check still requires the time to be recorded.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    assertNull(check("http://127.0.0.1:" + closed.getLocalPort() + "/", null));
  }

  @Test // AdActivity: dialog buttons reach the screen with their id; finished workers removed; storage permission asked
  public void dialogsWorkersAndPermission() throws Exception {
    MainActivity a = launch();
    // Finished loader workers have been removed from the fragment manager.
    assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
    a.showMessageDialog(5, null, "m", false);
    // A message dialog has no Cancel button.
    assertEquals(View.GONE, offer(1).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    assertEquals("br.com.tattobr.duplicatedfilesfinder", store(a, offer(1)));
    a.showConfirmationDialog(1, "t", "m");
    // offer(2) counts the message dialog as well.
    press(offer(2), DialogInterface.BUTTON_NEGATIVE);
    // Cancel on id 1 reached the screen, which then showed a progress dialog.
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    a.appsList.getChildAt(0).performClick();
    a.findViewById(R.id.image_view_backup_selected).performClick();
    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    // Backing up asks for storage permission with request code 1.
    assertEquals(1, r.requestCode);
    assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, r.requestedPermissions[0]);
  }
}
