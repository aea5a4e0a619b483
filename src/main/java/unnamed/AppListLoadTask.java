/*
 * Builds the list of apps shown to the user on a background thread, each as an AppData with label,
 * version name, APK path, package, uid, system flag and, optionally, an icon. loadApps first reads
 * all installed applications and, if that throws or yields nothing, falls back to activities that
 * answer the launcher intent. Icons come from a caller-supplied map keyed by package name. With
 * loadIcons set, missing icons are loaded from the package manager and written back, so the map
 * works as a cache across runs. The context and the map are held weakly.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import obravo.android.appsshare.data.AppData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListLoadTask extends BackgroundTask {
    private WeakReference contextRef;
    private WeakReference<HashMap<String, Drawable>> mapRef;
    /**
     * When false, only icons already in the map are attached, and nothing new is loaded.
     */
    private boolean loadIcons;

    public AppListLoadTask(Context context, boolean loadIcons , HashMap<String, Drawable> map, TaskCallback callback) {
        super(callback);
        this.contextRef = new WeakReference<Context>(context);
        this.mapRef = new WeakReference<HashMap<String, Drawable>>(map);
        this.loadIcons = loadIcons;
    }

    /**
     * Queries activities for ACTION_MAIN with CATEGORY_LAUNCHER. Unlike loadInstalledApps there is
     * no package deduplication here, so a package with several launcher activities yields several
     * entries.
     */
    private List<AppData> loadLauncherApps() {
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppData> installedApps = new ArrayList();
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            List<ResolveInfo> resolvedApps = context.getPackageManager().queryIntentActivities(main, 0);
            HashMap<String, Drawable> map = this.mapRef.get();
            for (ResolveInfo resolvedApp : resolvedApps) {
                // Re-read on each pass, so once the context is collected the loop stops and
                // returns the apps gathered so far.
                context = (Context) this.contextRef.get();
                if (context == null) {
                    break;
                }
                if (resolvedApp.activityInfo != null) {
                    // Stays null when the package lookup fails for any reason, and the app is
                    // still listed.
                    String version = null;
                    try {
                        version = context.getPackageManager().getPackageInfo(resolvedApp.activityInfo.packageName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    } catch (Exception e) {
                    }
                    AppData app = new AppData(resolvedApp.activityInfo.loadLabel(context.getPackageManager()).toString(), version, resolvedApp.activityInfo.applicationInfo != null ? resolvedApp.activityInfo.applicationInfo.publicSourceDir : null, resolvedApp.activityInfo.packageName, resolvedApp.activityInfo.applicationInfo.name, AppActions.isSystemApp(resolvedApp));
                    app.setUid(resolvedApp.activityInfo.applicationInfo.uid);
                    try {
                        // The cached icon is checked first, so a later run with the same map skips
                        // the package manager for that package.
                        if (map != null && map.containsKey(app.getPackageName())) {
                            app.setIcon(map.get(app.getPackageName()));
                        }
                        if (app.getIcon() == null && loadIcons) {
                            app.setIcon(context.getPackageManager().getApplicationIcon(app.getPackageName()));
                            if (map != null && app.getIcon() != null) {
                                map.put(app.getPackageName(), app.getIcon());
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    installedApps.add(app);
                }
            }
        }
        return installedApps;
    }

    private List<AppData> loadInstalledApps() {
        // Holds package names already handled, so a package that appears again in the installed
        // list is skipped after its first entry.
        List<String> guardList = new ArrayList();
        List<AppData> installedApps = new ArrayList();
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            List<ApplicationInfo> resolvedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            HashMap<String, Drawable> map = this.mapRef.get();
            for (ApplicationInfo resolvedApp : resolvedApps) {
                context = (Context) this.contextRef.get();
                if (context == null) {
                    break;
                } else if (!(resolvedApp == null || guardList.contains(resolvedApp.packageName))) {
                    guardList.add(resolvedApp.packageName);
                    String version = null;
                    try {
                        version = context.getPackageManager().getPackageInfo(resolvedApp.packageName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    } catch (Exception e) {
                    }
                    AppData app = new AppData(resolvedApp.loadLabel(context.getPackageManager()).toString(), version, resolvedApp != null ? resolvedApp.publicSourceDir : null, resolvedApp.packageName, resolvedApp.name, AppActions.isSystemApp(resolvedApp));
                    app.setUid(resolvedApp.uid);
                    try {
                        if (map != null && map.containsKey(app.getPackageName())) {
                            app.setIcon(map.get(app.getPackageName()));
                        }
                        if (app.getIcon() == null && loadIcons) {
                            app.setIcon(context.getPackageManager().getApplicationIcon(app.getPackageName()));
                            if (map != null && app.getIcon() != null) {
                                map.put(app.getPackageName(), app.getIcon());
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    installedApps.add(app);
                }
            }
        }
        return installedApps;
    }

    /**
     * Exceptions from both loaders are swallowed. The result is null only when the installed-app
     * loader throws and the fallback also throws. It is empty when nothing is found or when an
     * empty first result is followed by a failing fallback.
     */
    protected List<AppData> loadApps(Void... params) {
        List<AppData> items = null;

        try {
            items = loadInstalledApps();
        } catch (Exception e) {
        }
        // Fall back to launcher activities when the installed applications could not be read
        if (items == null || items.size() == 0) {
            try {
                items = loadLauncherApps();
            } catch (Exception e) {
            }
        }

        return items;
    }

    @Override
    public boolean isResultValid(Object result) {
        return hasItems((List) result);
    }

    /**
     * A null or empty list is rejected as a task result.
     */
    public boolean hasItems(List<AppData> items) {
        return items != null && items.size() > 0;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadApps((Void[]) params);
    }
}
