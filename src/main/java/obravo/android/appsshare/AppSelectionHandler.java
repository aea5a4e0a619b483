/*
 * Passes each selection change reported by AppsAdapter on to MainActivity, which redraws the views
 * that depend on the selection.
 */
package obravo.android.appsshare;

import obravo.android.appsshare.data.AppSelectionListener;

/**
 * Brings MainActivity's selection views up to date when the selection changes.
 */
class AppSelectionHandler implements AppSelectionListener {

  final MainActivity mainActivity;

  AppSelectionHandler(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onSelectionChanged() {
    // This runs after every toggle, select-all or restore, and after setData drops apps, so the
    // views follow the adapter's selected set.
    mainActivity.refreshSelectionViews();
  }
}
