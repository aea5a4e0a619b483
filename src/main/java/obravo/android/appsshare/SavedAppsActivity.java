/*
 * Lists the APK files saved in the sharing folder and lets the user delete them or empty the
 * temporary folder. Each job runs in a headless worker fragment kept under a fixed tag.
 * refreshApps, deleteSelectedApps and clearTempFolder first check write permission. Without it
 * they request permission with a code for that action, and onRequestPermissionsResult then reruns
 * the action, or sets a pending flag for onResume if the activity is not resumed. Workers get
 * their callbacks through getWorkerCallback. Every callback shares one progress dialog, whose
 * message and settings live in fields saved across recreation. The loaded list stays in static
 * cachedApps.
 */
package obravo.android.appsshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import obravo.android.appsshare.data.AppData;
import obravo.android.appsshare.data.AppsAdapter;
import obravo.android.appsshare.data.AppSorter;
import obravo.android.appsshare.data.SortOrder;
import obravo.android.appsshare.data.SortField;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AnalyticsLogger;
import unnamed.AppUtils;
import unnamed.ClearTempFolderWorker;
import unnamed.DataLoaderWorker;
import unnamed.DeleteAppsWorker;
import unnamed.DialogResultListener;
import unnamed.FileUtils;
import unnamed.ShareStorage;
import unnamed.WorkerCallback;
import unnamed.WorkerCallbackProvider;
import unnamed.WorkerDataProvider;
import unnamed.WorkerFragment;

