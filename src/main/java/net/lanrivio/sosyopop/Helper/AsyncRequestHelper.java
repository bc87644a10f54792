package net.lanrivio.sosyopop.Helper;

import android.os.AsyncTask;

import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One backend request: a POST of the map as form fields when isPost, else a GET. An answer whose
 * code is 200 goes to onRequestComplete whole; any other answer, or a failed request, to onError.
 */
public class AsyncRequestHelper extends AsyncTask<String, Void, JSONObject> {
    protected final HashMap<String, String> postData;
    private final boolean isPost;
    private AsyncRequestListener listener;
    private String error;

    public AsyncRequestHelper(HashMap<String, String> postData, boolean isPost) {
        this.postData = postData;
        this.isPost = isPost;
    }

    public void setListener(AsyncRequestListener listener) {
        this.listener = listener;
    }

    /**
     * With the system property sosyopop.server set (e.g. http://127.0.0.1:8080), its value
     * replaces the URL's scheme and host; without it the URL stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("sosyopop.server");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(urls[0])).openConnection();
            if (isPost) {
                connection.setDoOutput(true);
                send(connection);
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (IOException | JSONException e) {
            error = e.toString();
            return null;
        }
    }

    /**
     * Writes the map as url-encoded form fields; fields without a value are left out.
     */
    protected void send(HttpURLConnection connection) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : postData.entrySet()) {
            if (field.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null && result.optString("code").equals("200")) {
            listener.onRequestComplete(result);
        } else {
            listener.onError(result != null ? result.optString("message") : error);
        }
    }
}
