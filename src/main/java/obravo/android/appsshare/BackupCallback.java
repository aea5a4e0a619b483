/*
 * Reacts to the backup worker's events on MainActivity. onStarted stores cancelable dialog
 * settings on the activity and shows the dialog. onSuccess shows a completion dialog built from
 * the worker's string result, and cancel or failure each show a long snackbar on the app list.
 * onFinished hands cleanup to finishBackup, which empties the selection, removes the worker
 * fragment by tag, refreshes the selection views and dismisses the dialog.
 */
package obravo.android.appsshare;

import android.support.design.widget.Snackbar;

import unnamed.WorkerCallback;

class BackupCallback implements WorkerCallback {
  final MainActivity mainActivity;

  BackupCallback(MainActivity mainActivity) {

    this.mainActivity = mainActivity;
  }


  /**
   * Only onFinished calls this, and it checks no outcome, so the selection is emptied the same way
   * whichever result came before.
   */
  private void finishBackup() {

    mainActivity.showingLoadingDialog = false;
    // make sure that the list of selected apps is cleared
    mainActivity.selectedApps.clear();
    mainActivity.removeWorkerFragment("br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.BACKUP");
    mainActivity.refreshSelectionViews();
    mainActivity.dismissLoadingDialog();
  }

  @Override
  public void onCancelled() {

    Snackbar.make(mainActivity.appsList, R.string.backup_apps_cancelled,
        Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onSuccess(Object result) {

    onSuccess((String) result);
  }

  public void onSuccess(String result) {

    // The result string goes into the completion message; its OK shows an interstitial.
    mainActivity.showMessageDialog(mainActivity.backupCompleteDialogAction,
        mainActivity.getString(R.string.backup_apps_complete_dialog_title),
        mainActivity.getString(R.string.backup_apps_complete_dialog_message,
            result), false);
  }

  @Override
  public void onFinished() {

    finishBackup();
  }

  @Override
  public void onFailure(Object result) {

    onFailure((String) result);
  }

  public void onFailure(String result) {

    Snackbar.make(mainActivity.appsList, R.string.backup_apps_failed,
        Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onStarted() {
    mainActivity.showingLoadingDialog = true;
    // Unlike the app-list load, this dialog can be closed with back or by touching outside it. The
    // flags are stored on the activity next to the message.
    mainActivity.loadingCancelable = true;
    mainActivity.loadingCancelOnTouchOutside = true;
    mainActivity.loadingMessage = mainActivity.getString(R.string.backup_apps_info);
    mainActivity.showLoadingDialog(mainActivity.loadingMessage, mainActivity.loadingCancelable,
        mainActivity.loadingCancelOnTouchOutside);
  }

}
