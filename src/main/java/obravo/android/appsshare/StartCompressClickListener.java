/*
 * Passes any click to MainActivity.startCompressAsZip, and the clicked view is never looked at.
 */
package obravo.android.appsshare;

import android.view.View;

/**
 * Click handler that starts MainActivity's compress-as-zip action.
 */
class StartCompressClickListener implements View.OnClickListener {

  final MainActivity mainActivity;

  StartCompressClickListener(MainActivity mainActivity) {

    this.mainActivity = mainActivity;
  }

  @Override
  public void onClick(View view) {

    mainActivity.startCompressAsZip();
  }
}
