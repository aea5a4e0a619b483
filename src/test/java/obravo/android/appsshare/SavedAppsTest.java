/*
 * Robolectric tests drive the saved-APKs screen against a real folder on external storage. setUp
 * writes three zero-filled APK files of known sizes and one temporary zip. open() launches the
 * activity and waits for the background load. rows() reads each row back as "label|version|size",
 * with "|x" for a ticked box. Each action is a view click, followed by idling the main looper or
 * polling TestDevice.idleUntil until the reload shows.
 */
package obravo.android.appsshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SavedAppsTest {
  static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE, P = "obravo.android.appsshare.PREFERENCE_SORT_";
  File dir, temp, zip;
  ActivityController<SavedAppsActivity> controller;
  SavedAppsActivity activity;

  @Before
  public void setUp() throws Exception {
    // Clearing the static cache makes open() scan the folder; a cache left by an earlier test
    // would hide the files written below.
    SavedAppsActivity.cachedApps = null;
    TestDevice.mountStorage();
    dir = new File(Environment.getExternalStorageDirectory(), "ShareApps");
    temp = new File(dir, "temp");
    temp.mkdirs();
    // Sizes keep the totals exact: 1024 + 3072 + 2048 = 6144 bytes, shown as 6.0 KiB, while the
    // 512-byte zip stays in bytes. The default order is Alpha, beta, Gamma, so name sorting
    // ignores case.
    write(dir, "Alpha.apk", 1024);
    write(dir, "beta.apk", 3072);
    write(dir, "Gamma.apk", 2048);
    zip = write(temp, "x.zip", 512);
  }

  static File write(File folder, String name, int size) throws Exception {
    return Files.write(new File(folder, name).toPath(), new byte[size]).toFile();
  }

  void open() throws Exception {
    // setup() carries the activity through create, start and resume; rows arrive from a background
    // load, so the wait polls for the first laid-out row.
    controller = Robolectric.buildActivity(SavedAppsActivity.class).setup();
    activity = controller.get();
    TestDevice.idleUntil(() -> list().getChildCount() > 0);
  }

  RecyclerView list() {
    return activity.findViewById(R.id.apps_list);
  }

  List<String> rows() {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list().getChildCount(); i++) {
      View row = list().getChildAt(i);
      // The files hold only zeros and parse as no package, so the label falls back to the file
      // name and the version is empty, as in "beta.apk||3.0 KiB".
      rows.add(text(row, R.id.text_view_label) + "|" + text(row, R.id.text_view_version) + "|" + text(row, R.id.text_view_size)
          + (((CheckBox) row.findViewById(R.id.check_box_select)).isChecked() ? "|x" : ""));
    }
    return rows;
  }

  static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  String text(int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  String sizes() {
    return text(android.R.id.text2);
  }

  void click(int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  void clickOk(int id) {
    click(id);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  String snackbar() {
    return text(android.support.design.R.id.snackbar_text);
  }

  @Test // opening lists the saved APKs by the stored sort, with the sizes, behind a loading dialog
  public void opensListSortedWithSizes() throws Exception {
    // Size, descending: 3072, 2048 and 1024 bytes give beta, Gamma, Alpha.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(P + "BY", P + "BY.SIZE").putString(P + "TYPE", P + "TYPE.DESC").commit();
    open();
    assertEquals(Arrays.asList("beta.apk||3.0 KiB", "Gamma.apk||2.0 KiB", "Alpha.apk||1.0 KiB"), rows());
    assertEquals("Saved apps: 6.0 KiB · Temporary files: 512 B", sizes());
    assertEquals(View.GONE, activity.findViewById(android.R.id.text1).getVisibility());
    // The newest dialog after open() is still the loading dialog, which must be dismissed once
    // rows appear.
    ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertEquals("Loading saved apps…", shadowOf(loading).getMessage().toString());
    assertFalse(loading.isShowing());
  }

  @Test // delete selected asks first, deletes the selected files and reloads
  public void deletesSelected() throws Exception {
    open();
    click(R.id.image_button_delete_selected);
    // With nothing ticked the button only shows a snackbar and opens no dialog.
    assertEquals("Select at least one app.", snackbar());
    // In the default order rows 0 and 2 are Alpha and Gamma; a row click toggles its checkbox.
    list().getChildAt(0).performClick();
    list().getChildAt(2).performClick();
    clickOk(R.id.image_button_delete_selected);
    TestDevice.idleUntil(() -> list().getChildCount() == 1);
    // The temp folder is not a saved app and survives the deletion.
    assertEquals(Arrays.asList("beta.apk", "temp"), Arrays.asList(dir.list()).stream().sorted().toList());
    assertEquals(Arrays.asList("beta.apk||3.0 KiB"), rows());
    assertEquals("The selected files were deleted.", snackbar());
    assertEquals("Saved apps: 3.0 KiB · Temporary files: 512 B", sizes());
  }

  @Test // clearing the temporary folder empties it and shows the new total
  public void clearsTemporaryFolder() throws Exception {
    open();
    clickOk(R.id.image_button_clear_temporary_folder);
    TestDevice.idleUntil(() -> sizes().endsWith(" 0 B"));
    assertFalse(zip.exists());
    assertEquals("Saved apps: 6.0 KiB · Temporary files: 0 B", sizes());
    assertEquals(3, rows().size());
    assertEquals("The temporary folder was cleared.", snackbar());
  }

  @Test // refresh reloads the list from the folder, down to the empty text
  public void refreshReloads() throws Exception {
    open();
    // The folder changes behind the activity, so only the refresh may show it: 3072 + 4096 + 2048
    // = 9216 bytes, 9.0 KiB. Row 1 becomes delta, which sorts between beta and Gamma.
    new File(dir, "Alpha.apk").delete();
    write(dir, "delta.apk", 4096);
    click(R.id.image_button_refresh);
    TestDevice.idleUntil(() -> rows().get(1).startsWith("delta"));
    assertEquals(Arrays.asList("beta.apk||3.0 KiB", "delta.apk||4.0 KiB", "Gamma.apk||2.0 KiB"), rows());
    assertEquals("Saved apps: 9.0 KiB · Temporary files: 512 B", sizes());
    // With every APK and the zip gone, the list hides, the empty text (text1) shows and the sizes
    // line (text2) hides.
    for (File f : new File[] {zip, new File(dir, "beta.apk"), new File(dir, "delta.apk"), new File(dir, "Gamma.apk")}) f.delete();
    click(R.id.image_button_refresh);
    TestDevice.idleUntil(() -> list().getVisibility() == View.GONE);
    assertEquals(View.VISIBLE, activity.findViewById(android.R.id.text1).getVisibility());
    assertEquals(View.GONE, activity.findViewById(android.R.id.text2).getVisibility());
  }

  @Test // long-press delete removes that file, its row and its bytes
  public void contextMenuDeletes() throws Exception {
    open();
    list().getChildAt(0).performLongClick();
    // Item 0 of the long-press menu deletes at once, with no confirmation; 5120 bytes remain, 5.0
    // KiB.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(new File(dir, "Alpha.apk").exists());
    assertEquals(Arrays.asList("beta.apk||3.0 KiB", "Gamma.apk||2.0 KiB"), rows());
    assertEquals("Saved apps: 5.0 KiB · Temporary files: 512 B", sizes());
  }

  @Test // select all toggles every row, and the selection survives a recreation
  public void selectAllSurvivesRecreation() throws Exception {
    open();
    click(R.id.image_view_select_all);
    // Recreation makes a new activity, so the field is read again; the ticks must come back from
    // saved state.
    controller.recreate();
    activity = controller.get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("Alpha.apk||1.0 KiB|x", "beta.apk||3.0 KiB|x", "Gamma.apk||2.0 KiB|x"), rows());
    assertEquals("Saved apps: 6.0 KiB · Temporary files: 512 B", sizes());
    click(R.id.image_view_select_all);
    assertEquals(Arrays.asList("Alpha.apk||1.0 KiB", "beta.apk||3.0 KiB", "Gamma.apk||2.0 KiB"), rows());
  }

  @Test // the up button closes the screen
  public void upCloses() throws Exception {
    open();
    assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }

  @Test // without the storage permission each action asks for it, and a grant carries it out
  public void actionsAskForPermission() throws Exception {
    open();
    // The denial comes after open(), so the first load still runs. Each action then asks with its
    // own code: refresh 3, delete selected 2, clear temporary folder 1.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(W);
    click(R.id.image_button_refresh);
    assertRequested(3);
    click(R.id.image_view_select_all);
    clickOk(R.id.image_button_delete_selected);
    assertRequested(2);
    clickOk(R.id.image_button_clear_temporary_folder);
    assertRequested(1);
    // Nothing changed: three APKs and temp in the folder, plus the zip in temp, make 5.
    assertEquals(5, dir.list().length + temp.list().length);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(W);
    // A grant (0 is PERMISSION_GRANTED) for code 2 replays the pending delete of all three ticked
    // files, leaving only temp.
    activity.onRequestPermissionsResult(2, new String[] {W}, new int[] {0});
    TestDevice.idleUntil(() -> rows().isEmpty());
    assertEquals(Arrays.asList("temp"), Arrays.asList(dir.list()));
  }

  @Test // listing: a parsable APK by its own label and version; other files and folders neither listed nor counted
  public void listsOnlyApks() throws Exception {
    // The build's resource archive parses as a package, so its row shows the label and version
    // read from it.
    File real = Files.copy(new File("target/resources.ap_").toPath(), new File(dir, "real.apk").toPath()).toFile();
    write(dir, "notes.txt", 10000);
    // A directory named like an APK and holding a file must be neither listed nor counted, and
    // neither must the text file.
    new File(dir, "old.apk").mkdir();
    write(new File(dir, "old.apk"), "a.apk", 100);
    open();
    assertEquals("Share Apps|1.0|" + AppUtils.formatSize(real.length(), false), rows().get(3));
    assertEquals(4, rows().size());
    assertEquals("Saved apps: " + AppUtils.formatSize(6144 + real.length(), false) + " · Temporary files: 512 B", sizes());
    // File.delete fails on the non-empty old.apk folder, so it stays, and the empty list also
    // shows that folders are skipped.
    for (File f : dir.listFiles()) if (f.getName().endsWith(".apk")) f.delete();
    zip.delete();
    click(R.id.image_button_refresh);
    TestDevice.idleUntil(() -> rows().isEmpty());
    assertEquals(View.VISIBLE, activity.findViewById(android.R.id.text1).getVisibility());
  }

  @Test // formatSize: bytes below one unit, one decimal above, and a value that rounds up to the next unit
  public void formatsSizes() {
    // The flag false gives binary units, true gives decimal. 1048575 / 1024 = 1023.999 KiB rounds
    // to 1024.0 and moves up to 1.0 MiB; 999999 / 1000 = 999.999 kB becomes 1.0 MB.
    assertEquals("1023 B", AppUtils.formatSize(1023, false));
    assertEquals("1.5 KiB", AppUtils.formatSize(1536, false));
    assertEquals("1.0 MiB", AppUtils.formatSize(1048575, false));
    assertEquals("1.0 kB", AppUtils.formatSize(1000, true));
    assertEquals("1.0 MB", AppUtils.formatSize(999_999, true));
  }

  void assertRequested(int code) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(code, request.requestCode);
    assertArrayEquals(new String[] {W}, request.requestedPermissions);
  }
}
