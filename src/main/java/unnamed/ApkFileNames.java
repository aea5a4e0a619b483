/*
 * Derives APK file names by rewriting ".apk" in getApkFileName(), e.g. base.apk at version 1.2
 * becomes base_v1.2.apk or base.apk.zip; null AppData returns null.
 */
package unnamed;

import obravo.android.appsshare.data.AppData;

public class ApkFileNames {

	public static String getVersionedApkName(AppData appData) {
		if (appData != null) {
			String versionName = appData.getVersionName();
			return appData.getApkFileName().replace(".apk", "_v" + versionName + ".apk");
		}
		return null;
	}

	public static String getZippedApkName(AppData appData) {
		if (appData != null) {
			return appData.getApkFileName().replace(".apk", ".apk.zip");
		}
		return null;
	}
}
