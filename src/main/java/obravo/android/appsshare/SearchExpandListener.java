/*
 * Logs the expand and collapse of MainActivity's search item. Returning true lets both go ahead,
 * and on collapse the filter is reset so the rows hidden by the last query come back.
 */
package obravo.android.appsshare;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import unnamed.AnalyticsLogger;

/**
 * Logs the opening and closing of MainActivity's search; closing shows all rows again.
 */
class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

  final MainActivity mainActivity;

  SearchExpandListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    AnalyticsLogger.logSearchOpen(mainActivity);
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    AnalyticsLogger.logSearchClose(mainActivity);
    mainActivity.adapter.filter(null);
    return true;
  }
}
