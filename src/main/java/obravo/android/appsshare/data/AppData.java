/*
 * Holds what the lists show for one installed app: six values from the constructor, with uid and
 * icon set afterwards. The APK size and modification time are read from the file on every call, so
 * they always match the file as it is now. Equality and the hash use only sourcePath, which lets
 * HashSet selections and List removals match copies that came through a Parcel.
 */
package obravo.android.appsshare.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One app of a list and the APK file it stands for. Two items are equal when they name the same
 * APK file, so a parcelled copy equals the original (the icon is not parcelled).
 */
public class AppData implements Parcelable {

  /**
   * Reads the fields in exactly the order writeToParcel writes them. The boolean travels as 1 or
   * 0, and the icon stays null.
   */
  public static final Creator<AppData> CREATOR = new Creator<AppData>() {
    @Override
    public AppData createFromParcel(Parcel in) {
      AppData app = new AppData(in.readString(), in.readString(), in.readString(), in.readString(),
          in.readString(), in.readInt() != 0);
      app.uid = in.readInt();
      return app;
    }

    @Override
    public AppData[] newArray(int size) {
      return new AppData[size];
    }
  };

  private final String label, versionName, sourcePath, packageName, name;
  private final boolean system;
  private int uid;
  private Drawable icon;

  public AppData(String label, String versionName, String sourcePath, String packageName, String name,
      boolean system) {
    this.label = label;
    this.versionName = versionName;
    this.sourcePath = sourcePath;
    this.packageName = packageName;
    this.name = name;
    this.system = system;
  }

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public String getLabel() {
    return label;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  /**
   * Taken from the package name: every installed APK is called base.apk, and the copies' names
   * must differ between apps.
   */
  public String getApkFileName() {
    return packageName + ".apk";
  }

  public boolean isSystem() {
    return system;
  }

  public long getApkSize() {
    // File.length gives 0 when the file is missing or unreadable, so such apps sort as the
    // smallest.
    return new File(sourcePath).length();
  }

  public long getLastModified() {
    // lastModified likewise gives 0 for a missing file.
    return new File(sourcePath).lastModified();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AppData && TextUtils.equals(sourcePath, ((AppData) o).sourcePath);
  }

  @Override
  public int hashCode() {
    // String.valueOf turns a null path into the text null, so hashCode never throws and two null
    // paths agree, as they do in TextUtils.equals.
    return String.valueOf(sourcePath).hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(label);
    out.writeString(versionName);
    out.writeString(sourcePath);
    out.writeString(packageName);
    out.writeString(name);
    out.writeInt(system ? 1 : 0);
    out.writeInt(uid);
  }
}
