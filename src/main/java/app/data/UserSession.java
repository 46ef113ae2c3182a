/*
 * Immutable sign-in details, plus the static AuthInfo of the last accepted answer; buildParams
 * turns a session into the form fields that AuthTask posts.
 */
package app.data;

import com.lzy.okgo.model.HttpParams;

import org.sopcast.android.beans.AuthInfo;

/** What a sign-in sends: login type (0 device, 1 account), user, password and device id. */
public class UserSession {
    public static AuthInfo authInfo;

    public final int loginType;
    public final String user;
    public final String password;
    public final String deviceId;

    public UserSession(int loginType, String user, String password, String deviceId) {
        this.loginType = loginType;
        this.user = user;
        this.password = password;
        this.deviceId = deviceId;
    }

    public static HttpParams buildParams(UserSession session) {
        HttpParams params = new HttpParams();
        // The type goes out as text, "0" or "1", beside the user, password and device fields.
        params.put("type", String.valueOf(session.loginType));
        params.put("user", session.user);
        params.put("password", session.password);
        params.put("device", session.deviceId);
        return params;
    }
}
