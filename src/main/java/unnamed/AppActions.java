/*
 * Static helpers that turn installed-app data into platform actions: building AppData from the
 * PackageManager, launching an app, sharing APK files or store links, and opening an app's
 * settings, store page or uninstall screen. Each method that starts an activity does so in a try
 * block. On ActivityNotFoundException or NullPointerException it shows a long toast and reports
 * through the matching AnalyticsLogger error method. shareApps reads two preferences, gathers Uris
 * and per-app text, then hands them to shareMultipleFiles or shareText. The class holds no fields;
 * getAppDataForUid and removeAppById change only the map or list passed in.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import obravo.android.appsshare.R;
import obravo.android.appsshare.data.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppActions {

	/**
	 * Resolves the uid to a package name, then builds AppData from its ApplicationInfo: label,
	 * version, source path, package name, class name and system flag. Returns null when the uid
	 * maps to no package. NameNotFoundException from getApplicationInfo or getApplicationIcon
	 * reaches the caller, while a failed version lookup only leaves the version null. Also stores
	 * the icon in applicationIcons, keyed by package name.
	 */
	public static AppData getAppDataForUid(Context context, int uid, HashMap applicationIcons) throws PackageManager.NameNotFoundException {
		AppData ad = null;
		String packageName = context.getPackageManager().getNameForUid(uid);
		if (packageName != null) {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
			String label = ai.loadLabel(context.getPackageManager()).toString();
			String version = null;

			try {
				version = context.getPackageManager().getPackageInfo(ai.packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException nnfe) {
				// IGNORE
			} catch (Exception e) {
				// IGNORE
			}

			ad = new AppData(label, version, ai != null ? ai.publicSourceDir : null, ai.packageName, ai.name, isSystemApp(ai));
			ad.setUid(ai.uid);
			ad.setIcon(context.getPackageManager().getApplicationIcon(ad.getPackageName()));
			// Null icons are not put into the map, so this call never adds a null entry for the
			// package.
			if (ad.getIcon() != null) {
				applicationIcons.put(ad.getPackageName(), ad.getIcon());
			}
		}
		return ad;
	}

	/**
	 * Removes the first AppData whose uid equals id. With no match the list is left unchanged, and
	 * later entries with the same uid stay in it.
	 */
	public static void removeAppById(int id, List<AppData> apps) {
		AppData ad = null;
		for (AppData app : apps) {
			if (id == app.getUid()) {
				ad = app;
				break;
			}
		}
		// Removal happens after the loop rather than inside it, because removing from the list
		// during the for-each iteration would throw ConcurrentModificationException.
		if (ad != null) {
			apps.remove(ad);
		}
	}

	/**
	 * Launches the given app.
	 *
	 * @param context
	 * @param appData
	 */
	public static void launchApp(Context context, AppData appData) {
		// getLaunchIntentForPackage may return null for a package with no launcher entry. Either
		// failure path ends in the same toast naming the app, plus a logOpenAppError report that
		// includes the package name.
		try {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(appData.getPackageName()));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getResources().getString(R.string.error_no_component_to_launch, appData.getLabel()),
					Toast.LENGTH_LONG).show();
			AnalyticsLogger.logOpenAppError(context,
					"Package: " + appData.getPackageName() + ", Message: " + e.getMessage());
		} catch (NullPointerException e) {
			Toast.makeText(context, context.getResources().getString(R.string.error_no_component_to_launch, appData.getLabel()),
					Toast.LENGTH_LONG).show();
			AnalyticsLogger.logOpenAppError(context,
					"Package: " + appData.getPackageName() + ", Message: " + e.getMessage());
		}
	}

	/**
	 * Opens a chooser for plain text with a fixed title and subject, and msg becomes the body.
	 * Failures show a toast and send the exception message to logShareError.
	 */
	public static void shareText(Context context, String msg) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.share_title));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_intent_chooser_title)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.error_no_component_to_share, Toast.LENGTH_LONG).show();
			AnalyticsLogger.logShareError(context, e.getMessage());
		} catch (NullPointerException e) {
			Toast.makeText(context, R.string.error_no_component_to_share, Toast.LENGTH_LONG).show();
			AnalyticsLogger.logShareError(context, e.getMessage());
		}
	}

	public static void shareMultipleFiles(Context context, ArrayList<Uri> uris, String msg) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.setType("*/*");
			sendIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.share_title));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_intent_chooser_title)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.error_no_component_to_share, Toast.LENGTH_LONG).show();
			AnalyticsLogger.logShareError(context, e.getMessage());
		} catch (NullPointerException e) {
			Toast.makeText(context, R.string.error_no_component_to_share, Toast.LENGTH_LONG).show();
			AnalyticsLogger.logShareError(context, e.getMessage());
		}
	}

	public static void shareApps(Context context, List<AppData> apps) {
		// A null or empty list does nothing: no chooser and no toast.
		if (apps != null && apps.size() > 0) {

			ArrayList<Uri> uris = new ArrayList<Uri>();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// An absent preference falls back to DEVICE_APK. A stored value matching none of the
			// three constants adds nothing in the loop and triggers neither share call below.
			String sharingMethod = settings.getString("obravo.android.appsshare.PREFERENCE_SHARING_METHOD", "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK");
			String shareMessage = context.getString(R.string.share_text);
			StringBuilder shareMessageBuilder = new StringBuilder();
			boolean preferenceShareChangeFileExtension = settings.getBoolean("obravo.android.appsshare.PREFERENCE_SHARING_CHANGE_FILE_EXTENSION", false);

			// Zipped names are resolved inside this folder, while versioned names are looked up in
			// its parent directory.
			String sharingPath = ShareStorage.getFolderPath(context, ShareStorage.getSharingFolder(), true);
			File folder = new File(sharingPath);

			for (AppData appData : apps) {
				if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.BOTH".equals(sharingMethod)) {
					// With the option on, the Uri points to the .apk.zip name in the sharing
					// folder. With it off, a copy named with the version is preferred, and the
					// installed APK at getSourcePath is used when that copy is absent. For
					// example, base.apk at version 2.0 is looked for as base_v2.0.apk.
					if (preferenceShareChangeFileExtension) {
						String zippedApkName = ApkFileNames.getZippedApkName(appData);
						uris.add(Uri.fromFile(new File(sharingPath, zippedApkName)));
					} else {
						String versionedApkName = ApkFileNames.getVersionedApkName(appData);
						File apk = new File(folder.getParentFile(), versionedApkName);
						if (apk.exists()) {
							uris.add(Uri.fromFile(apk));
						} else {
							File f = new File(appData.getSourcePath());
							uris.add(Uri.fromFile(f));
						}
					}
					// Each app adds one block ending in a blank line. In BOTH mode the block
					// includes the Play Store URL built from the package name.
					shareMessageBuilder.append(context.getString(R.string.share_text_both, appData.getLabel(), appData.getApkFileName(), "https://play.google.com/store/apps/details?id=" + appData.getPackageName()) + "\n\n");

				} else if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK".equals(sharingMethod)) {
					if (preferenceShareChangeFileExtension) {
						String zippedApkName = ApkFileNames.getZippedApkName(appData);
						uris.add(Uri.fromFile(new File(sharingPath, zippedApkName)));
					} else {
						String versionedApkName = ApkFileNames.getVersionedApkName(appData);
						File apk = new File(folder.getParentFile(), versionedApkName);
						if (apk.exists()) {
							uris.add(Uri.fromFile(apk));
						} else {
							File f = new File(appData.getSourcePath());
							uris.add(Uri.fromFile(f));
						}
					}
					shareMessageBuilder.append(context.getString(R.string.share_text_apk, appData.getLabel(), appData.getApkFileName()) + "\n\n");

				} else if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.GOOGLE_PLAY_LINK".equals(sharingMethod)) {
					// Link-only mode adds no Uris, only text carrying the store URL.
					shareMessageBuilder.append(context.getString(R.string.share_text_google_play, appData.getLabel(), "https://play.google.com/store/apps/details?id=" + appData.getPackageName()) + "\n\n");
				}
			}

			// The choice of sender mirrors the loop: file modes send the Uris with the message,
			// and link mode sends text only. For two apps the text is share_text + "\n\n" + block1
			// + "\n\n" + block2 + "\n\n".
			if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.BOTH".equals(sharingMethod) ||
					"obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK".equals(sharingMethod)) {
				shareMultipleFiles(context, uris, shareMessage + "\n\n" + shareMessageBuilder.toString());
			} else if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.GOOGLE_PLAY_LINK".equals(sharingMethod)) {
				shareText(context, shareMessage + "\n\n" + shareMessageBuilder.toString());
			}
		}
	}

	/**
	 * True when the FLAG_SYSTEM bit is set in flags. The ResolveInfo overload tests the same bit
	 * on the activity's ApplicationInfo.
	 */
	public static boolean isSystemApp(ApplicationInfo pkgInfo) {
		return ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	public static boolean isSystemApp(ResolveInfo ri) {
		return ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void openAppSettings(Context context, AppData appData) {
		try {
			Intent intent = null;
			// From Gingerbread on, the public app-details settings action is used with a package:
			// Uri. Earlier releases target the settings app's InstalledAppDetails activity by
			// class name and pass the package under both extra keys.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + appData.getPackageName()));
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", appData.getPackageName());
				intent.putExtra("pkg", appData.getPackageName());
			}

			if (intent != null) {
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getResources().getString(R.string.error_no_component_to_open_settings, appData.getLabel()),
					Toast.LENGTH_LONG).show();
			AnalyticsLogger.logSettingsError(context, e.getMessage());
		} catch (NullPointerException e) {
			Toast.makeText(context, context.getResources().getString(R.string.error_no_component_to_open_settings, appData.getLabel()),
					Toast.LENGTH_LONG).show();
			AnalyticsLogger.logSettingsError(context, e.getMessage());
		}
	}

	public static void openInGooglePlay(Context context, AppData appData) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appData.getPackageName()));
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.error_no_google_play_component, Toast.LENGTH_LONG).show();
			AnalyticsLogger.logPlayStoreViewError(context, e.getMessage());
		} catch (NullPointerException e) {
			Toast.makeText(context, R.string.error_no_google_play_component, Toast.LENGTH_LONG).show();
			AnalyticsLogger.logPlayStoreViewError(context, e.getMessage());
		}
	}

	public static void uninstallApp(Context context, AppData appData) {
		try {
			Uri packageUri = Uri.parse("package:" + appData.getPackageName());
			// ACTION_DELETE only asks the system to show its uninstall screen. The method returns
			// once that screen is requested, not when removal finishes.
			Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getResources().getString(R.string.error_no_component_to_uninstall, appData.getLabel()),
					Toast.LENGTH_LONG).show();
			AnalyticsLogger.logUninstallError(context, e.getMessage());
		} catch (NullPointerException e) {
			Toast.makeText(context, context.getResources().getString(R.string.error_no_component_to_uninstall, appData.getLabel()),
					Toast.LENGTH_LONG).show();
			AnalyticsLogger.logUninstallError(context, e.getMessage());
		}
	}

}
