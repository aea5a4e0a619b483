/*
 * Reacts to each stage of MainActivity's compress worker. onStarted saves the loading-dialog
 * settings in MainActivity's fields and shows the dialog. A valid result hands the same apps on to
 * the share work, and a failure or cancel shows a snackbar. onFinished always clears the
 * selection, removes the worker and hides the dialog, and because BackgroundTask calls it last,
 * onSuccess can still read the apps.
 */
package obravo.android.appsshare;

import android.support.design.widget.Snackbar;

import unnamed.WorkerCallback;

/**
 * Drives the loading dialog and the outcome for MainActivity's compress worker; a success shares
 * the processed apps.
 */
class CompressCallback implements WorkerCallback {

  final MainActivity mainActivity;

  CompressCallback(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onStarted() {
    // The settings are stored as well as passed, so the dialog can be built again later with the
    // same message and flags.
    mainActivity.showingLoadingDialog = true;
    mainActivity.loadingCancelable = true;
    mainActivity.loadingCancelOnTouchOutside = true;
    mainActivity.loadingMessage = mainActivity.getString(R.string.share_apps_info);
    mainActivity.showLoadingDialog(mainActivity.loadingMessage, mainActivity.loadingCancelable,
        mainActivity.loadingCancelOnTouchOutside);
  }

  /**
   * Runs before onFinished, so the apps to process are still there.
   */
  @Override
  public void onSuccess(Object result) {
    mainActivity.startShareWork(mainActivity.getAppsToProcess());
  }

  @Override
  public void onFailure(Object result) {
    Snackbar.make(mainActivity.appsList, R.string.share_apps_failed, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onCancelled() {
    Snackbar.make(mainActivity.appsList, R.string.share_apps_cancelled, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onFinished() {
    mainActivity.showingLoadingDialog = false;
    // The selection is cleared before refreshSelectionViews, so the views show it empty.
    mainActivity.selectedApps.clear();
    // Takes the finished worker out by its tag, after the outcome callbacks have run.
    mainActivity.removeWorkerFragment("br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.COMPRESS_AS_ZIP_OR_BACKUP");
    mainActivity.refreshSelectionViews();
    mainActivity.dismissLoadingDialog();
  }
}
