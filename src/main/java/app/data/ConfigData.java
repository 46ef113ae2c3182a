/*
 * Holds the raw config JSON, read once at app start, and the session that the next sign-in sends.
 */
package app.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The app's configuration (assets/config.json) and the session of the sign-in under way. */
public class ConfigData {
    public static String json;
    public static UserSession session;

    /**
     * Collects all bytes first and decodes once as UTF-8, so characters split across reads stay
     * whole; the stream is closed afterwards.
     */
    public static String readText(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
