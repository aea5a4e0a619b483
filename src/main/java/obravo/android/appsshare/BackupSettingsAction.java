/*
 * Builds an app-details settings intent for this app's own package and starts it from MainActivity
 * on every click, whichever view was tapped.
 */
package obravo.android.appsshare;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Snackbar action that opens this app's details settings, where the storage permission is granted.
 */
class BackupSettingsAction implements View.OnClickListener {

  final MainActivity mainActivity;

  BackupSettingsAction(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onClick(View view) {
    // The package: scheme URI picks which app's details screen opens, and the null fragment leaves
    // the URI without a fragment part.
    mainActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", mainActivity.getPackageName(), null)));
  }
}
