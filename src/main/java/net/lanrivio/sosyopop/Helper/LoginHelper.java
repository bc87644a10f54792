package net.lanrivio.sosyopop.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, kept in the default SharedPreferences: "id" and "token" ("0" when logged
 * out, as ProfileSettingsFragment.logout writes them) and the user's data under "user".
 */
public class LoginHelper {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getLoggedInUserId() {
        return preferences.getString("id", "0");
    }

    public static String getLoggedInUserToken() {
        return preferences.getString("token", "0");
    }

    /**
     * The logged-in user's Store, or null for a guest.
     */
    public static Store getLoggedInStore() {
        if (getLoggedInUserId().equals("0")) return null;
        try {
            Store store = new Store();
            store.mapFromData(new JSONObject(preferences.getString("user", "")));
            return store;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Makes the app the user's that the login or signup answered, with its token, rebuilds the
     * menu for it and returns to the main feed.
     */
    public static void login(Activity activity, JSONObject user) throws JSONException {
        preferences.edit().putString("id", user.getString("id")).putString("token", user.getString("token"))
                .putString("user", user.toString()).commit();
        MainActivity.sliderMenu = SliderSingleton.sliderMenu(activity, getLoggedInStore());
        ((MainActivity) activity).removeAllFragments();
    }
}
