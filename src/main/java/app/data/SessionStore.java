/*
 * reset forgets both the answered session and the one about to be sent.
 */
package app.data;

/** The session that the server last answered. */
public class SessionStore {
    public static UserSession current;

    public void reset() {
        current = null;
        ConfigData.session = null;
    }
}
