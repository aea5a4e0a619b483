package obravo.android.appsshare;

import android.view.View;

/**
 * Click handler that starts MainActivity's backup.
 */
class FirstActionClickListener implements View.OnClickListener {

  final MainActivity mainActivity;

  FirstActionClickListener(MainActivity mainActivity) {

    this.mainActivity = mainActivity;
  }

  @Override
  public void onClick(View view) {

    mainActivity.startBackup();
  }
}
