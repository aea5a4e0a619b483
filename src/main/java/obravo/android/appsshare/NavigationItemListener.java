/*
 * Dispatches the drawer's menu items. The two option items log an analytics event and open a
 * dialog fragment under a fixed tag. The system-apps item flips MainActivity's flag, pushes it to
 * the adapter and saves it. The other items start other screens, and the rate item falls back to a
 * snackbar when nothing can open the store link. Whichever item was chosen, the drawer closes, and
 * returning true marks the selection as handled.
 */
package obravo.android.appsshare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;

import unnamed.AnalyticsLogger;
import unnamed.SharingMethodDialog;
import unnamed.SortOptionsDialog;

/**
 * Handles MainActivity's drawer menu, then closes the drawer.
 */
class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

  final MainActivity mainActivity;

  NavigationItemListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Ids that are not listed fall through to closing the drawer and do nothing else.
    switch (item.getItemId()) {
      case R.id.action_settings_menu_share_options:
        AnalyticsLogger.logLeftMenuShareOptions(mainActivity);
        new SharingMethodDialog().show(mainActivity.getSupportFragmentManager(), "sharing_method");
        break;
      case R.id.action_settings_menu_sort_options:
        AnalyticsLogger.logLeftMenuSortOptions(mainActivity);
        new SortOptionsDialog().show(mainActivity.getSupportFragmentManager(), "sort_options");
        break;
      case R.id.action_settings_menu_show_system_apps:
        AnalyticsLogger.logToggleSystemApps(mainActivity);
        mainActivity.showSystemPackages = !mainActivity.showSystemPackages;
        // The same state as setupViews gives the item.
        item.setChecked(mainActivity.showSystemPackages);
        item.setCheckable(mainActivity.showSystemPackages);
        // The adapter rebuilds its shown rows with the new flag at once.
        mainActivity.adapter.setShowSystemPackages(mainActivity.showSystemPackages);
        mainActivity.savePreferences();
        break;
      case R.id.action_settings_menu_saved_apps:
        SavedAppsActivity.launch(mainActivity);
        break;
      case R.id.action_settings_menu_translate:
        mainActivity.startActivity(new Intent(mainActivity, TranslateThisAppActivity.class));
        break;
      case R.id.action_settings_menu_rate:
        // startActivity throws ActivityNotFoundException when no installed app handles the market:
        // scheme, and that case is logged and explained in a snackbar instead of crashing.
        try {
          mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + mainActivity.getPackageName())));
        } catch (ActivityNotFoundException e) {
          AnalyticsLogger.logRateAppError(mainActivity);
          Snackbar.make(mainActivity.appsList, R.string.error_no_google_play_component,
              Snackbar.LENGTH_LONG).show();
        }
        break;
    }
    mainActivity.drawerLayout.closeDrawers();
    return true;
  }
}
