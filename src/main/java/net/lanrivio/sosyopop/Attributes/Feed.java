package net.lanrivio.sosyopop.Attributes;

import java.io.Serializable;

/**
 * One photo with the store that posted it, as the feeds show it.
 */
public class Feed implements Serializable {
    private Photo photo;
    private Store store;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }
}
