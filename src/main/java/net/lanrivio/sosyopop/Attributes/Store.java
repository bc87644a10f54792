/*
 * Holds one backend user, filled from JSON by mapFromData and read by the profile header and the
 * search rows. Every read uses opt methods, so a missing key gives an empty string or a false flag
 * instead of an exception. Store is Serializable, so it can travel inside a Feed.
 */
package net.lanrivio.sosyopop.Attributes;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user of the backend; a store when isStore. The JSON names are the ones the profile update sends.
 */
public class Store implements Serializable {
    private String userId;
    private String userName;
    private String fullName;
    private String profilePicture;
    private String webAdress;
    private String storeBio;
    private String phone;
    private String membershipType;
    /**
     * Coordinates are kept as the strings received; nothing here parses them.
     */
    private String latitude;
    private String longitude;
    private boolean store;
    private boolean confirmed;
    private ArrayList<Photo> photoList = new ArrayList<>();

    public void mapFromData(JSONObject data) {
        // A missing key gives an empty string, so these fields are not null after mapping.
        userId = data.optString("id");
        userName = data.optString("instagram_username");
        fullName = data.optString("full_name");
        profilePicture = data.optString("picture");
        webAdress = data.optString("website");
        storeBio = data.optString("instagram_bio");
        phone = data.optString("phone");
        membershipType = data.optString("membership_type");
        latitude = data.optString("lat");
        longitude = data.optString("lng");
        // optInt yields 0 for a missing key, so only 1 sets a flag; 1 or "1" gives true, while 0,
        // 2 or no key gives false.
        store = data.optInt("is_store") == 1;
        confirmed = data.optInt("is_confirmed") == 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public boolean isStore() {
        return store;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getWebAdress() {
        return webAdress;
    }

    public String getStoreBio() {
        return storeBio;
    }

    public String getPhone() {
        return phone;
    }

    public String getMembershipType() {
        return membershipType;
    }

    public ArrayList<Photo> getPhotoList() {
        return photoList;
    }
}
