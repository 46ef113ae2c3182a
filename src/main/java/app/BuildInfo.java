/*
 * UpdateManager compares versionCode with the server's latest release.
 */
package app;

/** The version of this build, as AndroidManifest.xml gives it. */
public class BuildInfo {
    public static final String versionName = "1.0";
    public static final int versionCode = 1;
}
