/*
 * Adds nothing to BackupSettingsAction: only the type differs, so clicks behave exactly the same.
 */
package obravo.android.appsshare;

/**
 * Snackbar action of a share that needs the storage permission: the same settings screen as a
 * backup's.
 */
class ShareSettingsAction extends BackupSettingsAction {

  ShareSettingsAction(MainActivity mainActivity) {

    super(mainActivity);
  }
}
