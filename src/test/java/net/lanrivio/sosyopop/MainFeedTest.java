package net.lanrivio.sosyopop;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Fragments.*;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class MainFeedTest extends AppTestBase {

    @Test
    public void startsOnTheMainFeedsFirstPage() {
        launch();
        ListAdapter list = adapter(R.id.mainListview);
        // the header, then a header row and a photo row for each of the page's 10 photos, then the loading row
        assertEquals(1 + 2 * 10 + 1, list.getCount());
        Feed first = (Feed) list.getItem(2);
        assertTrue(first.getStore().getUserName().length() > 0);
        assertNull(list.getItem(list.getCount() - 1));
    }

    /** Shows the end of the list until it has that many rows. */
    private void scrollTo(int rows) {
        ListView list = list(R.id.mainListview);
        waitFor(() -> {
            list.setSelection(list.getCount() - 2);
            layout(list);
            return adapter(R.id.mainListview).getCount() == rows;
        });
    }

    @Test
    public void theEndOfTheListLoadsPagesUntilAShortOne() throws Exception {
        launch();
        scrollTo(1 + 2 * 20 + 1);
        scrollTo(1 + 2 * 27); // 10, 10, 7: the short page drops the loading row
        Thread.sleep(300);
        scrollTo(1 + 2 * 27); // and no page follows
        ListAdapter a = adapter(R.id.mainListview);
        assertNotNull(a.getItem(54));
        Set<String> ids = new HashSet<>();
        for (int i = 2; i < 55; i += 2) ids.add(((Feed) a.getItem(i)).getPhoto().getId());
        assertEquals(27, ids.size());
    }

    @Test
    public void pullingDownReplacesTheListWithTheRefreshAnswer() {
        launch();
        scrollTo(1 + 2 * 20 + 1); // its end shows, so the last page is asked for too
        ListAdapter a = adapter(R.id.mainListview);
        Feed first = (Feed) a.getItem(2), last = (Feed) a.getItem(40);
        PullToRefreshListView ptr = pull();
        waitFor(() -> a.getItem(2) != first && !ptr.isRefreshing());
        // the 20 photos shown when pulled, anew and in the same order; the last page came before, so no loading row
        assertEquals(1 + 2 * 20, a.getCount());
        assertEquals(first.getPhoto().getId(), ((Feed) a.getItem(2)).getPhoto().getId());
        assertEquals(last.getPhoto().getId(), ((Feed) a.getItem(40)).getPhoto().getId());
    }

    /** Pulls the list down from its top. */
    private PullToRefreshListView pull() {
        list(R.id.mainListview).setSelection(0);
        layout(list(R.id.mainListview));
        PullToRefreshListView ptr = activity.findViewById(R.id.mainListview);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{0, 10}, {2, 40}, {2, 60}, {2, 700}, {1, 700}})
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        return ptr;
    }

    @Test
    public void aFailedRefreshEndsAndAFailedPageIsAskedForAgain() {
        launch();
        whileBackendDown(() -> {
            pull();
            ListView list = list(R.id.mainListview);
            list.setSelection(list.getCount() - 2);
            layout(list);
        });
        assertFalse(((PullToRefreshListView) activity.findViewById(R.id.mainListview)).isRefreshing());
        scrollTo(1 + 2 * 20 + 1);
    }

    private View row(int position) {
        ListView list = list(R.id.mainListview);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps the view and checks the screen it opens and its title. */
    private void open(View root, int id, Class<?> screen, String title) {
        click(root, id);
        assertEquals(screen, shown().getClass());
        if (title != null) assertEquals(title, text(activity.findViewById(R.id.toolbar), R.id.categories_textView));
    }

    private void back() {
        activity.getFragmentManager().popBackStackImmediate(); // Robolectric's onBackPressed only finishes
        assertEquals(MainFeedFragment.class, shown().getClass());
    }

    @Test
    public void theTapsOfTheFeedOpenTheirScreens() {
        launch();
        waitFor(() -> {
            layout(list(R.id.mainListview));
            return !text(row(0), R.id.photo_feed_categories_first_textView).isEmpty();
        });
        View header = row(0);
        Feed feed = (Feed) adapter(R.id.mainListview).getItem(1);
        open(header, R.id.photo_feed_header_categories_first_image, CategoryFeedFragment.class, "Elbise");
        back();
        open(header, R.id.photo_feed_showcase_button, CategoryFeedFragment.class, "Vitrin Ürünleri");
        back();
        open(row(1), R.id.feed_header, ProfileFragment.class, null);
        back();
        open(row(2), R.id.feed_main_photo, FeedDetailFragment.class, feed.getStore().getUserName());
        back();
        open(activity.findViewById(R.id.toolbar), R.id.toolbar_search_button, SearchFragment.class, null);
        back();
        click(activity.findViewById(R.id.toolbar), R.id.slider_open_button);
        assertTrue(MainActivity.sliderMenu.isMenuShowing());
        // last: leaving the categories list before it loads crashes (CategoriesFragment, getActivity() null)
        open(header, R.id.photo_feed_popular_categories_button, CategoriesFragment.class, null);
    }
}
