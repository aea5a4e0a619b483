/*
 * Runs when the user cancels MainActivity's loading dialog. It marks the dialog as no longer
 * cancelable and asks every WorkerFragment attached to the activity to cancel its work.
 */
package obravo.android.appsshare;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import unnamed.WorkerFragment;

/**
 * Cancelling MainActivity's loading dialog cancels every attached WorkerFragment.
 */
class LoadingCancelListener implements DialogInterface.OnCancelListener {

  final MainActivity mainActivity;

  LoadingCancelListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // A dialog re-shown by onResume after this is no longer cancelable.
    mainActivity.loadingCancelable = false;
    // Walks every fragment of the support manager, and fragments that are not a WorkerFragment are
    // left alone.
    for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof WorkerFragment) {
        ((WorkerFragment) fragment).cancel();
      }
    }
  }
}
