/*
 * Opens each app screen in the main container through one shared routine, gotoFragment, which
 * every named helper calls with a newly built screen and a back-stack tag. The routine hides
 * whatever the container shows, adds the new screen and records the step on the back stack under
 * that tag. Backing out therefore removes the added screen and reveals the hidden one. The helpers
 * differ only in the screen they build and the tag, so store and profile both build a
 * ProfileFragment and help and privacy both build a PageFragment.
 */
package net.lanrivio.sosyopop.Helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import net.lanrivio.sosyopop.Attributes.Category;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Fragments.CategoryFeedFragment;
import net.lanrivio.sosyopop.Fragments.ChangePassword;
import net.lanrivio.sosyopop.Fragments.FeedDetailFragment;
import net.lanrivio.sosyopop.Fragments.NewProductsFragment;
import net.lanrivio.sosyopop.Fragments.PageFragment;
import net.lanrivio.sosyopop.Fragments.ProfileFragment;
import net.lanrivio.sosyopop.Fragments.ProfileSettingsFragment;
import net.lanrivio.sosyopop.Fragments.SearchFragment;
import net.lanrivio.sosyopop.Fragments.SignupFragment;
import net.lanrivio.sosyopop.R;

/**
 * Opens the app's screens in the main container. The shown screen is hidden, not destroyed, so
 * the back key returns to it as it was.
 */
public class FragmentHelper {

    public static void gotoFragment(Activity activity, Fragment fragment, int containerId, String tag) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        android.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // findFragmentById gives the screen most recently added to the container, so only that one
        // is hidden; on the first screen there is none and only the add runs.
        Fragment shown = fragmentManager.findFragmentById(containerId);
        if (shown != null) transaction.hide(shown);
        // addToBackStack makes the whole transaction, the hide included, undo in one back step;
        // commit schedules it on the main thread rather than running it at once.
        transaction.add(containerId, fragment, tag).addToBackStack(tag).commit();
    }

    public static void gotoStore(Activity activity, Store store) {
        // Builds the same screen as gotoProfile; only the back-stack tag differs.
        gotoFragment(activity, ProfileFragment.newInstance(store), R.id.main_fragment, "store");
    }

    public static void gotoProfile(Activity activity, Store store) {
        gotoFragment(activity, ProfileFragment.newInstance(store), R.id.main_fragment, "profile");
    }

    public static void gotoFeed(Activity activity, Feed feed) {
        gotoFragment(activity, FeedDetailFragment.newInstance(feed), R.id.main_fragment, "feed");
    }

    public static void gotoCategory(Activity activity, Category category) {
        gotoFragment(activity, CategoryFeedFragment.newInstance(category), R.id.main_fragment, "categoryFeed");
    }

    public static void gotoShowcaseFeeds(Activity activity) {
        gotoFragment(activity, CategoryFeedFragment.newInstance(), R.id.main_fragment, "showcase");
    }

    public static void gotoNewestFeeds(Activity activity) {
        gotoFragment(activity, new NewProductsFragment(), R.id.main_fragment, "newest");
    }

    public static void openSearch(Activity activity) {
        gotoFragment(activity, new SearchFragment(), R.id.main_fragment, "search");
    }

    public static void gotoProfileSetting(Activity activity) {
        gotoFragment(activity, new ProfileSettingsFragment(), R.id.main_fragment, "settings");
    }

    public static void gotoChangePassword(Activity activity) {
        gotoFragment(activity, new ChangePassword(), R.id.main_fragment, "changePassword");
    }

    /**
     * The url is handed to PageFragment as it is; gotoPrivacy builds the same kind of screen under
     * another tag.
     */
    public static void gotoHelp(Activity activity, String url) {
        gotoFragment(activity, PageFragment.newInstance(url), R.id.main_fragment, "help");
    }

    public static void gotoPrivacy(Activity activity, String url) {
        gotoFragment(activity, PageFragment.newInstance(url), R.id.main_fragment, "privacy");
    }

    public static void showSignup(Activity activity) {
        gotoFragment(activity, new SignupFragment(), R.id.main_fragment, "signup");
    }
}
