/*
 * The three choices that SharingMethodDialog saves and then reports to its listener.
 */
package unnamed;

/**
 * How apps are shared: a store link, the APK file, or both.
 */
public enum SharingMethod {
    GOOGLE_PLAY_LINK, DEVICE_APK, BOTH
}
