/*
 * Runs the main screen that lists installed apps and lets the user share or back up the checked
 * ones, or act on one app through a context menu. onCreate either reuses the static appDataList,
 * which is kept across activity instances along with iconCache, or adds an AppDataLoaderFragment.
 * Sharing and backup run in fragments added without a view and found again by tag. They get their
 * callbacks through getTaskCallback and their input through getAppsToProcess. A single app chosen
 * from the context menu sits in selectedApps and takes precedence over the adapter's checked rows.
 * A write-permission result only sets a pending flag, and onResume starts the pending work; the
 * loading dialog is likewise dropped on pause and rebuilt on resume from saved fields.
 */
package obravo.android.appsshare;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obravo.android.appsshare.data.AppData;
import obravo.android.appsshare.data.AppSelectionListener;
import obravo.android.appsshare.data.AppSorter;
import obravo.android.appsshare.data.AppsAdapter;
import obravo.android.appsshare.data.SortField;
import obravo.android.appsshare.data.SortOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AnalyticsLogger;
import unnamed.AppActions;
import unnamed.AppDataLoaderFragment;
import unnamed.AppDataLoaderHost;
import unnamed.BackupFragment;
import unnamed.BackupHost;
import unnamed.CompressFragment;
import unnamed.CompressHost;
import unnamed.SharingMethod;
import unnamed.SharingMethodListener;
import unnamed.SortBy;
import unnamed.SortOptionsListener;
import unnamed.SortType;
import unnamed.StoreLinks;
import unnamed.TaskCallback;
import unnamed.TaskCallbackProvider;
import unnamed.WorkerFragment;

/**
 * Hosts every worker fragment it starts: it implements the host interfaces those fragments query
 * and hands out one lazily built callback per worker type. Confirmation dialog results come back
 * through onDialogPositive and onDialogNegative, keyed by the action ids below.
 */
