/*
 * Decodes the picture behind a content Uri into a Bitmap, opening the stream through the
 * activity's content resolver and closing it whatever the decode does.
 */
package net.lanrivio.sosyopop.ImageProcessing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LoadPictureHelper {

    /**
     * The picture at the Uri; FileNotFoundException when there is none.
     */
    public static Bitmap getPhoto(Activity activity, Uri uri) throws FileNotFoundException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            // decodeStream gives null rather than throwing when the data is not an image.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // A failing close is swallowed so it cannot replace the decoded bitmap or the
                // decode's own exception.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
