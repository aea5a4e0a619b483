/*
 * Reacts to package broadcasts by editing MainActivity's static app list in place. The app with
 * the intent's uid is removed, and on an add it is built again with the shared icon map and
 * appended. The list is then sorted with MainActivity's sorter and handed to the adapter, which
 * keeps that same list and drops any selected apps no longer in it.
 */
package obravo.android.appsshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import obravo.android.appsshare.data.AppData;

import java.util.Collections;
import java.util.List;

import unnamed.AppActions;

/**
 * Keeps MainActivity's app list in step with installs and removals, then shows it sorted again.
 */
class PackageChangeReceiver extends BroadcastReceiver {

  final MainActivity mainActivity;

  PackageChangeReceiver(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    List apps = MainActivity.appDataList;
    // Nothing to update before the first load has finished.
    if (apps == null) {
      return;
    }
    // A missing extra gives -1.
    int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
    // Also on an add, so an updated app is not listed twice.
    AppActions.removeAppById(uid, apps);
    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
      try {
        AppData app = AppActions.getAppDataForUid(context, uid, mainActivity.getIcons());
        if (app != null) {
          apps.add(app);
        }
      } catch (PackageManager.NameNotFoundException e) {
        // Gone again, or a shared user id: nothing to list.
      }
    }
    Collections.sort(apps, mainActivity.sorter);
    mainActivity.adapter.setData(apps);
  }
}
