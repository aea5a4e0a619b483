/*
 * Drives the app under Robolectric the way a device would. It installs four fake packages through
 * TestDevice, one of them flagged as system, and gives the app its own icon. It then finds the
 * launcher activity through the manifest instead of naming a class, and starts it with setup().
 * Next it pumps the main looper until the RecyclerView has rows, prints each row's three text
 * fields, and draws the decor view into a PNG under target. Native graphics mode and the fixed
 * screen qualifiers let the drawing produce real pixels at a known size.
 */
package obravo.android.appsshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the device's part only. It installs a few packages, starts the launcher
 * activity of the manifest, waits for the app list and prints the rows the main screen shows, then
 * saves a picture of the screen. Run with {@code mvn -q test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

  @Test
  public void start() throws Exception {
    // Each APK is a real zero-filled file of the given byte count, so the four apps have clearly
    // different sizes.
    TestDevice.install("org.example.notes", "Notes", "2.1", 300_000, false);
    TestDevice.install("org.example.camera", "Camera", "1.4", 1_250_000, false);
    TestDevice.install("org.example.weather", "Weather", "5.0", 80_000, false);
    TestDevice.install("com.android.settings", "Settings", "15", 2_000_000, true);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(
        RuntimeEnvironment.getApplication().getPackageName(), new ColorDrawable(0xFF1565C0));

    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // get(0) throws if the manifest has no launcher activity for this package; the class is then
    // loaded by its name.
    ResolveInfo main = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launcher, 0).get(0);
    Activity activity = Robolectric.buildActivity(
        Class.forName(main.activityInfo.name).asSubclass(Activity.class)).setup().get();

    RecyclerView list = activity.findViewById(R.id.apps_list);
    // The list fills after background work, so without this wait getChildCount would be 0 and
    // nothing would print.
    TestDevice.idleUntil(() -> list.getChildCount() > 0);
    System.out.println("Apps on the main screen:");
    // Only rows that RecyclerView has laid out are children, so apps below the visible area are
    // not printed.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      System.out.println("  " + text(row, R.id.text_view_label) + " | " + text(row, R.id.text_view_version)
          + " | " + text(row, R.id.text_view_size));
    }

    View screen = activity.getWindow().getDecorView();
    // createBitmap throws on a zero width or height, which setup() avoids by laying out the
    // visible window first.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, which is the project root under mvn.
    File picture = new File("target/main-screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(picture)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture of the screen: " + picture);
  }

  /**
   * Throws if the row has no view with this id, or if that view is not a TextView.
   */
  private static CharSequence text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText();
  }
}
