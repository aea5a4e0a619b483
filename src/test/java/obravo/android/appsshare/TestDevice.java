/*
 * Fakes device state for Robolectric tests through shadows of the shared RuntimeEnvironment
 * application. install registers a PackageInfo whose source dirs point at a real temp file and
 * sets an icon for it. idleUntil pumps the main looper so that results posted from background work
 * get delivered. mountStorage makes external storage look mounted and writable. All of these must
 * run inside a Robolectric test, before the code that reads this state.
 */
package obravo.android.appsshare;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The device's part for the tests and the start: installed packages, storage, the main looper. */
final class TestDevice {

  private TestDevice() {}

  /** Installs a package whose APK is a real file of apkBytes bytes; returns that file. */
  static File install(String packageName, String label, String version, int apkBytes, boolean system)
      throws Exception {
    File apk = File.createTempFile(packageName, ".apk");
    Files.write(apk.toPath(), new byte[apkBytes]);
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionName = version;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.nonLocalizedLabel = label;
    info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    // hashCode % 10000 lies in -9999..9999, so the uid falls in 10000..19999; two packages may
    // share one.
    info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 10000);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | packageName.hashCode()));
    return apk;
  }

  /** Runs the main looper until the condition holds (background work posts its results there). */
  static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // At most 400 rounds of 10 ms, about 4 s. It then returns without error even if the condition
    // still fails.
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Mounts the external storage and grants the permission to write it. */
  static void mountStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }
}