public class SavedAppsActivity extends BaseAdActivity
    implements WorkerCallbackProvider, WorkerDataProvider, View.OnClickListener, DialogResultListener {
  /**
   * The worker tags let a repeated request find the worker fragment already running instead of
   * adding a second one.
   */
  private final String selectedAppsKey = "obravo.android.appsshare.SAVED_INSTANCE_SELECTED_APPS_PACKAGES", shareAppFolderSizeKey = "obravo.android.appsshare.SAVED_INSTANCE_SHARE_APP_FOLDER_SIZE",
      tempFolderSizeKey = "obravo.android.appsshare.SAVED_INSTANCE_TEMP_FOLDER_SIZE",
      showingLoadingDialogKey = "obravo.android.appsshare.SAVED_INSTANCE_SHOWING_LOADING_DIALOG", loadingMessageKey = "obravo.android.appsshare.SAVED_INSTANCE_LOADING_MESSAGE",
      loadingCancelableKey = "obravo.android.appsshare.SAVED_INSTANCE_LOADING_CANCELABLE", loadingCancelOnTouchOutsideKey = "obravo.android.appsshare.SAVED_INSTANCE_LOADING_CANCEL_ON_TOUCH_OUTSIDE", clearTempTag = "br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.CLEAR_TEMP_FOLDER", deleteAppsTag = "br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.DELETE_APPS",
      dataLoaderTag = "br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.DATA_LOADER";
  /**
   * These are request codes passed to requestWritePermission and matched in
   * onRequestPermissionsResult. Being constant variables lets them serve as switch case labels.
   */
  private final int clearTempRequestCode = 1, deleteRequestCode = 2, refreshRequestCode = 3;
  /**
   * Dialog IDs given to showConfirmationDialog and matched in onDialogPositive.
   */
  private final int deleteConfirmId = 1, clearTempConfirmId = 2;
  /**
   * Static so the list outlives activity recreation. launch nulls it so each new entry reloads,
   * and onCreate calls refreshApps only when it is null.
   */
  static List cachedApps;
  AppSorter appsSorter;
  AppsAdapter appsAdapter;
  /**
   * Set when a permission grant arrives while the activity is not resumed. onResume then runs the
   * matching action, which clears its own flag on entry.
   */
  boolean refreshPending, deletePending, clearTempPending;
  /**
   * Byte totals of the saved APKs and of the temporary folder. When both are zero,
   * updateSizeDisplay shows the empty view.
   */
  long shareAppFolderSize, tempFolderSize;
  private TextView emptyTextView, sizeTextView;
  RecyclerView appsList;
  private AppData contextApp;
  private WorkerCallback deleteCallback, clearTempCallback, dataLoaderCallback;
  private ProgressDialog loadingDialog;
  private DialogInterface.OnCancelListener loadingCancelListener;
  /**
   * These copy the current dialog state so onResume can rebuild the dialog after onPause dismissed
   * it. onCreate restores them from saved state after recreation.
   */
  boolean showingLoadingDialog, loadingCancelable, loadingCancelOnTouchOutside;
  String loadingMessage;

  private void selectAll() {

    if (appsAdapter.getData()
        .size() > 0) appsAdapter.toggleSelectAll();
  }

  public static void launch(Context context) {
    cachedApps = null;
    Intent intent = new Intent(context.getApplicationContext(), SavedAppsActivity.class);
    context.startActivity(intent);
  }

  private void showLoadingDialog(String message, boolean cancelable,
      boolean canceledOnTouchOutside) {

    // Only one dialog exists at a time. A call while one is showing keeps the old dialog and
    // ignores the new message and flags.
    if (loadingDialog == null) {

      loadingDialog = ProgressDialog.show(this, null, message, true);
      loadingDialog.setCancelable(cancelable);
      loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
      loadingDialog.setOnCancelListener(getLoadingCancelListener());
    }
  }

  /**
   * Must run before bindViews, which attaches appsAdapter to the list. The defaults are sort by
   * name, ascending. An unrecognised stored value leaves that sorter setting as AppSorter's
   * constructor left it.
   */
  private void initSorting() {
    appsSorter = new AppSorter();
    appsAdapter = new AppsAdapter(getApplicationContext(), getDrawableCache());
    appsAdapter.setHost(this);
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
        getApplicationContext());
    String sortBy = preferences.getString("obravo.android.appsshare.PREFERENCE_SORT_BY",
        "obravo.android.appsshare.PREFERENCE_SORT_BY.NAME");
    String sortType = preferences.getString("obravo.android.appsshare.PREFERENCE_SORT_TYPE",
        "obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC");

    if ("obravo.android.appsshare.PREFERENCE_SORT_BY.NAME".equals(sortBy)) {

      appsSorter.setSortField(SortField.LABEL);
    } else if ("obravo.android.appsshare.PREFERENCE_SORT_BY.SIZE".equals(sortBy)) {

      appsSorter.setSortField(SortField.APK_SIZE);
    } else if ("obravo.android.appsshare.PREFERENCE_SORT_BY.MODIFIED".equals(sortBy)) {

      appsSorter.setSortField(SortField.APK_LAST_MODIFIED);
    }

    if ("obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC".equals(sortType)) {

      appsSorter.setSortOrder(SortOrder.ASC);
    } else if ("obravo.android.appsshare.PREFERENCE_SORT_TYPE.DESC".equals(sortType)) {

      appsSorter.setSortOrder(SortOrder.DESC);
    }
  }

  private void initFeatures() {}

  /**
   * Nulling the field lets the next showLoadingDialog build a fresh dialog. With no dialog, this
   * does nothing.
   */
  final void dismissLoadingDialog() {

    if (loadingDialog != null) {

      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  /**
   * Picks the callback by the worker's class. Each getter builds its callback once and then reuses
   * it. Any other sender gets null.
   */
  @Override
  public WorkerCallback getWorkerCallback(WorkerFragment sender) {


    if (sender instanceof DeleteAppsWorker) {

      return getDeleteCallback();
    }

    if (sender instanceof ClearTempFolderWorker) {

      return getClearTempCallback();
    }

    if (sender instanceof DataLoaderWorker) {

      return getDataLoaderCallback();
    }

    return null;
  }

  @Override
  public void onDialogNegative(int dialogId, boolean hasInputText, Bundle extras) {

  }

  /**
   * A positive answer on a confirmation dialog starts the matching action. The negative handler
   * does nothing.
   */
  @Override
  public void onDialogPositive(int dialogId, boolean hasInputText, Bundle extras) {

    if (dialogId == deleteConfirmId) {

      deleteSelectedApps();
    } else if (dialogId == clearTempConfirmId) {

      clearTempFolder();
    }
  }

  @Override
  public HashMap getIconCache() {

    return getDrawableCache();
  }

  @Override
  public boolean isInstalledAppsMode() {

    return false;
  }

  /**
   * Shares MainActivity's static icon map, creating it on first use, so both screens reuse the
   * same drawables.
   */
  private HashMap getDrawableCache() {

    if (MainActivity.iconCache == null) {

      MainActivity.iconCache = new HashMap();
    }

    return MainActivity.iconCache;
  }

  private DialogInterface.OnCancelListener getLoadingCancelListener() {

    if (loadingCancelListener == null) {

      // Cancelling the dialog asks every attached WorkerFragment to cancel, not only the worker
      // that opened it.
      loadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {

          loadingCancelable = false;
          // The cancelled dialog dismisses itself; cleared so the next showLoadingDialog builds one.
          loadingDialog = null;
          List fragmentList = getSupportFragmentManager().getFragments();
          // getFragments may return null or an empty list. Either way there is nothing to cancel.
          if (fragmentList == null || fragmentList.size() == 0) return;
          int listSize = fragmentList.size();
          for (int i = 0; i < listSize; i++) {

            Fragment fragment = (Fragment) fragmentList.get(i);
            if (fragment instanceof WorkerFragment) {
              ((WorkerFragment) fragment).cancel();
            }
          }
        }
      };
    }

    return loadingCancelListener;
  }

  final void updateSizeDisplay() {

    // Visibility depends only on the folder sizes, not on how many rows the adapter holds.
    if (shareAppFolderSize == 0 && tempFolderSize == 0) {

      emptyTextView.setVisibility(View.VISIBLE);
      appsList.setVisibility(View.GONE);
      sizeTextView.setVisibility(View.GONE);
    } else {

      emptyTextView.setVisibility(View.GONE);
      appsList.setVisibility(View.VISIBLE);
      sizeTextView.setVisibility(View.VISIBLE);
      sizeTextView.setText(
          getString(R.string.saved_apps_size, AppUtils.formatSize(shareAppFolderSize, false), AppUtils.formatSize(tempFolderSize, false)));
    }
  }

  private void setupToolbar() {

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {

      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
  }

  /**
   * Depends on appsAdapter from initSorting. The four buttons all route to onClick, which tells
   * them apart by view ID.
   */
  private void bindViews() {

    ImageButton imageButton = (ImageButton) findViewById(R.id.image_view_select_all);
    imageButton.setOnClickListener(this);
    imageButton = (ImageButton) findViewById(R.id.image_button_delete_selected);
    imageButton.setOnClickListener(this);
    imageButton = (ImageButton) findViewById(R.id.image_button_refresh);
    imageButton.setOnClickListener(this);
    imageButton = (ImageButton) findViewById(R.id.image_button_clear_temporary_folder);
    imageButton.setOnClickListener(this);
    emptyTextView = (TextView) findViewById(android.R.id.text1);
    sizeTextView = (TextView) findViewById(android.R.id.text2);
    appsList = (RecyclerView) findViewById(R.id.apps_list);
    appsList.setLayoutManager(new LinearLayoutManager(this));
    appsList.setAdapter(appsAdapter);
  }

  public WorkerCallback getDataLoaderCallback() {
    if (dataLoaderCallback == null) {

      // This loader dialog cannot be cancelled.
      dataLoaderCallback = new WorkerCallback() {
        @Override
        public void onCancelled() {


        }

        @Override
        public void onSuccess(Object result) {

          onSuccess((List) result);
        }

        public void onSuccess(List apps) {

          // Sorts in place and then shares one list object between the adapter and cachedApps. The
          // sharing folder is measured with an .apk argument, the temporary folder without one.
          Collections.sort(apps, appsSorter);
          appsAdapter.setData(apps);
          cachedApps = apps;
          shareAppFolderSize = FileUtils.folderSize(new File(ShareStorage.getFolderPath(SavedAppsActivity.this, ShareStorage.getSharingFolder(), false)), ".apk");
          tempFolderSize = FileUtils.folderSize(new File(ShareStorage.getFolderPath(SavedAppsActivity.this, ShareStorage.getSharingFolder(), true)));
          updateSizeDisplay();
        }

        @Override
        public void onFinished() {

          showingLoadingDialog = false;
          removeWorkerFragment(dataLoaderTag);
          dismissLoadingDialog();
        }

        @Override
        public void onFailure(Object result) {

          onFailure((List) result);
        }

        public void onFailure(List apps) {


        }

        @Override
        public void onStarted() {

          showingLoadingDialog = true;
          loadingCancelable = false;
          loadingCancelOnTouchOutside = false;
          loadingMessage = getString(R.string.saved_apps_loading_info);
          showLoadingDialog(loadingMessage, loadingCancelable, loadingCancelOnTouchOutside);
        }
      };
    }

    return dataLoaderCallback;
  }

  public WorkerCallback getClearTempCallback() {

    if (clearTempCallback == null) {

      // Unlike the delete callback, cancelling here removes the worker at once and reloads the
      // list.
      clearTempCallback = new WorkerCallback() {
        @Override
        public void onCancelled() {

          showingLoadingDialog = false;
          removeWorkerFragment(clearTempTag);
          refreshApps();
        }

        @Override
        public void onSuccess(Object result) {

          onSuccess((String) result);
        }

        public void onSuccess(String temp) {

          // The success result is a decimal string holding the new temporary-folder size. A
          // non-numeric string makes parseLong throw NumberFormatException.
          tempFolderSize = Long.parseLong(temp);
          Snackbar.make(appsList, R.string.saved_apps_clearing_temporary_folder_complete,
              Snackbar.LENGTH_SHORT).show();
          updateSizeDisplay();
        }

        @Override
        public void onFinished() {

          showingLoadingDialog = false;
          removeWorkerFragment(clearTempTag);
          dismissLoadingDialog();
        }

        @Override
        public void onFailure(Object result) {

          onFailure((String) result);
        }

        public void onFailure(String result) {

          Snackbar.make(appsList, R.string.saved_apps_clearing_temporary_folder_failed,
              Snackbar.LENGTH_SHORT).setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // The retry goes through clearTempFolder, so permission is checked again and a
              // worker still under the tag is reused.
              clearTempFolder();
            }
          }).show();
        }

        @Override
        public void onStarted() {

          showingLoadingDialog = true;
          loadingCancelable = true;
          // Back can cancel this dialog, but touching outside cannot.
          loadingCancelOnTouchOutside = false;
          loadingMessage = getString(R.string.saved_apps_clearing_temporary_folder_info);
          showLoadingDialog(loadingMessage, loadingCancelable, loadingCancelOnTouchOutside);
        }
      };
    }

    return clearTempCallback;
  }

  public WorkerCallback getDeleteCallback() {

    if (deleteCallback == null) {

      deleteCallback = new WorkerCallback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onSuccess(Object result) {

          // Any result that is not a Long sets the size to 0. If tempFolderSize is also 0,
          // updateSizeDisplay switches to the empty view.
          shareAppFolderSize = result instanceof Long ? (long) result : 0;
          Snackbar.make(appsList, R.string.saved_apps_deleting_apps_complete,
              Snackbar.LENGTH_SHORT).show();
          updateSizeDisplay();
        }

        @Override
        public void onFinished() {

          // This does not dismiss the dialog. Because showLoadingDialog ignores calls while a
          // dialog exists, the loader that refreshApps starts keeps this dialog, and the loader's
          // onFinished dismisses it.
          showingLoadingDialog = false;
          removeWorkerFragment(deleteAppsTag);
          refreshApps();
        }

        @Override
        public void onFailure(Object result) {

          Snackbar.make(appsList, R.string.saved_apps_deleting_apps_failed,
              Snackbar.LENGTH_SHORT).setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              deleteSelectedApps();
            }
          }).show();
        }

        @Override
        public void onStarted() {

          showingLoadingDialog = true;
          loadingCancelable = true;
          loadingCancelOnTouchOutside = false;
          loadingMessage = getString(R.string.saved_apps_deleting_apps_info);
          showLoadingDialog(loadingMessage, loadingCancelable, loadingCancelOnTouchOutside);
        }
      };
    }

    return deleteCallback;
  }

  @Override
  public List getSelectedApps() {

    return appsAdapter.getSelectedApps();
  }

  /**
   * Clears the pending flag first so onResume will not repeat the call. With permission it shows
   * an interstitial. It adds a new worker only when nothing of that type sits under the tag, so
   * repeated taps do not start a second job.
   */
  protected void clearTempFolder() {

    clearTempPending = false;

    if (hasWritePermission()) {

      showInterstitial(true);
      Fragment worker = getSupportFragmentManager().findFragmentByTag(
          clearTempTag);
      if (!(worker instanceof ClearTempFolderWorker)) {

        worker = new ClearTempFolderWorker();
        getSupportFragmentManager().beginTransaction().add(worker, clearTempTag).commit();
      }
    } else {

      requestWritePermission(clearTempRequestCode);
    }
  }

  @Override
  public void onClick(View view) {

    if (view.getId() == R.id.image_view_select_all) {

      AnalyticsLogger.logTopMenuToggleSelectAllSaved(this);
      selectAll();
    } else if (view.getId() == R.id.image_button_delete_selected) {

      // Confirmation is asked only when rows are selected. Otherwise the hint snackbar anchors to
      // the list if it has rows, and to the empty-state text if not.
      if (getSelectedApps().size() > 0) {

        showConfirmationDialog(deleteConfirmId, getString(R.string.saved_apps_delete_confirmation_title),
            getString(R.string.saved_apps_delete_confirmation_message));
      } else if (appsAdapter.getData()
          .size() > 0) {

        Snackbar.make(appsList, R.string.saved_apps_delete_apps_not_selected,
            Snackbar.LENGTH_SHORT).show();
      } else {

        Snackbar.make(emptyTextView, R.string.saved_apps_delete_apps_not_selected,
            Snackbar.LENGTH_SHORT).show();
      }
    } else if (view.getId() == R.id.image_button_refresh) {

      refreshApps();
    } else if (view.getId() == R.id.image_button_clear_temporary_folder) {

      // Clearing always asks first, even when the temporary folder size is already zero.
      showConfirmationDialog(clearTempConfirmId, getString(R.string.saved_apps_clearing_temporary_confirmation_title),
          getString(R.string.saved_apps_clearing_temporary_confirmation_message));
    }
  }

  /**
   * contextApp was set from the long-pressed row's tag in onCreateContextMenu. Deletion here runs
   * directly on the UI thread without a worker, then updates the size line and the cached list.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {

    boolean handled = false;
    File targetFile;
    AppData appData = contextApp;

    if (appData != null) {

      switch (item.getItemId()) {

        case R.id.context_menu_saved_apps_delete:
          targetFile = new File(appData.getSourcePath());
          // The length is read before deleting because File.length() returns 0 once the file is
          // gone. For example, a 50,000,000-byte total minus a 12,000,000-byte APK leaves
          // 38,000,000.
          shareAppFolderSize -= targetFile.length();
          targetFile.delete();
          updateSizeDisplay();
          // The file is removed whether or not the entry is cached. Only the list refresh depends
          // on this check.
          if (cachedApps.contains(appData)){
            cachedApps.remove(appData);
            appsAdapter.setData(cachedApps);
            appsAdapter.notifyItemRangeChanged(0, cachedApps.size());
          }
          handled = true;
          break;
        default:
          break;
      }
    }

    return handled || super.onContextItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initSorting must come before bindViews. State is restored before the list is filled, so
    // updateSizeDisplay uses the restored sizes when cachedApps is reused.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_saved_apps);
    initSorting();
    initFeatures();
    bindViews();
    setupToolbar();
    setupAds();

    // restore instance state
    if (savedInstanceState != null) {

      appsAdapter.setSelectedApps(savedInstanceState.getParcelableArrayList(
          selectedAppsKey));
      shareAppFolderSize = savedInstanceState.getLong(shareAppFolderSizeKey);
      tempFolderSize = savedInstanceState.getLong(tempFolderSizeKey);
      showingLoadingDialog = savedInstanceState.getBoolean(showingLoadingDialogKey, false);
      loadingCancelable = savedInstanceState.getBoolean(loadingCancelableKey, false);
      loadingCancelOnTouchOutside = savedInstanceState.getBoolean(loadingCancelOnTouchOutsideKey, false);
      loadingMessage = savedInstanceState.getString(loadingMessageKey);
    }

    // fill the list with data
    if (cachedApps == null) {

      refreshApps();
    } else {
      appsAdapter.setData(cachedApps);
      updateSizeDisplay();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    getMenuInflater().inflate(R.menu.context_menu_saved_apps, menu);
    // A row tag that is not AppData throws ClassCastException here.
    contextApp = (AppData) v.getTag();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.saved_apps, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // detach the cached icons from their views
    Set<Map.Entry> cacheSet = getDrawableCache().entrySet();
    for (Map.Entry drawableEntry : cacheSet) {
      if (drawableEntry.getValue() != null) {
        ((Drawable) drawableEntry.getValue()).setCallback(null);
      }
    }
    List<AppData> data = appsAdapter.getData();
    for (AppData appData : data) {
      if (appData.getIcon() != null) {
        appData.getIcon()
            .setCallback(null);
      }
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {


    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {

    // Leaves showingLoadingDialog set, so onResume rebuilds the dialog with the stored message and
    // flags.
    dismissLoadingDialog();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

    // Read once for all three codes. A grant runs the action at once, or marks it pending if the
    // activity is not resumed. A denial with rationale offers a retry snackbar. Any other denial
    // offers a snackbar that opens this app's details page in system settings.
    final boolean showRationale = shouldShowWritePermissionRationale();

    switch (requestCode) {

      case clearTempRequestCode:
        // An empty result array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          if (isActivityResumed()) {

            clearTempFolder();
          } else {

            clearTempPending = true;
          }
        } else if (showRationale) {

          Snackbar.make(appsList, R.string.saved_apps_clearing_temporary_folder_failed,
              Snackbar.LENGTH_LONG).setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              clearTempFolder();
            }
          }).show();
        } else {

          Snackbar.make(appsList, R.string.need_write_to_external_permission,
              Snackbar.LENGTH_LONG).setAction(R.string.open_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // The package URI built from getPackageName opens this app's own details page.
              startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                  Uri.fromParts("package", getPackageName(), null)));
            }
          }).show();
        }
        break;
      case deleteRequestCode:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          if (isActivityResumed()) {

            deleteSelectedApps();
          } else {

            deletePending = true;
          }
        } else if (showRationale) {

          Snackbar.make(appsList, R.string.saved_apps_deleting_apps_failed,
              Snackbar.LENGTH_LONG).setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              deleteSelectedApps();
            }
          }).show();
        } else {

          Snackbar.make(appsList, R.string.need_write_to_external_permission,
              Snackbar.LENGTH_LONG).setAction(R.string.open_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                  Uri.fromParts("package", getPackageName(), null)));
            }
          }).show();
        }
        break;
      case refreshRequestCode:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          if (isActivityResumed()) {

            refreshApps();
          } else {

            refreshPending = true;
          }
        } else if (showRationale) {

          Snackbar.make(appsList, R.string.need_write_to_external_permission,
              Snackbar.LENGTH_LONG).setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              refreshApps();
            }
          }).show();
        } else {

          Snackbar.make(appsList, R.string.need_write_to_external_permission,
              Snackbar.LENGTH_LONG).setAction(R.string.open_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                  Uri.fromParts("package", getPackageName(), null)));
            }
          }).show();
        }

        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {

    super.onResume();
    // The dialog is rebuilt before any pending action runs. Each action clears its own pending
    // flag.
    if (showingLoadingDialog) {
      showLoadingDialog(loadingMessage, loadingCancelable, loadingCancelOnTouchOutside);
    }
    if (deletePending) {
      deleteSelectedApps();
    }
    if (clearTempPending) {
      clearTempFolder();
    }
    if (refreshPending) {
      refreshApps();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);
    // putParcelableArrayList needs an ArrayList, so the selection is copied into one. cachedApps
    // is not saved here because it is static.
    outState.putParcelableArrayList(selectedAppsKey, new ArrayList(
        appsAdapter.getSelectedApps()));
    outState.putBoolean(showingLoadingDialogKey, showingLoadingDialog);
    outState.putBoolean(loadingCancelableKey, loadingCancelable);
    outState.putBoolean(loadingCancelOnTouchOutsideKey, loadingCancelOnTouchOutside);
    outState.putString(loadingMessageKey, loadingMessage);
    outState.putLong(shareAppFolderSizeKey, shareAppFolderSize);
    outState.putLong(tempFolderSizeKey, tempFolderSize);
  }

  /**
   * The worker takes its input from the activity, which offers the adapter's selection through
   * getSelectedApps. A worker already under the tag is reused rather than duplicated.
   */
  protected void deleteSelectedApps() {

    deletePending = false;

    if (hasWritePermission()) {

      showInterstitial(true);
      Fragment worker = getSupportFragmentManager().findFragmentByTag(
          deleteAppsTag);
      if (!(worker instanceof DeleteAppsWorker)) {

        worker = new DeleteAppsWorker();
        getSupportFragmentManager().beginTransaction().add(worker, deleteAppsTag).commit();
      }
    } else {

      requestWritePermission(deleteRequestCode);
    }
  }

  /**
   * Unlike delete and clear, a refresh shows no interstitial.
   */
  protected void refreshApps() {

    refreshPending = false;

    if (hasWritePermission()) {

      Fragment worker = getSupportFragmentManager().findFragmentByTag(
          dataLoaderTag);
      if (!(worker instanceof DataLoaderWorker)) {

        worker = new DataLoaderWorker();
        getSupportFragmentManager().beginTransaction().add(worker, dataLoaderTag).commit();
      }
    } else {

      requestWritePermission(refreshRequestCode);
    }
  }
}
