/*
 * Holds one photo's fields as the backend sends them, filled by mapFromData and read by the feed
 * screens. FavLikeHelper maps the server's answer into the same object after each like or
 * favourite change, so its like state and count follow the server's.
 */
package net.lanrivio.sosyopop.Attributes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A photo as the backend answers it. isLiked and isFavorited are 0 or 1 for the asking user.
 */
public class Photo implements Serializable {
    private String id;
    private String picture;
    private String caption;
    private String time;
    private int likeCount;
    private int isLiked;
    private int isFavorited;

    public void mapFromData(JSONObject data) throws JSONException {
        // getString throws when "id" is missing, before any field is assigned, so such data leaves
        // the photo unchanged; the other fields fall back to an empty string or 0.
        id = data.getString("id");
        picture = data.optString("picture");
        caption = data.optString("caption");
        time = data.optString("time");
        likeCount = data.optInt("like_count");
        isLiked = data.optInt("is_liked");
        isFavorited = data.optInt("is_favorited");
    }

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getCaption() {
        return caption;
    }

    public String getTime() {
        return time;
    }

    /**
     * The like count with Turkish digit grouping, e.g. 1234 as "1.234".
     */
    public String getFormattedLikeCount() {
        // A new formatter is made on each call, with the locale's grouping rather than the
        // device's.
        return NumberFormat.getIntegerInstance(new Locale("tr", "TR")).format(likeCount);
    }

    public int getIsLiked() {
        return isLiked;
    }

    public int getIsFavorited() {
        return isFavorited;
    }
}
