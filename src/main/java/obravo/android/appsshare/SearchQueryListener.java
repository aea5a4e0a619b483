/*
 * Sends every change of the search text to the adapter's filter, so the rows narrow while the user
 * types; a submit is only logged.
 */
package obravo.android.appsshare;

import android.support.v7.widget.SearchView;

import unnamed.AnalyticsLogger;

/**
 * Filters MainActivity's rows by label as the search text changes.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

  final MainActivity mainActivity;

  SearchQueryListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    AnalyticsLogger.logSearchExecute(mainActivity);
    // The rows are filtered already; false lets the search view hide the keyboard.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Returning true marks the change as handled by this listener.
    mainActivity.adapter.filter(newText);
    return true;
  }
}