public class MainActivity extends BaseAdActivity
		implements BackupHost, CompressHost, SharingMethodListener, View.OnClickListener, SortOptionsListener,
		TaskCallbackProvider, AppDataLoaderHost {
	
	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate. The four loading-dialog
	 * keys restore its text and flags so onResume can redraw it after recreation, and the last key
	 * restores the adapter's selection.
	 */
	private final String keyShowingLoadingDialog = "obravo.android.appsshare.SAVED_INSTANCE_SHOWING_LOADING_DIALOG";
	private final String keyLoadingMessage = "obravo.android.appsshare.SAVED_INSTANCE_LOADING_MESSAGE";
	private final String keyLoadingCancelable = "obravo.android.appsshare.SAVED_INSTANCE_LOADING_CANCELABLE";
	private final String keyLoadingCancelOnTouchOutside = "obravo.android.appsshare.SAVED_INSTANCE_LOADING_CANCEL_ON_TOUCH_OUTSIDE";
	private final String keySelectedApps = "obravo.android.appsshare.SAVED_INSTANCE_SELECTED_APPS";

	/**
	 * Fragment tags that the start and continue methods use to find a worker already attached, so
	 * a second start while one exists reuses it instead of adding another.
	 */
	private final String tagBackupWorker = "br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.BACKUP";
	private final String tagAppDataLoader = "br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.APP_DATA_LOADER";
	private final String tagCompressWorker = "br.com.tattobr.android.core.FRAGMENT_TAG_WORKER.COMPRESS_AS_ZIP_OR_BACKUP";

	/**
	 * Package names compared case-insensitively against the loaded app list to decide whether to
	 * offer the matching store pages.
	 */
	private final String wcleanerPackage = "br.com.tattobr.android.wcleaner";
	private final String duplicateFilesFinderPackage = "br.com.tattobr.duplicatedfilesfinder";

	/**
	 * Request codes passed to requestWritePermission; onRequestPermissionsResult switches on them
	 * to decide whether to resume a backup or a compress-and-share.
	 */
	private final int backupRequestCode = 1;
	private final int shareRequestCode = 2;

	/**
	 * Action ids passed to showMessageDialog; the same id comes back to onDialogPositive or
	 * onDialogNegative to pick the follow-up step.
	 */
	private final int backupDialogAction = 1;
	final int backupCompleteDialogAction = 2;
	private final int compressDialogAction = 3;
	private final int whatsappCleanerAction = 4;
	private final int duplicateFinderAction = 5;

	/**
	 * These are static, so icons and the loaded list outlive one activity instance. onCreate skips
	 * reloading while appDataList is still set, and onBackPressed clears it so the next creation
	 * loads afresh.
	 */
	public static HashMap iconCache;
	static List appDataList;
	
	private SharedPreferences prefs;

	/**
	 * App whose row opened the context menu, read from the view tag in onCreateContextMenu and
	 * consumed by onContextItemSelected.
	 */
	private AppData contextApp;
	
	private BroadcastReceiver packageReceiver;
	private ProgressDialog loadingDialog;
	private TaskCallback backupCallbacks;
	private TaskCallback loaderCallbacks;
	private TaskCallback compressCallbacks;
	private DialogInterface.OnCancelListener cancelListener;
	private NavigationView.OnNavigationItemSelectedListener navigationListener;
	private AppSelectionListener selectionListener;
	private SearchView.OnQueryTextListener queryTextListener;
	/**
	 * Set when a write permission is granted; onResume then calls startBackup or
	 * startCompressAsZip, and each of those clears its flag first.
	 */
	private boolean pendingBackup;
	private boolean pendingShare;
	/**
	 * Loading-dialog state kept apart from the dialog object. onPause drops the dialog, but these
	 * values remain, and they survive recreation through the saved Bundle, so onResume can rebuild
	 * the same dialog.
	 */
	boolean showingLoadingDialog;
	boolean loadingCancelable;
	boolean loadingCancelOnTouchOutside;
	String loadingMessage;
	private ActionBarDrawerToggle drawerToggle;
	
	private MenuItem searchMenuItem;
	
	RecyclerView appsList;
	
	/**
	 * Holds a single app picked from the context menu; while it is not empty, getAppsToProcess
	 * prefers it over the adapter's selection.
	 */
	List selectedApps;
	FloatingActionButton shareFab;
	DrawerLayout drawerLayout;
	
	AppsAdapter adapter;
	AppSorter sorter;
	
	/**
	 * Read from preferences in initData and written back by savePreferences on every pause.
	 */
	boolean showSystemPackages;
	
	/**
	 * Lazy creation means every loading dialog shares one cancel listener instance.
	 */
	private DialogInterface.OnCancelListener getLoadingCancelListener() {
		if (cancelListener == null) {
			cancelListener = new LoadingCancelListener(this);
		}
		return cancelListener;
	}

	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED); 
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of the add or remove events.
		filter.addDataScheme("package");
		registerReceiver(getPackageReceiver(), filter);
	}

	/**
	 * apply() writes asynchronously, so a pause does not block on disk.
	 */
	final void savePreferences() {
		prefs.edit().putBoolean("obravo.android.appsshare.PREFERENCE_SHOW_SYSTEM_PACKAGES", showSystemPackages).apply();
	}

	/**
	 * Must run after setupViews, because the toggle binds to drawerLayout, which setupViews
	 * assigns; with a null layout the setDrawerListener call would throw NullPointerException.
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(true);
		}
		// onPostCreate syncs this toggle's state, and onConfigurationChanged and
		// onOptionsItemSelected forward to it.
		drawerToggle = new ActionBarDrawerToggle(
				this, 
				drawerLayout, 
				toolbar, 
				R.string.app_name, 
				R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle);
	}
		
    /**
     * Each view lookup is null-checked, so a layout lacking a view just skips that wiring. The
     * adapter and listeners must already exist, because initData and initListeners build them
     * earlier in onCreate.
     */
    private void setupViews() {
    	NavigationView navigationView = (NavigationView) findViewById(R.id.left_drawer);
    	if (navigationView != null) {
    		navigationView.setNavigationItemSelectedListener(navigationListener);
    		View navigationHeaderView = navigationView.getHeaderView(0);
    		if (navigationHeaderView != null) {
    			TextView title = (TextView) navigationHeaderView.findViewById(android.R.id.text1);
    			if (title != null) {
    				title.setText(TextUtils.concat(getString(R.string.app_name), " v", getAppVersion()));
    			}
    		}
    		Menu menu = navigationView.getMenu();
    		if (menu != null) {
    			MenuItem showSystemMenuItem = menu.findItem(R.id.action_settings_menu_show_system_apps);
    			if (showSystemMenuItem != null) {
    				showSystemMenuItem.setChecked(showSystemPackages);
    				showSystemMenuItem.setCheckable(showSystemPackages);
    			}
    		}
    	}
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		appsList = (RecyclerView) findViewById(R.id.apps_list);
		if (appsList != null) {
			appsList.setLayoutManager(linearLayoutManager);
			appsList.setAdapter(adapter);
			// The selection listener is attached only when the list view exists.
			adapter.setSelectionListener(selectionListener);
		}
		ImageView selectAll = (ImageView) findViewById(R.id.image_view_select_all);
		if (selectAll != null) {
			selectAll.setOnClickListener(this);
		}
    	shareFab = (FloatingActionButton) findViewById(R.id.fab_share_selected);
    	if (shareFab != null) {
    		shareFab.setOnClickListener(this);
    	}
    	ImageView imageBackup = (ImageView) findViewById(R.id.image_view_backup_selected);
		if (imageBackup != null) {
			imageBackup.setOnClickListener(this);
		}
		ImageView imageSettings = (ImageView) findViewById(R.id.image_view_button_settings);
		if (imageSettings != null) {
			imageSettings.setOnClickListener(this);
		}
		// Assigned here and used afterwards by setupToolbar, onBackPressed and onClick.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		}
    }

	/**
	 * Falls back to "-" if the package lookup throws; the catch takes any Throwable and only
	 * prints the trace.
	 */
	private String getAppVersion() {
		String version = "-";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Toggling is skipped when the list is empty.
	 */
	private void selectAll() {
		if (adapter.getData().size() > 0) {
			adapter.toggleSelectAll();
		}
	}
	
	// Offers the WhatsApp cleaner once when WhatsApp is installed without it
	final void checkWhatsAppCleaner() {
		// The scan stops as soon as both packages are seen. The dialog needs the first package
		// present and the cleaner absent, and the flag is saved before the dialog so it appears
		// only once. Every other case falls through to checkDuplicateFilesFinder, including a null
		// list or a flag already set, so one call never shows both offers.
		if (appDataList != null) {
			boolean showed = prefs.getBoolean("SAVED_WHATS_APP_CLEANER_SHOWED", false);
			if (!showed) {
				boolean foundWhatsApp = false;
				boolean foundCleaner = false;
				// Example: a list holding only the cleaner sets foundCleaner while foundWhatsApp
				// stays false, so no dialog is shown and the second check runs.
				for (AppData appData : (List<AppData>) appDataList) {
					if (appData != null) {
						if ("com.whatsapp".equalsIgnoreCase(appData.getPackageName())) {
							if (foundCleaner) {
								foundWhatsApp = true;
								break;
							} else {
								foundWhatsApp = true;
							}
						} else if (wcleanerPackage.equalsIgnoreCase(appData.getPackageName())) {
							if (foundWhatsApp) {
								foundCleaner = true;
								break;
							} else {
								foundCleaner = true;
							}
						}
					}
				}
				if (foundWhatsApp && !foundCleaner) {
					prefs.edit().putBoolean("SAVED_WHATS_APP_CLEANER_SHOWED", true).apply();
					cancelPendingAd();
					showMessageDialog(whatsappCleanerAction, getString(R.string.whatsapp_cleaner_title), 
							getString(R.string.whatsapp_cleaner_message), true);
				} else {
					checkDuplicateFilesFinder();
				}
			} else {
				checkDuplicateFilesFinder();
			}
		} else {
			checkDuplicateFilesFinder();
		}
	}

	// Reminds about the duplicated files finder at most once a week while it is not installed
	private void checkDuplicateFilesFinder() {
		// With a null list nothing happens here.
		if (appDataList != null) {
			boolean foundCleaner = false;
			for (AppData appData : (List<AppData>) appDataList) {
				if (appData != null) {
					if (duplicateFilesFinderPackage.equalsIgnoreCase(appData.getPackageName())) {
						foundCleaner = true;
						break;
					}
				}
			}
			if (!foundCleaner) {
				// firstTime is read before any write. On the very first call savedTime defaults to
				// now, so the difference is 0, nothing shows, and only the timestamp is stored.
				// Example: a time stored one week and one millisecond ago is more than 604,800,000
				// ms old, so the message shows and now is stored again.
				boolean firstTime = !prefs.contains("SAVED_DUPLICATED_FILES_FINDER_TIME");
				long now = System.currentTimeMillis();
				long savedTime = prefs.getLong("SAVED_DUPLICATED_FILES_FINDER_TIME", now);
				long timeToRemember = prefs.getLong("SAVED_DUPLICATED_FILES_FINDER_TIME_TO_REMEMBER", 1000L * 60L * 60L * 24L * 7L);
				if ((now - savedTime) > (1000L * 60L * 60L * 24L * 7L)) {
					// The stored interval starts at one week and gains a week at each showing
					// while below four weeks: 1, 2, 3, then 4 weeks, where it stays.
					if (timeToRemember < (1000L * 60L * 60L * 24L * 7L * 4L)) {
						timeToRemember = timeToRemember + 1000L * 60L * 60L * 24L * 7L;
					}
					prefs.edit()
							.putLong("SAVED_DUPLICATED_FILES_FINDER_TIME", now)
							.putLong("SAVED_DUPLICATED_FILES_FINDER_TIME_TO_REMEMBER", timeToRemember)
							.apply();
					showMessageDialog(duplicateFinderAction, null, getString(R.string.dff_message), true);
				} else if (firstTime) {
					prefs.edit().putLong("SAVED_DUPLICATED_FILES_FINDER_TIME", now).apply();
				}
			}
		}
	}

    /**
     * Reuses the shared selectedApps list so that getAppsToProcess returns just this app if the
     * share takes the compress route.
     */
    private void shareSingleApp(AppData app) {
    	selectedApps.clear();
		selectedApps.add(app);
		shareApps(selectedApps);
    }

	/**
	 * The null check turns repeated calls into a no-op while a dialog is up, so onResume and
	 * onDialogNegative cannot stack dialogs. dismissLoadingDialog resets the field so the next
	 * call creates a new one. The last argument makes the progress indeterminate.
	 */
	void showLoadingDialog(String message, boolean cancelable, boolean cancelOnTouchOutside) {
		if (loadingDialog == null) {
			loadingDialog = ProgressDialog.show(this, null, message, true);
			loadingDialog.setCancelable(cancelable);
			loadingDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			loadingDialog.setOnCancelListener(getLoadingCancelListener());
		}
	}

	/**
	 * The share button shows while something is selected; the adapter redraws its own rows.
	 */
	void refreshSelectionViews() {
		if (adapter.getSelectedApps().isEmpty()) {
			shareFab.hide();
		} else {
			shareFab.show();
		}
	}

	/**
	 * The interstitial call comes before the share. selectedApps is cleared afterwards, so a later
	 * getAppsToProcess falls back to the adapter's selection.
	 */
	void startShareWork(List apps) {
		showInterstitial(true);
		AppActions.shareApps(this, apps);
		selectedApps.clear();
	}
	
	/**
	 * Compresses first when the sharing method is BOTH or DEVICE_APK (the default) and any of
	 * these holds: more than one app, the extension preference on, or the adapter reporting
	 * multiple files. Example: one app, default preferences and no multiple files share directly.
	 * Two apps with the default method go to startCompressAsZip, and any other method shares
	 * directly whatever the count. The compress path passes no list; getAppsToProcess is where
	 * this host exposes the apps.
	 */
	private void shareApps(List apps) {
		boolean needZipOrBackup = prefs.getBoolean("obravo.android.appsshare.PREFERENCE_SHARING_CHANGE_FILE_EXTENSION", false);
		boolean hasMoreThanOneAppData = adapter.hasMultipleFiles();
		String sharingType = prefs.getString("obravo.android.appsshare.PREFERENCE_SHARING_METHOD", "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK");
		if (((apps.size() > 1) || needZipOrBackup || hasMoreThanOneAppData) 
				&& ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.BOTH".equals(sharingType) 
						|| "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK".equals(sharingType))) {
			startCompressAsZip();
		} else {
			startShareWork(apps);
		}
	}
    
	/**
	 * prefs must already be set before this runs. A stored sort string that matches none of the
	 * known values leaves the sorter's own default for that setting.
	 */
	private void initData() {
		selectedApps = new ArrayList<>();
		sorter = new AppSorter();
		adapter = new AppsAdapter(getApplicationContext(), getIconCache());
		adapter.setHost(this);
		String lastSortBy = prefs.getString("obravo.android.appsshare.PREFERENCE_SORT_BY", "obravo.android.appsshare.PREFERENCE_SORT_BY.NAME");
		String lastSortType = prefs.getString("obravo.android.appsshare.PREFERENCE_SORT_TYPE", "obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC");
		showSystemPackages = prefs.getBoolean("obravo.android.appsshare.PREFERENCE_SHOW_SYSTEM_PACKAGES", false);
		adapter.setShowSystemPackages(showSystemPackages);
		if ("obravo.android.appsshare.PREFERENCE_SORT_BY.NAME".equals(lastSortBy)) {
			sorter.setSortField(SortField.LABEL);
		} else if ("obravo.android.appsshare.PREFERENCE_SORT_BY.SIZE".equals(lastSortBy)) {
			sorter.setSortField(SortField.APK_SIZE);
		} else if ("obravo.android.appsshare.PREFERENCE_SORT_BY.MODIFIED".equals(lastSortBy)) {
			sorter.setSortField(SortField.APK_LAST_MODIFIED);
		}
		if ("obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC".equals(lastSortType)) {
			sorter.setSortOrder(SortOrder.ASC);
		} else if ("obravo.android.appsshare.PREFERENCE_SORT_TYPE.DESC".equals(lastSortType)) {
			sorter.setSortOrder(SortOrder.DESC);
		}
	}

	/**
	 * These listeners are created before setupViews and onCreateOptionsMenu attach them, and each
	 * holds this activity.
	 */
	private void initListeners() {
		queryTextListener = new SearchQueryListener(this);
		navigationListener = new NavigationItemListener(this);
		selectionListener = new AppSelectionHandler(this);
	}

	/**
	 * Keeps showingLoadingDialog as it is, so a later onResume can show the dialog again.
	 */
	final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Lazily creates the shared static map; the adapter and getIcons receive this same instance.
	 */
	private HashMap getIconCache() {
		if (iconCache == null) {
			iconCache = new HashMap<>();
		}
		return iconCache;
	}
	
	@Override
	public boolean isCacheDisabled() {
		return false;
	}

	/**
	 * Returns null for any other worker type. Callbacks are built per activity instance, so a
	 * worker that asks after recreation gets the new instance's callback.
	 */
	@Override
	public TaskCallback getTaskCallback(WorkerFragment fragment) {
		TaskCallback callbackToSend = null;
		if (fragment instanceof AppDataLoaderFragment) {
			callbackToSend = getLoaderCallbacks();
		} else if (fragment instanceof BackupFragment) {
			callbackToSend = getBackupCallbacks();
		} else if (fragment instanceof CompressFragment) {
			callbackToSend = getCompressCallbacks();
		}
		return callbackToSend;
	}
	
	@Override
	public HashMap getIcons() {
		return getIconCache();
	}

	/**
	 * Example: after a context-menu backup, selectedApps holds one app, so only that app is
	 * processed even if three rows are checked. Once it is empty, the adapter's checked apps are
	 * used, and null comes back only when neither source is available.
	 */
	@Override
    public List getAppsToProcess() {
    	List apps = null;
    	if (selectedApps != null && selectedApps.size() > 0) {
    		apps = selectedApps;
    	} else if (adapter != null) {
    		apps = adapter.getSelectedApps();
    	}
    	return apps;
    }
    
    @Override
    public boolean shouldChangeFileExtension() {
		return prefs.getBoolean("obravo.android.appsshare.PREFERENCE_SHARING_CHANGE_FILE_EXTENSION", false);
	}

	/**
	 * One instance per activity, created on first request.
	 */
	public TaskCallback getLoaderCallbacks() {
		if (loaderCallbacks == null) {
			loaderCallbacks = new AppsLoadCallback(this);
		}
		return loaderCallbacks;
	}

	public TaskCallback getBackupCallbacks() {
		if (backupCallbacks == null) {
			backupCallbacks = new BackupCallback(this);
		}
		return backupCallbacks;
	}

	public TaskCallback getCompressCallbacks() {
		if (compressCallbacks == null) {
			compressCallbacks = new CompressCallback(this);
		}
		return compressCallbacks;
	}

	/**
	 * Lazy, so registerPackageReceiver and the unregisterReceiver call in onDestroy use the same
	 * object; unregistering an instance that was never registered throws IllegalArgumentException.
	 */
	public BroadcastReceiver getPackageReceiver() {
		if (packageReceiver == null) {
			packageReceiver = new PackageChangeReceiver(this);
		}
		return packageReceiver;
	}

	@Override
	public void onDialogPositive(int action, boolean hasInputText, Bundle result) {
		if (action == backupDialogAction) {
			continueBackup();
		} else if (action == compressDialogAction) {
			continueCompressAsZip();
		} else if (action == whatsappCleanerAction) {
			try {
				AnalyticsLogger.logDownloadSuccess(getApplicationContext());
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.tattobr.android.wcleaner&utm_source=shareapps&utm_medium=dialog&utm_content=startup_dialog&utm_campaign=shareapps" + StoreLinks.getTrackingParams(this)));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Snackbar.make(appsList, R.string.error_no_google_play_component, Snackbar.LENGTH_LONG).show();
			}
		} else if (action == backupCompleteDialogAction) {
			showInterstitial(true);
		} else if (action == duplicateFinderAction) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.tattobr.duplicatedfilesfinder&utm_source=shareapps&utm_medium=dialog&utm_content=startup_dialog&utm_campaign=shareapps" + StoreLinks.getTrackingParams(this)));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Snackbar.make(appsList, R.string.error_no_google_play_component, Snackbar.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDialogNegative(int action, boolean hasInputText, Bundle result) {
		if (action == backupDialogAction || action == compressDialogAction) {
			showLoadingDialog(loadingMessage, loadingCancelable, loadingCancelOnTouchOutside);
		} else if (action == whatsappCleanerAction) {
			AnalyticsLogger.logDownloadCancelled(getApplicationContext());
		}
	}

	@Override
	public void onSharingMethodChanged(SharingMethod method) {
	}
	
	@Override
	public void onSortOptionsChanged(SortBy by, SortType type) {
		switch (by) {
			case NAME:
				sorter.setSortField(SortField.LABEL);
				break;
			case SIZE:
				sorter.setSortField(SortField.APK_SIZE);
				break;
			case MODIFIED:
				sorter.setSortField(SortField.APK_LAST_MODIFIED);
				break;
		}
		switch (type) {
			case ASC:
				sorter.setSortOrder(SortOrder.ASC);
				break;
			case DESC:
				sorter.setSortOrder(SortOrder.DESC);
				break;
		}
		adapter.sort(sorter);
	}
	
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
			appDataList = null;
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.fab_share_selected) {
			AnalyticsLogger.logTopMenuShare(this);
			if (adapter.getSelectedApps().size() > 0) {
				shareApps(adapter.getSelectedApps());
			} else {
				Snackbar.make(appsList, R.string.saved_apps_delete_apps_not_selected, Snackbar.LENGTH_SHORT).show();
			}
		} else if (clickedView.getId() == R.id.image_view_select_all) {
			AnalyticsLogger.logTopMenuToggleSelectAll(this);
			selectAll();
		} else if (clickedView.getId() == R.id.image_view_backup_selected) {
			AnalyticsLogger.logTopMenuBackup(this);
			if (adapter.getSelectedApps().size() > 0) {
				startBackup();
			} else {
				Snackbar.make(appsList, R.string.saved_apps_delete_apps_not_selected, Snackbar.LENGTH_SHORT).show();
			}
		} else if (clickedView.getId() == R.id.image_view_button_settings) {
			if (!drawerLayout.isDrawerVisible(GravityCompat.START)) {
				AnalyticsLogger.logTopMenuOpenLeftMenu(this);
				drawerLayout.openDrawer(GravityCompat.START);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean processedWithContext = false;
		if (contextApp != null) {
			AppData app = contextApp;
			switch (item.getItemId()) {
				case R.id.context_menu_backup:
					AnalyticsLogger.logBackupSelected(this);
					selectedApps.clear();
					selectedApps.add(app);
					startBackup();
					processedWithContext = true;
					break;
				case R.id.context_menu_share:
					AnalyticsLogger.logShareSelected(this);
					shareSingleApp(app);
					processedWithContext = true;
					break;
				case R.id.context_menu_launch_app:
					AnalyticsLogger.logOpenAppSelected(this);
					AppActions.launchApp(this, app);
					processedWithContext = true;
					break;
				case R.id.context_menu_settings:
					AnalyticsLogger.logSettingsSelected(this);
					AppActions.openAppSettings(this, app);
					processedWithContext = true;
					break;
				case R.id.context_menu_google_play:
					AnalyticsLogger.logPlayStoreSelected(this);
					AppActions.openInGooglePlay(this, app);
					processedWithContext = true;
					break;
				case R.id.context_menu_uninstall:
					AnalyticsLogger.logUninstallSelected(this);
					AppActions.uninstallApp(this, app);
					processedWithContext = true;
					break;
			}
		}
		return processedWithContext || super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initData();
        initListeners();
        setupViews();
        setupToolbar();
		setupAds();
		registerPackageReceiver();
		if (savedInstanceState != null) {
			showingLoadingDialog = savedInstanceState.getBoolean(keyShowingLoadingDialog, false);
			loadingCancelable = savedInstanceState.getBoolean(keyLoadingCancelable, false);
			loadingCancelOnTouchOutside = savedInstanceState.getBoolean(keyLoadingCancelOnTouchOutside, false);
			loadingMessage = savedInstanceState.getString(keyLoadingMessage);
		}
		// When no list survives, the share button is hidden and the loader fragment is started.
		// Otherwise the list is reused, the saved selection is applied, and the button is hidden
		// if nothing is selected.
		if (appDataList == null) {
			shareFab.hide();
			startAppDataLoader();
		} else {
			adapter.setData(appDataList);
			if (savedInstanceState != null) {
				adapter.setSelectedApps(savedInstanceState.getParcelableArrayList(keySelectedApps));
			}
			if (adapter.getSelectedApps().size() == 0) {
				shareFab.hide();
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View viewClicked, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, viewClicked, menuInfo);
		getMenuInflater().inflate(R.menu.context_menu, menu);
		// The clicked row's tag must be an AppData, or this cast throws ClassCastException.
		contextApp = (AppData) viewClicked.getTag();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		
		searchMenuItem = menu.findItem(R.id.action_search);

		// Relies on the search item having an action view; the query and expand listeners hold
		// this activity.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setQueryHint(getString(R.string.action_search));
		searchView.setOnQueryTextListener(queryTextListener);
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SearchExpandListener(this));

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		Set<Map.Entry<String, Drawable>> cache = getIconCache().entrySet();
		for (Map.Entry<String, Drawable> entry : cache) {
			if (entry.getValue() != null) {
				entry.getValue().setCallback(null);
			}
		}
		List<AppData> allApps = adapter.getData();
		for (AppData appData : allApps) {
			if (appData.getIcon() != null) {
				appData.getIcon().setCallback(null);
			}
		}
		unregisterReceiver(getPackageReceiver());
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		savePreferences();
		dismissLoadingDialog();
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		boolean showRationale = shouldShowWritePermissionRationale();
		switch (requestCode) {
			case backupRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pendingBackup = true;
				} else {
					// When shouldShowWritePermissionRationale() returns true the snackbar offers a
					// retry. Otherwise it offers to open settings.
					if (showRationale) {
						Snackbar.make(appsList, R.string.backup_apps_failed, Snackbar.LENGTH_LONG)
								.setAction(R.string.try_again, new StartBackupClickListener(this)).show();
					} else {
						Snackbar.make(appsList, R.string.need_write_to_external_permission, Snackbar.LENGTH_LONG).setAction(R.string.open_settings, new BackupSettingsAction(this)).show();
					}
				}
				break;
			case shareRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pendingShare = true;
				} else {
					if (showRationale) {
						Snackbar.make(appsList, R.string.share_apps_failed, Snackbar.LENGTH_LONG)
								.setAction(R.string.try_again, new StartCompressClickListener(this)).show();
					} else {
						Snackbar.make(appsList, R.string.need_write_to_external_permission, Snackbar.LENGTH_LONG).setAction(R.string.open_settings, new ShareSettingsAction(this)).show();
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showingLoadingDialog) {
			showLoadingDialog(loadingMessage, loadingCancelable, loadingCancelOnTouchOutside);
		}
		if (pendingBackup) {
			startBackup();
		}
		if (pendingShare) {
			startCompressAsZip();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(keyShowingLoadingDialog, showingLoadingDialog);
		outState.putBoolean(keyLoadingCancelable, loadingCancelable);
		outState.putBoolean(keyLoadingCancelOnTouchOutside, loadingCancelOnTouchOutside);
		outState.putString(keyLoadingMessage, loadingMessage);
		outState.putParcelableArrayList(keySelectedApps, new ArrayList(adapter.getSelectedApps()));
	}

	@Override
	public boolean onSearchRequested() {
		if (searchMenuItem != null) {
			MenuItemCompat.expandActionView(searchMenuItem);
		}
		return super.onSearchRequested();
	}

	protected void startAppDataLoader() {
		// If a loader fragment is already attached under the tag, nothing is added.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagAppDataLoader);
		if (!(fragment instanceof AppDataLoaderFragment)) {
			fragment = new AppDataLoaderFragment();
			getSupportFragmentManager().beginTransaction().add(fragment, tagAppDataLoader).commit();
		}
	}

	/**
	 * Clearing pendingBackup first stops onResume from repeating the start. Without the
	 * permission, the request goes out with backupRequestCode, which onRequestPermissionsResult
	 * matches.
	 */
	protected void startBackup() {
		pendingBackup = false;
		if (hasWritePermission()) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagBackupWorker);
			if (!(fragment instanceof BackupFragment)) {
				fragment = new BackupFragment();
				getSupportFragmentManager().beginTransaction().add(fragment, tagBackupWorker).commit();
			}
		} else {
			requestWritePermission(backupRequestCode);
		}
	}

	/**
	 * Same pattern as startBackup, with pendingShare, the compress tag and shareRequestCode.
	 */
	protected void startCompressAsZip() {
		pendingShare = false;
		if (hasWritePermission()) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagCompressWorker);
			if (!(fragment instanceof CompressFragment)) {
				fragment = new CompressFragment();
				getSupportFragmentManager().beginTransaction().add(fragment, tagCompressWorker).commit();
			}
		} else {
			requestWritePermission(shareRequestCode);
		}
	}

	/**
	 * Does nothing when no backup worker is attached; onDialogPositive calls this after the backup
	 * confirmation.
	 */
	protected void continueBackup() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagBackupWorker);
		if (fragment != null && fragment instanceof BackupFragment) {
			((BackupFragment) fragment).proceed();
		}
	}

	/**
	 * Does nothing when no compress worker is attached; onDialogPositive calls this after the
	 * compress confirmation.
	 */
	protected void continueCompressAsZip() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagCompressWorker);
		if (fragment != null && fragment instanceof CompressFragment) {
			((CompressFragment) fragment).proceed();
		}
	}
}
