package net.lanrivio.sosyopop.Attributes;

import java.util.ArrayList;

/**
 * Banners above the main feed. The backend serves none, so the list is empty.
 */
public class PhotoFeedBannerAttributes {

    public static ArrayList<PhotoFeedBannerAttributes> getPhotoFeedBannerAttributes() {
        return new ArrayList<>();
    }
}
