/*
 * Checks the store profile screen: its header, its photo grid paged from the backend three photos
 * per row, the settings button on the user's own profile and the screen of a user without photos.
 * A profile is reached either by tapping a store header in the main feed through
 * openStoreFromFeed, or by tapping the slider menu's profile photo after loggedInAs.
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Fragments.*;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

import org.junit.Test;

import java.util.List;

public class ProfileTest extends AppTestBase {
    /**
     * In the profile list, row 0 is the header and each later row holds a list of up to three
     * photo Feeds; a null last row is the loading row shown while more pages remain.
     */
    static final int LIST = R.id.profile_layout_photo_listview;

    /** Taps the header of the first main-feed photo whose store is (or, if !is, is not) that id. */
    void openStoreFromFeed(String id, boolean is) {
        ListAdapter feed = adapter(R.id.mainListview);
        // Odd positions from 1 are the photo header rows of the main feed. The loop only stops on
        // a match, so a matching store must be among the rows already loaded.
        for (int i = 1; ; i += 2) {
            if (id.equals(((Feed) feed.getItem(i)).getStore().getUserId()) == is) {
                // The row view is built straight from the adapter, so the store does not need to
                // be on screen.
                click(feed.getView(i, null, list(R.id.mainListview)), R.id.feed_header);
                break;
            }
        }
        assertTrue(shown() instanceof ProfileFragment);
    }

    View toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    @Test
    public void feedHeaderOpensStoreWithPagedPhotoRows() throws Exception {
        launch();
        openStoreFromFeed("1", true);
        // header, 4 full rows of page 1 (12 photos), loading row
        waitFor(() -> adapter(LIST).getCount() == 6);
        ListAdapter rows = adapter(LIST);
        String header = texts(rows.getView(0, null, list(LIST)));
        for (String f : new String[]{"full_name", "instagram_username", "instagram_bio", "website", "phone"})
            assertTrue(f, header.contains(backend.user("1").getString(f)));
        // Rows 1 to 4 hold 3 photos each: page 1 has 12 photos, and 12 / 3 = 4 full rows.
        for (int i = 1; i <= 4; i++) assertEquals(3, ((List<?>) rows.getItem(i)).size());
        assertNull(rows.getItem(5));

        whileBackendDown(() -> layout(list(LIST))); // a failed page is asked for again
        list(LIST).requestLayout(); // the same size lays out again only when asked
        layout(list(LIST)); // the end of the list is reached: page 2
        // Page 2 adds 2 photos, which fill one new row, and no loading row follows, so the count
        // stays 6 with row 5 now a photo row.
        waitFor(() -> adapter(LIST).getCount() == 6 && adapter(LIST).getItem(5) != null);
        List<?> last = (List<?>) rows.getItem(5);
        assertEquals(2, last.size());
        View row = rows.getView(5, null, list(LIST));
        // A row holding 2 photos makes its third slot INVISIBLE, so the slot keeps its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.profile_row_photo_3).getVisibility());

        // The second photo of the last row sits under profile_row_photo_2, and its detail screen
        // shows its caption.
        Feed photo = (Feed) last.get(1);
        click(row, R.id.profile_row_photo_2);
        assertTrue(shown() instanceof FeedDetailFragment);
        assertEquals(photo.getPhoto().getCaption(), text(shown().getView(), R.id.feed_detail_explanation));
    }

    @Test
    public void ownProfileHasSettingsButtonOtherStoresTheBaseToolbar() throws Exception {
        loggedInAs("1");
        launch();
        click(SliderSingleton.menu, R.id.slider_profile_photo);
        assertTrue(shown() instanceof ProfileFragment);
        // On the user's own profile, the toolbar shows the store user name and a settings button.
        assertEquals("moda_butik", text(toolbar(), R.id.toolbar_store_user_name));
        click(toolbar(), R.id.toolbar_settings_button);
        assertTrue(shown() instanceof ProfileSettingsFragment);

        // home, from the menu's first row
        ((ListView) SliderSingleton.menu.findViewById(R.id.slider_menu_listView)).performItemClick(null, 0, 0);
        assertTrue(shown() instanceof MainFeedFragment);
        // Any other store gets the base toolbar, titled by its user name and without a settings
        // button; which store opens depends on the feed's order, so either of the other two is
        // accepted.
        openStoreFromFeed("1", false);
        assertNull(toolbar().findViewById(R.id.toolbar_settings_button));
        String name = text(toolbar(), R.id.categories_textView);
        assertTrue(name, name.matches("kadikoy_tasarim|sariyer_aksesuar"));
    }

    @Test
    public void userWithoutPhotosHasOnlyTheHeaderAndIsTitledByFullName() throws Exception {
        loggedInAs("4");
        launch();
        click(SliderSingleton.menu, R.id.slider_profile_photo);
        assertEquals("Ayşe Yılmaz", text(toolbar(), R.id.toolbar_store_user_name));
        // With no photos, only the header row remains and no loading row follows.
        waitFor(() -> adapter(LIST).getCount() == 1);
    }
}
