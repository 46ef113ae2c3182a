/*
 * Shared constants: page positions in SopCast's pager, and the key names of values kept through
 * CacheUtil.
 */
package app;

public class PageIds {
    public static final int channelPage = 0;
    public static final int playerPage = 1;
    public static final int settingsPage = 2;
    /**
     * SopCast.onCheckedChanged routes onShow for tab 3 to the user fragment's login page, not to
     * the fourth pager fragment.
     */
    public static final int loginPage = 3;
    /**
     * Positions in the user fragment's own pager; SopCast.showAccount moves to entry 1.
     */
    public static final int[] pageIndexes = {0, 1};

    public static final String loginCodeKey = "login_code";
    /**
     * Same key as loginCodeKey, so both name one stored sign-in code.
     */
    public static final String loginResultKey = loginCodeKey;
    public static final String loginTypeKey = "login_type";
    public static final String usernameKey = "username";
    public static final String passwordKey = "password";
    public static final String userCacheKey = "user";
    public static final String authCacheKey = "auth";
    public static final String serviceCacheKey = "service";
    public static final String configCacheKey = "config";
    public static final String channelCacheKey = "channel";
}
