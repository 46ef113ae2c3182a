/*
 * App-wide settings held in static fields: display switches and defaults that other code reads,
 * plus the four values of the chosen server entry.
 */
package app;

/** Static settings of the app, and the server entry of config "0" now selected. */
public class AppConfig {
    public static boolean showServerOption = true;
    public static boolean showAboutUs = true;
    public static boolean showVodConnType = false;
    public static boolean showServicePeriod = true;
    public static boolean allowLogout = true;
    public static boolean deviceLoginEnabled = true;
    public static boolean defaultAutoStart = false;
    public static int defaultPlayer = 0;

    /**
     * SopCast.selectEntry overwrites these four from fields 0 to 3 of the chosen entry, and
     * AuthTask posts its sign-in form to loginUrl.
     */
    public static String loginUrl = "";
    public static String secondConfigValue = "";
    public static String usernameSuffix = "";
    public static String fourthConfigValue = "";

    public static String savedHost;
    public static String savedUser;
    public static String savedPassword;
    public static String savedToken;

    public static String updateUrl = "http://127.0.0.1:18622/update.json";
}
