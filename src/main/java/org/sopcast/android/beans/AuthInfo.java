/*
 * Turns the sign-in server's JSON answer into an object of plain public fields, with a service
 * part and a user part. Each part stays null when its key is missing or does not hold a JSON
 * object.
 */
package org.sopcast.android.beans;

import org.json.JSONException;
import org.json.JSONObject;

/** The sign-in server's answer: the service and the user it signed in. */
public class AuthInfo {
    public ServiceBean service;
    public UserBean user;

    public static class ServiceBean {
        public String name;
        public String reseller;
        public int type;
    }

    public static class UserBean {
        public String user_name;
        public int user_status;
        /**
         * The tests fill this with milliseconds since the epoch, built from
         * System.currentTimeMillis().
         */
        public long EndTime;
    }

    /** The answer in json, or null where it is no JSON object. */
    public static AuthInfo from(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            AuthInfo info = new AuthInfo();
            JSONObject service = answer.optJSONObject("service");
            if (service != null) {
                info.service = new ServiceBean();
                info.service.name = service.optString("name");
                info.service.reseller = service.optString("reseller");
                // optInt and optLong give 0 for a missing or non-numeric value, so an absent
                // user_status reads the same as a status of 0.
                info.service.type = service.optInt("type");
            }
            JSONObject user = answer.optJSONObject("user");
            if (user != null) {
                info.user = new UserBean();
                // The null default keeps a missing user_name null. The service strings above use
                // plain optString, which turns a missing key into an empty string.
                info.user.user_name = user.optString("user_name", null);
                info.user.user_status = user.optInt("user_status");
                info.user.EndTime = user.optLong("EndTime");
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
