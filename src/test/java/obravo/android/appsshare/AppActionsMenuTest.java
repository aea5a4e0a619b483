/*
 * Robolectric tests of the main screen's long-press menu, the offer dialogs shown at launch, and
 * several drawer items. setUp clears the static caches and installs two user apps on mounted
 * storage. The static helpers launch MainActivity and wait for rows, fire a context item on a row
 * found by its label, count the AlertDialogs shown, press buttons, and read started intents and
 * analytics logs. AppServicesTest imports these helpers statically.
 */
package obravo.android.appsshare;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import obravo.android.appsshare.data.AppData;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppActionsMenuTest {
  /**
   * FINDER is the preference key whose stamp decides when the duplicate-finder reminder shows.
   */
  static final String CAM = "org.example.camera", FINDER = "SAVED_DUPLICATED_FILES_FINDER_TIME";
  /**
   * Camera's installed APK, compared with both the shared stream and the backup copy.
   */
  File apk;

  @Before
  public void setUp() throws Exception {
    // These statics outlive a single test in the same JVM, so without this reset a launch would
    // show the previous test's apps.
    MainActivity.appDataList = null;
    MainActivity.iconCache = null;
    SavedAppsActivity.cachedApps = null;
    // Mounting storage lets the backup find a share folder.
    TestDevice.mountStorage();
    TestDevice.install("org.example.notes", "Notes", "2.1", 300, false);
    apk = TestDevice.install(CAM, "Camera", "1.4", 500, false);
  }

  static MainActivity launch() throws Exception {
    // Cleared again so that a second launch in the same test reloads the list instead of reusing
    // it.
    MainActivity.appDataList = null;
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The list loads in the background, so this waits until the adapter has laid out rows.
    TestDevice.idleUntil(() -> a.appsList.getChildCount() > 0);
    return a;
  }

  static Intent pick(MainActivity a, String label, int item) {
    // The loop has no bound: a label that is not on screen ends with getChildAt returning null and
    // a NullPointerException.
    for (int i = 0; ; i++) {
      View row = a.appsList.getChildAt(i);
      if (((AppData) row.getTag()).getLabel().equals(label)) {
        // The menu is filled by the row's own createContextMenu, so its items match a real long
        // press.
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        row.createContextMenu(menu);
        a.onContextItemSelected(menu.findItem(item));
        // Null when the item started no activity.
        return shadowOf(a).getNextStartedActivity();
      }
    }
  }

  static void check(Intent i, String action, String data) {
    assertEquals(action, i.getAction());
    assertEquals(data, i.getDataString());
  }

  /**
   * getShownDialogs keeps every dialog shown in the test, across launches, so count is the running
   * total. For example, offer(2) after the reminder joins the first offer.
   */
  static AlertDialog offer(int count) {
    AlertDialog last = null;
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d instanceof AlertDialog) {
        last = (AlertDialog) d;
        count--;
      }
    }
    assertEquals(0, count);
    return last;
  }

  static void press(AlertDialog d, int which) {
    d.getButton(which).performClick();
    // Runs the work posted by the click before the test inspects its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String store(MainActivity a, AlertDialog d) {
    press(d, BUTTON_POSITIVE);
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    // Returns the id query parameter of the store link, which is the package whose page opened.
    return i.getData().getQueryParameter("id");
  }

  static boolean logged(String s) {
    // Matches a substring of any message logged under the "Analytics" tag during the test.
    return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains(s));
  }

  static Intent drawer(MainActivity a, int id) {
    ((NavigationView) a.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(id, 0);
    return shadowOf(a).getNextStartedActivity();
  }

  @Test // long-press menu: each item acts on the long-pressed app alone; missing handlers toast
  public void contextMenuActsOnLongPressedApp() throws Exception {
    ComponentName main = new ComponentName(CAM, CAM + ".Main");
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    // A launcher filter on Camera's main activity lets the launch item resolve it.
    pm.addActivityIfNotPresent(main);
    IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
    f.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, f);
    MainActivity a = launch();
    assertEquals(main, pick(a, "Camera", R.id.context_menu_launch_app).getComponent());
    check(pick(a, "Camera", R.id.context_menu_settings), Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + CAM);
    check(pick(a, "Camera", R.id.context_menu_google_play), Intent.ACTION_VIEW, "market://details?id=" + CAM);
    check(pick(a, "Camera", R.id.context_menu_uninstall), Intent.ACTION_DELETE, "package:" + CAM);
    // The share item starts a chooser; its inner intent must carry exactly Camera's APK.
    Intent share = pick(a, "Camera", R.id.context_menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Collections.singletonList(Uri.fromFile(apk)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    pick(a, "Camera", R.id.context_menu_backup);
    File dir = new File(Environment.getExternalStorageDirectory(), "ShareApps");
    // The backup runs in a worker, and its result dialog shows that the copy has finished.
    TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    // The copy is named package, "_v", version and ".apk", and is byte-for-byte equal to the
    // source.
    assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(dir, CAM + "_v1.4.apk").toPath()));
    // Only the long-pressed app is backed up.
    assertFalse(new File(dir, "org.example.notes_v2.1.apk").exists());
    // From here on, starting an activity that nothing resolves fails, so Notes, which has no
    // launcher activity, takes the error path.
    shadowOf(a.getApplication()).checkActivities(true);
    int[] items = {R.id.context_menu_launch_app, R.id.context_menu_settings, R.id.context_menu_google_play, R.id.context_menu_uninstall};
    for (int i = 0; i < items.length; i++) {
      assertNull(pick(a, "Notes", items[i]));
      // Each failing item starts nothing and adds exactly one toast, so the count climbs from 1 to
      // 4.
      assertEquals(i + 1, ShadowToast.shownToastCount());
    }
    assertEquals(a.getString(R.string.error_no_component_to_uninstall, "Notes"), ShadowToast.getTextOfLatestToast());
  }

  @Test // WhatsApp without the cleaner: the offer shows once across two launches, OK opens the cleaner's page
  public void whatsAppCleanerOfferShowsOnce() throws Exception {
    TestDevice.install("com.whatsapp", "WhatsApp", "2", 100, false);
    MainActivity a = launch();
    // The messaging app is installed but the cleaner is not, so the first launch offers the
    // cleaner's store page.
    assertEquals("br.com.tattobr.android.wcleaner", store(a, offer(1)));
    launch();
    // The running total stays at 1, so the second launch shows no new offer.
    offer(1);
  }

  @Test // offer Cancel is logged; the duplicate-finder reminder first only stamps, then shows after a week
  public void offerCancelAndWeeklyReminder() throws Exception {
    TestDevice.install("com.whatsapp", "WhatsApp", "2", 100, false);
    launch();
    press(offer(1), BUTTON_NEGATIVE);
    // Cancel leaves an analytics event behind.
    assertTrue(logged("Baixar WhatsApp Cleaner Cancelado"));
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    launch();
    // Still one dialog in total: on this launch the reminder only records its stamp.
    offer(1);
    long stamp = p.getLong(FINDER, 0);
    // The stamp is fresh, under a minute old.
    assertTrue(System.currentTimeMillis() - stamp < 60_000);
    // Moving the stamp 6 days back is still under a week, so offer(1) shows no reminder.
    p.edit().putLong(FINDER, stamp - 6 * 86_400_000L).commit();
    launch();
    offer(1);
    // Moving it 8 days back passes the week, so a second dialog appears and its OK opens the
    // finder's store page.
    p.edit().putLong(FINDER, stamp - 8 * 86_400_000L).commit();
    MainActivity a = launch();
    assertEquals("br.com.tattobr.duplicatedfilesfinder", store(a, offer(2)));
  }

  @Test // drawer: "my saved apps" opens SavedAppsActivity
  public void drawerOpensSavedApps() throws Exception {
    Intent i = drawer(launch(), R.id.action_settings_menu_saved_apps);
    assertEquals(SavedAppsActivity.class.getName(), i.getComponent().getClassName());
  }

  @Test // drawer: translate screen's button mails the contact address; no mail app gives a toast
  public void translateMailsContact() throws Exception {
    Intent open = drawer(launch(), R.id.action_settings_menu_translate);
    TranslateThisAppActivity t = Robolectric.buildActivity(TranslateThisAppActivity.class, open).setup().get();
    t.findViewById(R.id.button_translate).performClick();
    // Sends a mailto intent addressed to the activity's contact address.
    check(shadowOf(t).getNextStartedActivity(), Intent.ACTION_SENDTO, "mailto:" + t.getContactEmail());
    // With no mail handler resolving, a second click shows the error toast instead.
    shadowOf(t.getApplication()).checkActivities(true);
    t.findViewById(R.id.button_translate).performClick();
    assertEquals(t.getString(R.string.error_no_email_app), ShadowToast.getTextOfLatestToast());
  }

  @Test // drawer: rate opens this app's store page; without a store it logs the error and shows a snackbar
  public void rateOpensStorePage() throws Exception {
    MainActivity a = launch();
    // The first rate opens this package's store page.
    check(drawer(a, R.id.action_settings_menu_rate), Intent.ACTION_VIEW, "market://details?id=" + a.getPackageName());
    shadowOf(a.getApplication()).checkActivities(true);
    // With resolution failing, rate starts nothing.
    assertNull(drawer(a, R.id.action_settings_menu_rate));
    TestDevice.idleUntil(() -> true);
    assertTrue(logged("Avaliar App"));
    // The snackbar's text view is found in the decor view through the design library's id.
    TextView bar = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
    assertEquals(a.getString(R.string.error_no_google_play_component), bar.getText().toString());
  }
}
