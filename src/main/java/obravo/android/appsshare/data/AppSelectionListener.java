/*
 * A single callback with no arguments, called after AppsAdapter changes its selected set.
 */
package obravo.android.appsshare.data;

/**
 * Told by AppsAdapter after each change of the selection.
 */
public interface AppSelectionListener {
  void onSelectionChanged();
}
