/*
 * Passes any click on its view to MainActivity.startBackup, without checking which view was
 * clicked.
 */
package obravo.android.appsshare;

import android.view.View;

/**
 * Click handler that starts MainActivity's backup.
 */
class StartBackupClickListener implements View.OnClickListener {

  final MainActivity mainActivity;

  StartBackupClickListener(MainActivity mainActivity) {

    this.mainActivity = mainActivity;
  }

  @Override
  public void onClick(View view) {

    mainActivity.startBackup();
  }
}
