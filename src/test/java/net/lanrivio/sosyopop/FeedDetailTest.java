/*
 * Exercises the photo detail screen opened from the main feed's first photo row: liking and
 * unliking, favouriting, what a guest's tap does, and restoring after the activity is recreated.
 * The checks read both the screen, meaning its texts and the drawable resource each button's
 * background was made from, and the stub backend's stored photo, whose liked_by and favorited_by
 * arrays are searched for user 2's id.
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Fragments.*;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;

public class FeedDetailTest extends AppTestBase {
    private Feed feed;

    /** Opens the detail of the feed's first photo from its row, and returns the detail's view. */
    private View openDetail() {
        ListView list = list(R.id.mainListview);
        layout(list);
        // Adapter position 2 is taken as the first photo's row, and row() finds the view for the
        // same position.
        feed = (Feed) adapter(R.id.mainListview).getItem(2);
        click(row(), R.id.feed_main_photo);
        assertEquals(FeedDetailFragment.class, shown().getClass());
        return shown().getView();
    }

    private View row() {
        ListView list = list(R.id.mainListview);
        // Turns adapter position 2 into a child index: header views come before it, and child
        // views start at the first visible position.
        return list.getChildAt(2 + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static int icon(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private JSONObject stored() throws Exception {
        return backend.photo(feed.getPhoto().getId());
    }

    private boolean liked(String set) throws Exception {
        // A plain text search of the array's JSON for the quoted id 2.
        return stored().getJSONArray(set).toString().contains("\"2\"");
    }

    @Test
    public void likeThenUnlikeFromTheDetail() throws Exception {
        loggedInAs("2"); // has liked and favourited nothing
        launch();
        View detail = openDetail();
        // The backend's count is read before any tap, so the later counts are checked against it
        // plus one and back again.
        int likes = stored().getInt("like_count");
        assertEquals(stored().getString("caption"), text(detail, R.id.feed_detail_explanation));
        assertEquals(likes + " beğenme", text(detail, R.id.like_count_detail));
        assertEquals(R.drawable.main_feed_like_icon, icon(detail, R.id.like_button_detail));

        click(detail, R.id.like_button_detail);
        waitFor(() -> text(detail, R.id.like_count_detail).equals((likes + 1) + " beğenme"));
        assertEquals(R.drawable.main_feed_like_icon_filled, icon(detail, R.id.like_button_detail));
        assertTrue(liked("liked_by"));

        click(detail, R.id.like_button_detail);
        waitFor(() -> text(detail, R.id.like_count_detail).equals(likes + " beğenme"));
        assertEquals(R.drawable.main_feed_like_icon, icon(detail, R.id.like_button_detail));
        assertEquals(likes, stored().getInt("like_count"));
        assertFalse(liked("liked_by"));
        click(detail, R.id.detail_header_layout); // the header opens the store
        assertEquals(ProfileFragment.class, shown().getClass());
    }

    @Test
    public void theDetailAndItsStoreComeBackWhenTheSystemRecreatesThem() {
        launch();
        openDetail();
        // recreate destroys and rebuilds the activity, so the detail screen must rebuild its view
        // from what it saved.
        activity = controller.recreate().get();
        assertEquals(feed.getPhoto().getCaption(), text(shown().getView(), R.id.feed_detail_explanation));
        click(shown().getView(), R.id.detail_header_layout);
        activity = controller.recreate().get();
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals(feed.getStore().getUserName(), text(activity.findViewById(R.id.toolbar), R.id.categories_textView));
    }

    @Test
    public void aGuestsLikeOpensTheSignupInstead() throws Exception {
        launch();
        View detail = openDetail();
        click(detail, R.id.like_button_detail);
        assertEquals(SignupFragment.class, shown().getClass());
        // Two pops: one removes the signup screen, the other the detail, leaving the main feed
        // shown.
        activity.getFragmentManager().popBackStackImmediate(); // back: Robolectric's onBackPressed only finishes
        activity.getFragmentManager().popBackStackImmediate();
        click(row(), R.id.like_button); // the feed row's button too
        assertEquals(SignupFragment.class, shown().getClass());
        // Gives any request a guest's tap might have sent time to come back before the toast
        // check.
        Thread.sleep(300);
        shown();
        assertNull(ShadowToast.getTextOfLatestToast()); // nothing was sent: a guest's request would fail aloud
    }

    @Test
    public void favouritingInTheDetailKeepsTheFeedRowInStep() throws Exception {
        loggedInAs("2");
        launch();
        View detail = openDetail(), row = row();
        click(detail, R.id.favorite_button_detail);
        waitFor(() -> icon(detail, R.id.favorite_button_detail) == R.drawable.main_feed_favorite_fill_icon);
        // The feed row's view was taken before the tap, so this shows that same view was updated,
        // not a newly bound one.
        assertEquals(R.drawable.main_feed_favorite_fill_icon, icon(row, R.id.favorite_button));
        assertTrue(liked("favorited_by"));

        click(detail, R.id.favorite_button_detail);
        waitFor(() -> icon(detail, R.id.favorite_button_detail) == R.drawable.main_feed_favorite_icon);
        assertEquals(R.drawable.main_feed_favorite_icon, icon(row, R.id.favorite_button));
        assertFalse(liked("favorited_by"));
    }
}
