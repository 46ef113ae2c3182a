/*
 * Posts a form-encoded sign-in to AppConfig.loginUrl and caches the raw answer. It parses the
 * answer into UserSession.authInfo and stores a result code through CacheUtil. It then wakes
 * SopCast's main handler. Code 0 or -12 from the server counts as signed in. An unreachable server
 * yields -11 and an unparsable answer -1.
 */
package app.data;

import android.util.Log;

import app.AppConfig;
import app.PageIds;
import app.util.CacheUtil;

import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopCast;
import org.sopcast.android.beans.AuthInfo;

/** Signs in at the selected server entry, then tells SopCast.mainHandler the result. */
public class AuthTask implements Runnable {
    public static final String TAG = "AuthTask";
    public final UserSession session;
    public final HttpParams params;

    public AuthTask(UserSession session, HttpParams params) {
        this.session = session;
        this.params = params;
    }

    @Override
    public void run() {
        int code;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                // Joins the pairs with & and sends a null value as empty: user "a b" followed by
                // password null gives user=a+b&password=.
                body.append(body.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.loginUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            String answer = ConfigData.readText(connection.getInputStream());
            // An answer without an integer code throws JSONException here, so it is neither cached
            // nor turned into AuthInfo, and the session is not made current.
            code = new JSONObject(answer).getInt("code");
            CacheUtil.putString(PageIds.authCacheKey, answer);
            UserSession.authInfo = AuthInfo.from(answer);
            SessionStore.current = session;
        } catch (IOException e) {
            Log.w(TAG, "server unreachable: " + e);
            // HttpURLConnection also throws IOException from getInputStream for an error status,
            // so those replies end here as -11 too.
            code = -11;
        } catch (JSONException e) {
            Log.w(TAG, "unreadable answer: " + e);
            code = -1;
        }
        // Stored before the message is sent, because SopCast.handleMessage reads this code back to
        // decide whether the sign-in succeeded.
        CacheUtil.putInt(PageIds.loginCodeKey, code);
        SopCast.mainHandler.sendEmptyMessage(SopCast.MSG_LOGIN_RESULT);
    }
}
