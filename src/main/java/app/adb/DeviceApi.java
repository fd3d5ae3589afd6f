/*
 * Gathers the device queries and the Settings.Global access the app needs behind one interface;
 * AndroidDeviceApi backs it with the platform.
 */
package app.adb;

/** Zugriff auf Geräteeinstellungen und Paketstatus. */
public interface DeviceApi {
    int getSdkVersion();

    boolean hasSecureSettingsPermission();

    boolean hasHomeActivity();

    String getPackageName();

    long getGlobalLong(String name, long defaultValue);

    int getGlobalInt(String name, int defaultValue);

    boolean putGlobalInt(String name, int value);

    PackageState getEnabledState(String packageName);
}
