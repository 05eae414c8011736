// Stand-in for the Vimeo service, an outside service the player reaches only to turn a Vimeo page
// into its video file. It reads the page's player config (the stand-in server's data, or any
// server answering the same JSON) and returns the first progressive file's URL (a URL relative
// to the page is resolved against it).
package vimeo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vimeo {
    private final String url;

    public Vimeo(String url) {
        this.url = url;
    }

    /** Blocking: the video file URL from {"request":{"files":{"progressive":[{"url":...}]}}}, or null. */
    public String extractVideoUrl() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONArray files = config.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                // A file URL that starts with "/" is on the page's server.
                return files.length() > 0 ? new URL(new URL(url), files.getJSONObject(0).getString("url")).toString() : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
