package obravo.android.appsshare;

import android.view.View;

/**
 * Click handler that starts MainActivity's compress-as-zip action.
 */
class SecondActionClickListener implements View.OnClickListener {

  final MainActivity mainActivity;

  SecondActionClickListener(MainActivity mainActivity) {

    this.mainActivity = mainActivity;
  }

  @Override
  public void onClick(View view) {

    mainActivity.startCompressAsZip();
  }
}
