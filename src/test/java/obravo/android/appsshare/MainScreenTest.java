/*
 * Robolectric tests of the main screen list. setUp installs three user apps and one system app,
 * with sizes and modification times chosen so that each sort order is different. The helpers
 * launch the activity and wait for rows, read labels and check boxes after letting the main looper
 * run, drive the drawer and the sort dialog, send package broadcasts, and step the drawer
 * animation.
 */
package obravo.android.appsshare;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  /**
   * Stored values are this prefix followed by "BY." or "TYPE." and the enum name, for example P +
   * "BY.SIZE".
   */
  private static final String P = "obravo.android.appsshare.PREFERENCE_SORT_";
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private RecyclerView list;

  @Before
  public void setUp() throws Exception {
    MainActivity.appDataList = null;
    MainActivity.iconCache = null;
    // Sizes give camera 3,000,000 > Settings 2,000,000 > Notes 300,000 > Weather 80,000; times
    // give Weather < Notes < camera.
    TestDevice.install("org.example.notes", "Notes", "2.1", 300_000, false).setLastModified(1_100_000_000_000L);
    TestDevice.install("org.example.camera", "camera", "1.4", 3_000_000, false).setLastModified(1_200_000_000_000L);
    TestDevice.install("org.example.weather", "Weather", "5.0", 80_000, false).setLastModified(1_000_000_000_000L);
    // The true flag makes Settings a system app, hidden until the drawer toggle shows it.
    TestDevice.install("com.android.settings", "Settings", "15", 2_000_000, true);
  }

  private void start() throws Exception {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    list = activity.findViewById(R.id.apps_list);
    // The apps load in the background, so this waits until rows appear.
    TestDevice.idleUntil(() -> list.getChildCount() > 0);
  }

  private List<String> labels() {
    // Advances the main looper a full second so that delayed list updates apply before the rows
    // are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    List<String> labels = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      labels.add(text(list.getChildAt(i), R.id.text_view_label));
    }
    return labels;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private void drawer(int item) {
    ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(item, 0);
    // Runs the work posted by the drawer item.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String pref(String key) {
    // Null when the key was never stored.
    return PreferenceManager.getDefaultSharedPreferences(activity).getString(P + key, null);
  }

  @Test // load behind a loading dialog, rows in the stored sort, system apps hidden
  public void startListsInstalledApps() throws Exception {
    // Stores size descending before launch, so the first list must already follow it.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(P + "BY", P + "BY.SIZE").putString(P + "TYPE", P + "TYPE.DESC").commit();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    // The loading dialog is already showing as soon as setup returns.
    Dialog loading = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.loading_apps_info), shadowOf((ProgressDialog) loading).getMessage());
    list = activity.findViewById(R.id.apps_list);
    TestDevice.idleUntil(() -> list.getChildCount() > 0);
    assertFalse(loading.isShowing());
    // Size descending, with Settings hidden as a system app; "Share Apps" ranks between camera and
    // Notes.
    assertEquals(asList("camera", "Share Apps", "Notes", "Weather"), labels());
    View notes = list.getChildAt(2);
    assertEquals("2.1", text(notes, R.id.text_view_version));
    // 300,000 / 1024 = 292.97, shown with one decimal as 293.0 KiB.
    assertEquals("293.0 KiB", text(notes, R.id.text_view_size));
    // Notes' icon is a ColorDrawable whose color is the package name's hash with full alpha.
    assertEquals(0xFF000000 | "org.example.notes".hashCode(),
        ((ColorDrawable) ((ImageView) notes.findViewById(R.id.image_view_icon)).getDrawable()).getColor());
  }

  @Test // the drawer's show-system-apps item adds and removes system apps, kept across launches
  public void showSystemAppsToggleIsKept() throws Exception {
    start();
    drawer(R.id.action_settings_menu_show_system_apps);
    // Lowercase "camera" sorts first, so the name sort ignores case.
    assertEquals(asList("camera", "Notes", "Settings", "Share Apps", "Weather"), labels());
    activity.onBackPressed();
    // The toggle must survive a full destroy and relaunch.
    controller.pause().stop().destroy();
    start();
    assertEquals(asList("camera", "Notes", "Settings", "Share Apps", "Weather"), labels());
    assertTrue(((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu()
        .findItem(R.id.action_settings_menu_show_system_apps).isChecked());
    drawer(R.id.action_settings_menu_show_system_apps);
    // Toggling again hides Settings.
    assertEquals(asList("camera", "Notes", "Share Apps", "Weather"), labels());
  }

  private MenuItem searchItem() {
    MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    // Expanding the item is what makes the SearchView usable.
    item.expandActionView();
    return item;
  }

  @Test // the toolbar search filters rows by label; empty text and closing show all rows
  public void searchFiltersRowsByLabel() throws Exception {
    start();
    MenuItem item = searchItem();
    SearchView search = (SearchView) item.getActionView();
    search.setQuery("ER", false);
    // "ER" matches camera and Weather while ignoring case; "Share" contains "re", not "er".
    assertEquals(asList("camera", "Weather"), labels());
    search.setQuery("", false);
    assertEquals(asList("camera", "Notes", "Share Apps", "Weather"), labels());
    search.setQuery("notes", false);
    // A lowercase query still matches "Notes".
    assertEquals(asList("Notes"), labels());
    item.collapseActionView();
    assertEquals(asList("camera", "Notes", "Share Apps", "Weather"), labels());
  }

  private List<Boolean> checks() {
    // Called only so that the looper runs before the boxes are read.
    labels();
    List<Boolean> checks = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check_box_select)).isChecked());
    }
    return checks;
  }

  @Test // rows and select-all select apps; the share button shows only while something is selected
  public void selectionShowsShareButton() throws Exception {
    start();
    View fab = activity.findViewById(R.id.fab_share_selected);
    View selectAll = activity.findViewById(R.id.image_view_select_all);
    assertEquals(asList(false, false, false, false), checks());
    assertNotEquals(View.VISIBLE, fab.getVisibility());
    // Clicking a row toggles its box, just as clicking the box itself does on row 0.
    list.getChildAt(1).performClick();
    list.getChildAt(0).findViewById(R.id.check_box_select).performClick();
    assertEquals(asList(true, true, false, false), checks());
    assertEquals(View.VISIBLE, fab.getVisibility());
    // A second click on the same row deselects it, and the button stays visible because camera is
    // still selected.
    list.getChildAt(1).performClick();
    assertEquals(asList(true, false, false, false), checks());
    selectAll.performClick();
    assertEquals(asList(true, true, true, true), checks());
    assertEquals(View.VISIBLE, fab.getVisibility());
    // Select-all is a toggle: the second press clears every box and hides the button.
    selectAll.performClick();
    assertEquals(asList(false, false, false, false), checks());
    assertNotEquals(View.VISIBLE, fab.getVisibility());
  }

  /**
   * Opens the dialog from the drawer, picks one radio button in each group, then presses the given
   * button.
   */
  private void sortDialog(int by, int type, int button) {
    drawer(R.id.action_settings_menu_sort_options);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.findViewById(by).performClick();
    dialog.findViewById(type).performClick();
    dialog.getButton(button).performClick();
  }

  @Test // sort options: OK stores the choice and re-sorts, Cancel changes nothing
  public void sortOptionsDialogSortsTheList() throws Exception {
    start();
    sortDialog(R.id.radio_button_sort_by_size, R.id.radio_button_sort_type_desc, DialogInterface.BUTTON_POSITIVE);
    assertEquals(asList("camera", "Share Apps", "Notes", "Weather"), labels());
    assertEquals(asList(P + "BY.SIZE", P + "TYPE.DESC"), asList(pref("BY"), pref("TYPE")));
    sortDialog(R.id.radio_button_sort_by_install_date, R.id.radio_button_sort_type_asc, DialogInterface.BUTTON_POSITIVE);
    // Modified ascending: Weather, then Notes, then camera, with "Share Apps" last.
    assertEquals(asList("Weather", "Notes", "camera", "Share Apps"), labels());
    assertEquals(asList(P + "BY.MODIFIED", P + "TYPE.ASC"), asList(pref("BY"), pref("TYPE")));
    sortDialog(R.id.radio_button_sort_by_name, R.id.radio_button_sort_type_desc, DialogInterface.BUTTON_NEGATIVE);
    // Cancel changes neither the stored values nor the order.
    assertEquals(asList("Weather", "Notes", "camera", "Share Apps"), labels());
    assertEquals(asList(P + "BY.MODIFIED", P + "TYPE.ASC"), asList(pref("BY"), pref("TYPE")));
  }

  private void broadcast(String action, String pkg, int uid) {
    // The package rides in a "package:" data URI, with the uid as an extra.
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_UID, uid));
  }

  @Test // an app installed or removed while the screen is open joins or leaves the list (and the selection)
  public void packageChangesUpdateTheList() throws Exception {
    start();
    // Installing alone does not change the list; the broadcast is what makes the screen reload.
    TestDevice.install("org.example.maps", "Maps", "3.0", 1000, false);
    int maps = activity.getPackageManager().getApplicationInfo("org.example.maps", 0).uid;
    int notes = activity.getPackageManager().getApplicationInfo("org.example.notes", 0).uid;
    broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.maps", maps);
    assertEquals(asList("camera", "Maps", "Notes", "Share Apps", "Weather"), labels());
    // Selects Notes, which then disappears when it is removed.
    list.getChildAt(2).performClick();
    shadowOf(activity.getPackageManager()).deletePackage("org.example.notes");
    broadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.notes", notes);
    assertEquals(asList("camera", "Maps", "Share Apps", "Weather"), labels());
    // The removed app takes its selection with it, leaving nothing checked and the share button
    // hidden.
    assertEquals(asList(false, false, false, false), checks());
    assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_share_selected).getVisibility());
  }

  private void settle() {
    // Fifty steps of 20 ms make one second; each redraw pushes the drawer animation forward.
    for (int i = 0; i < 50; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      activity.getWindow().getDecorView().draw(new Canvas());
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test // the settings button opens the drawer, back closes it
  public void settingsButtonOpensDrawer() throws Exception {
    start();
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    activity.findViewById(R.id.image_view_button_settings).performClick();
    settle();
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    activity.onBackPressed();
    settle();
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    // Back closes the open drawer instead of finishing the activity.
    assertFalse(activity.isFinishing());
  }
}
