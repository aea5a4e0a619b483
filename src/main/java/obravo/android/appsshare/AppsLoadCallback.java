/*
 * Receives the events of the worker that loads the installed-app list and uses them to drive
 * MainActivity's loading dialog. onStarted stores non-cancelable dialog settings on the activity
 * and shows the dialog. onSuccess stores, sorts and displays the list. onFinished clears the
 * dialog flag, removes the worker fragment by its tag, dismisses the dialog and runs the WhatsApp
 * cleaner check.
 */
package obravo.android.appsshare;

import java.util.Collections;
import java.util.List;

import unnamed.WorkerCallback;

class AppsLoadCallback implements WorkerCallback {

  final MainActivity mainActivity;

  AppsLoadCallback(MainActivity mainActivity) {

    this.mainActivity = mainActivity;
  }

  @Override
  public void onCancelled() {

  }

  @Override
  public void onSuccess(Object result) {

    onSuccess((List) result);
  }

  public void onSuccess(List apps) {

    // The static field and the adapter get the same list object, which is then sorted in place, so
    // appDataList ends up in sorter order as well.
    MainActivity.appDataList = apps;
    Collections.sort(apps, mainActivity.sorter);
    mainActivity.adapter.setData(apps);
  }

  @Override
  public void onFinished() {

    mainActivity.showingLoadingDialog = false;
    mainActivity.removeWorkerFragment("br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.APP_DATA_LOADER");
    mainActivity.dismissLoadingDialog();
    mainActivity.checkWhatsAppCleaner();
  }

  @Override
  public void onFailure(Object result) {

    onFailure((List) result);
  }


  public void onFailure(List list) {

  }

  @Override
  public void onStarted() {

    mainActivity.showingLoadingDialog = true;
    mainActivity.loadingCancelable = false;
    mainActivity.loadingCancelOnTouchOutside = false;
    mainActivity.loadingMessage = mainActivity.getString(R.string.loading_apps_info);
    mainActivity.showLoadingDialog(mainActivity.loadingMessage,
        mainActivity.loadingCancelable, mainActivity.loadingCancelOnTouchOutside);
  }
}
