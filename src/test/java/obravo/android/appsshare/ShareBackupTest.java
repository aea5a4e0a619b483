/*
 * Robolectric tests drive the main list's share and backup actions end to end. setUp installs two
 * packages through TestDevice, fills their APK files with content unique to each package, launches
 * the activity and waits for its rows. Helpers tick rows, set the sharing method in the options
 * dialog opened from the drawer, and unwrap the chooser intent the activity starts. The work runs
 * as AsyncTasks, so tests either poll TestDevice.idleUntil or use holdWorkers to keep tasks
 * pending while they cancel or recreate. Results are checked by URIs, share text and byte-for-byte
 * file comparison.
 */
package obravo.android.appsshare;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

import obravo.android.appsshare.data.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShareBackupTest {
  static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  static final String KEY = "obravo.android.appsshare.PREFERENCE_SHARING_";
  final List<Runnable> held = new ArrayList<>();
  ActivityController<MainActivity> ctl;
  MainActivity a;
  File notes, camera, share, notesCopy, cameraCopy;

  @Before
  public void setUp() throws Exception {
    // Resetting both static caches rebuilds the list from the packages installed below, not from
    // an earlier test.
    MainActivity.appDataList = null;
    MainActivity.iconCache = null;
    TestDevice.mountStorage();
    notes = apk("org.example.notes", "Notes", "2.1");
    camera = apk("org.example.camera", "Camera", "1.4");
    share = new File(Environment.getExternalStorageDirectory(), "ShareApps");
    // Expected copies are named package, "_v", version; they appear only after a multi-app share
    // or a backup.
    notesCopy = new File(share, "org.example.notes_v2.1.apk");
    cameraCopy = new File(share, "org.example.camera_v1.4.apk");
    ctl = Robolectric.buildActivity(MainActivity.class).setup();
    a = ctl.get();
    // Three rows: the two packages installed here and one more. In these tests row 0 is Camera and
    // row 1 is Notes.
    TestDevice.idleUntil(() -> a.appsList.getChildCount() == 3);
  }

  void holdWorkers() {
    // Queued tasks run only when a test calls them from held, so the progress dialog stays up and
    // the worker stays pending.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
  }

  static File apk(String pkg, String label, String version) throws Exception {
    File f = TestDevice.install(pkg, label, version, 0, false);
    // Repeating the package name makes each file unique, so a copy taken from the wrong app fails
    // the byte comparison.
    Files.write(f.toPath(), pkg.repeat(5000).getBytes());
    return f;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  void click(int id) {
    a.findViewById(id).performClick();
    idle();
  }

  void two() {
    row(0);
    row(1);
  }

  void row(int i) {
    a.appsList.getChildAt(i).performClick();
  }

  View snackbar(int id) {
    return a.getWindow().getDecorView().findViewById(id);
  }

  String snack() {
    View v = snackbar(android.support.design.R.id.snackbar_text);
    return v == null ? null : ((TextView) v).getText().toString();
  }

  void choose(int radio, boolean zip, int button) {
    ((NavigationView) a.findViewById(R.id.left_drawer)).getMenu()
        .performIdentifierAction(R.id.action_settings_menu_share_options, 0);
    idle();
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    d.findViewById(radio).performClick();
    ((CheckBox) d.findViewById(R.id.check_box_sharing_change_extension)).setChecked(zip);
    d.getButton(button).performClick();
    idle();
  }

  Intent shared() throws Exception {
    // The chooser starts after background work, so this polls for it, checks that the outer intent
    // is a chooser and returns the intent inside it.
    TestDevice.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent c = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, c.getAction());
    return c.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  static void same(File expected, File actual) throws Exception {
    assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
  }

  @Test // share APK files (default method): one app directly, two through versioned copies; nothing selected gives the snackbar
  public void shareApks() throws Exception {
    click(R.id.fab_share_selected);
    assertEquals(a.getString(R.string.saved_apps_delete_apps_not_selected), snack());
    row(1);
    click(R.id.fab_share_selected);
    Intent s = shared();
    // A single app is shared from its installed file, with no copy made.
    assertEquals(Arrays.asList(Uri.fromFile(notes)), s.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    row(0);
    click(R.id.fab_share_selected);
    s = shared();
    // Two apps are first copied under versioned names. The stream lists Camera before Notes,
    // following row order rather than tick order.
    assertEquals(Intent.ACTION_SEND_MULTIPLE, s.getAction());
    assertEquals(Arrays.asList(Uri.fromFile(cameraCopy), Uri.fromFile(notesCopy)),
        s.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    same(notes, notesCopy);
    same(camera, cameraCopy);
    // Each app appears as its label and package-named APK, and every entry is followed by a blank
    // line.
    assertEquals(a.getString(R.string.share_text) + "\n\nCamera (org.example.camera.apk)\n\nNotes (org.example.notes.apk)\n\n",
        s.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test // share APK and link with the extension change: one zip per app holding the versioned APK
  public void shareBothAsZips() throws Exception {
    choose(R.id.radio_button_sharing_method_both, true, BUTTON_POSITIVE);
    row(1);
    click(R.id.fab_share_selected);
    Intent s = shared();
    // With the extension change each app gets its own zip in temp, named package plus ".apk.zip",
    // whose first entry is the versioned APK holding the installed bytes.
    File zip = new File(share, "temp/org.example.notes.apk.zip");
    assertEquals(Arrays.asList(Uri.fromFile(zip)), s.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    assertTrue(s.getStringExtra(Intent.EXTRA_TEXT).contains(
        "Notes (org.example.notes.apk): https://play.google.com/store/apps/details?id=org.example.notes"));
    try (ZipFile z = new ZipFile(zip)) {
      assertEquals("org.example.notes_v2.1.apk", z.entries().nextElement().getName());
      assertArrayEquals(Files.readAllBytes(notes.toPath()),
          z.getInputStream(z.getEntry("org.example.notes_v2.1.apk")).readAllBytes());
    }
  }

  @Test // share Google Play links: a text share naming each app's store link
  public void shareLinks() throws Exception {
    // Links only: a plain ACTION_SEND text with no files and one store URL per ticked app.
    choose(R.id.radio_button_sharing_method_google_play_link, false, BUTTON_POSITIVE);
    two();
    click(R.id.fab_share_selected);
    Intent s = shared();
    assertEquals(Intent.ACTION_SEND, s.getAction());
    assertEquals(a.getString(R.string.share_text)
        + "\n\nCamera: https://play.google.com/store/apps/details?id=org.example.camera"
        + "\n\nNotes: https://play.google.com/store/apps/details?id=org.example.notes\n\n",
        s.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test // sharing options: OK stores the method and the extension choice, Cancel stores nothing
  public void sharingOptions() {
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
    choose(R.id.radio_button_sharing_method_both, true, BUTTON_NEGATIVE);
    // Cancel must store no sharing key at all.
    assertTrue(p.getAll().keySet().stream().noneMatch(k -> k.startsWith(KEY)));
    choose(R.id.radio_button_sharing_method_device_apk, true, BUTTON_POSITIVE);
    // OK stores the method as a key-prefixed string and the checkbox as a boolean.
    assertEquals(KEY + "METHOD.DEVICE_APK", p.getString(KEY + "METHOD", null));
    assertTrue(p.getBoolean(KEY + "CHANGE_FILE_EXTENSION", false));
  }

  @Test // backup: versioned copies in the share folder, a dialog naming it, OK shows the interstitial
  public void backup() throws Exception {
    click(R.id.image_view_backup_selected);
    assertEquals(a.getString(R.string.saved_apps_delete_apps_not_selected), snack());
    two();
    click(R.id.image_view_backup_selected);
    TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(a.getString(R.string.backup_apps_complete_dialog_message, share.getPath()),
        ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    // The share folder must hold exactly the two copies.
    assertEquals(new HashSet<>(Arrays.asList(notesCopy.getName(), cameraCopy.getName())),
        new HashSet<>(Arrays.asList(share.list())));
    same(notes, notesCopy);
    same(camera, cameraCopy);
    // showCount counts interstitial shows, and OK must raise it by exactly one.
    int shows = InterstitialAd.showCount;
    d.getButton(BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(shows + 1, InterstitialAd.showCount);
  }

  @Test // a long-press Share of one app leaves nothing behind: the next Backup saves the ticked rows
  public void longPressShareThenBackup() throws Exception {
    String third = ((AppData) a.appsList.getChildAt(2).getTag()).getLabel();
    // AppActionsMenuTest.pick runs the long-press Share on the third app, which starts a chooser
    // of its own.
    assertEquals(Intent.ACTION_CHOOSER, AppActionsMenuTest.pick(a, third, R.id.context_menu_share).getAction());
    two();
    click(R.id.image_view_backup_selected);
    TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    // Only the two ticked apps are backed up, and the long-pressed third app must not join them;
    // entries not ending in .apk are ignored.
    assertEquals(new HashSet<>(Arrays.asList(notesCopy.getName(), cameraCopy.getName())),
        new HashSet<>(Arrays.asList(share.list((dir, name) -> name.endsWith(".apk")))));
  }

  @Test // storage permission: asked by backup and share; granted runs the backup; denied offers a retry or the settings
  public void permission() throws Exception {
    shadowOf(a.getApplication()).denyPermissions(W);
    two();
    click(R.id.image_view_backup_selected);
    // Backup asks with code 1 and share with code 2; the code in the result decides which action
    // is replayed.
    assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
    shadowOf(a.getApplication()).grantPermissions(W);
    // 0 is PERMISSION_GRANTED. After the grant and a pause-resume cycle, the backup reaches its
    // completion dialog with a byte-equal copy.
    a.onRequestPermissionsResult(1, new String[] {W}, new int[] {0});
    ctl.pause().resume();
    TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    same(notes, notesCopy);

    shadowOf(a.getApplication()).denyPermissions(W);
    // With the rationale flag set, a denial (-1 is PERMISSION_DENIED) offers a retry; the snackbar
    // action then makes a new request object with the same code.
    shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(W, true);
    click(R.id.fab_share_selected);
    assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
    a.onRequestPermissionsResult(2, new String[] {W}, new int[] {-1});
    idle();
    assertEquals(a.getString(R.string.share_apps_failed), snack());
    Object asked = shadowOf(a).getLastRequestedPermission();
    snackbar(android.support.design.R.id.snackbar_action).performClick();
    assertTrue(asked != shadowOf(a).getLastRequestedPermission());
    assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);

    // Without the rationale flag the snackbar action opens this app's details page in the system
    // settings instead.
    shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(W, false);
    a.onRequestPermissionsResult(1, new String[] {W}, new int[] {-1});
    idle();
    assertEquals(a.getString(R.string.need_write_to_external_permission), snack());
    snackbar(android.support.design.R.id.snackbar_action).performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
    assertEquals("package:" + a.getPackageName(), i.getDataString());
  }

  @Test // cancel: back on the backup dialog, a touch outside the share dialog cancel the worker
  public void cancel() throws Exception {
    // Held workers keep the backup and then the share pending, so each dialog is still open when
    // it is cancelled.
    holdWorkers();
    two();
    click(R.id.image_view_backup_selected);
    ShadowDialog.getLatestDialog().onBackPressed();
    TestDevice.idleUntil(() -> a.getString(R.string.backup_apps_cancelled).equals(snack()));
    assertEquals(a.getString(R.string.backup_apps_cancelled), snack());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    click(R.id.fab_share_selected);
    Dialog d = ShadowDialog.getLatestDialog();
    // ACTION_OUTSIDE stands for a touch outside the dialog; the cancelled share must start no
    // chooser, as the null check below confirms.
    d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    TestDevice.idleUntil(() -> a.getString(R.string.share_apps_cancelled).equals(snack()));
    assertEquals(a.getString(R.string.share_apps_cancelled), snack());
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test // rotation: the loading dialog of a running share comes back and the share reaches the new screen
  public void rotation() throws Exception {
    holdWorkers();
    two();
    click(R.id.fab_share_selected);
    // The share is still held when the activity is recreated, so the new activity must show the
    // progress dialog again.
    ctl.recreate();
    a = ctl.get();
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    // Running the held tasks completes the share; its chooser must reach the new activity and the
    // restored dialog must close.
    held.forEach(Runnable::run);
    assertEquals(Arrays.asList(Uri.fromFile(cameraCopy), Uri.fromFile(notesCopy)),
        shared().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    assertFalse(d.isShowing());
  }
}
