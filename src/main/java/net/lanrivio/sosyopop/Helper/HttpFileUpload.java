/*
 * Sends a form's fields and an optional JPEG picture in one multipart POST, reusing
 * AsyncRequestHelper's background request and answer handling. doInBackground swaps in the URL
 * fixed at construction before calling the parent, and send replaces the body with the multipart
 * parts.
 */
package net.lanrivio.sosyopop.Helper;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the fields and, when there is one, the picture as multipart form data to the URL given
 * here; the URL passed to execute is not used. Answers as AsyncRequestHelper does.
 */
public class HttpFileUpload extends AsyncRequestHelper {
    private final String url;
    private final Bitmap picture;

    public HttpFileUpload(String url, Bitmap picture, HashMap<String, String> fields) {
        super(fields, true);
        this.url = url;
        this.picture = picture;
    }

    @Override
    protected JSONObject doInBackground(String... ignored) {
        return super.doInBackground(url);
    }

    @Override
    protected void send(HttpURLConnection connection) throws IOException {
        // The boundary carries the current time so a field value is unlikely to contain it; each
        // part opens with two dashes and the boundary, and the body ends with the boundary between
        // dashes.
        String boundary = "sosyopop" + System.currentTimeMillis();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, String> field : postData.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
        }
        if (picture != null) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"picture.jpg\""
                    + "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            // The bitmap is compressed at JPEG quality 90 straight into the request stream, and
            // the CRLF after it closes the part.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
