/*
 * Checks the category feeds reached from the main feed's header and from the logged-out menu:
 * their titles, the order of photo ids each page brings, paging at the list's end, and the
 * category list. Each test launches MainActivity against the stub backend, taps, then waits on the
 * feed adapter's count, which holds two rows per photo plus a trailing loading row while more
 * pages may follow. A page is pulled by selecting the last row and laying the list out, and
 * whileBackendDown makes one pull fail so the next pull shows the page is still loaded.
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Fragments.CategoriesFragment;

import org.junit.Test;

public class CategoryFeedTest extends AppTestBase {

    @Test
    public void popularCategoryShowsItsFirstPageThenTheNextAtTheEnd() {
        click(header(), R.id.photo_feed_header_categories_first_image);
        ListView l = feed();
        ListAdapter a = l.getAdapter();
        // 21 rows are ten photos as header and photo pairs plus the loading row, which getItem
        // gives as null.
        waitFor(() -> a.getCount() == 21);
        assertEquals("Elbise", title());
        assertEquals("15 23 26 2 1 27 19 7 13 21", ids(a));
        assertNull(a.getItem(20));
        layout(l);
        Feed f = (Feed) a.getItem(0);
        assertEquals(f.getStore().getUserName(), text(l.getChildAt(0), R.id.store_name));
        assertEquals(f.getPhoto().getFormattedLikeCount() + " beğenme", text(l.getChildAt(1), R.id.like_count));
        whileBackendDown(() -> end(l)); // a failed page is asked for again
        end(l);
        // 24 rows are twelve photos with no loading row: the second page brought two photos, and a
        // short page ends paging.
        waitFor(() -> a.getCount() == 24);
        assertEquals("15 23 26 2 1 27 19 7 13 21 10 6", ids(a));
    }

    @Test
    public void newestProductsPairEachHeaderRowWithItsOwnPhotoRow() {
        launch();
        menu(2);
        ListView l = feed();
        ListAdapter a = l.getAdapter();
        waitFor(() -> a.getCount() == 21);
        assertEquals("Yeni Ürünler", title());
        assertEquals("15 23 22 20 26 2 16 5 4 1", ids(a));
        whileBackendDown(() -> end(l)); // a failed page is asked for again
        end(l);
        // 41 rows are twenty photos plus the loading row, so the newest feed brought a full second
        // page and keeps paging.
        waitFor(() -> a.getCount() == 41);
        assertEquals("15 23 22 20 26 2 16 5 4 1 27 19 25 11 7 13 17 21 8 10", ids(a));
    }

    @Test
    public void showcaseFeedHasItsTitleAndShowcasePhotos() {
        click(header(), R.id.photo_feed_showcase_button);
        ListAdapter a = feed().getAdapter();
        // 10 rows with no loading row: the showcase's five photos come as one short page.
        waitFor(() -> a.getCount() == 10);
        assertEquals("Vitrin Ürünleri", title());
        assertEquals("23 2 16 5 9", ids(a));
    }

    @Test
    public void categoriesListShowsAllAndATapOpensThatFeedWhichEndsOnAShortPage() {
        click(header(), R.id.photo_feed_popular_categories_button);
        assertTrue(shown() instanceof CategoriesFragment);
        activity.onBackPressed();
        menu(1);
        assertTrue(shown() instanceof CategoriesFragment);
        assertEquals("Kategoriler", title());
        ListView c = (ListView) shown().getView().findViewById(R.id.categories_listview);
        waitFor(() -> c.getAdapter() != null);
        layout(c);
        assertEquals("Elbise\nAyakkabı\nÇanta\nTakı\nGözlük\nŞapka & Atkı\n", texts(c));
        // Position 3 of the six listed categories is Takı, whose feed the next checks expect.
        c.performItemClick(c.getChildAt(3), 3, 3);
        ListView l = feed();
        ListAdapter a = l.getAdapter();
        waitFor(() -> a.getCount() == 6);
        assertEquals("Takı", title());
        assertEquals("16 5 11", ids(a));
        // a short page drops the loading row and stops paging
        end(l);
        settle();
        assertEquals("16 5 11", ids(a));
    }

    /** The main feed's header row, once its popular categories are bound. */
    private View header() {
        launch();
        ListView m = list(R.id.mainListview);
        // The list is laid out on each poll so that row 0 is bound once the popular categories
        // arrive from the backend.
        waitFor(() -> {
            layout(m);
            return text(m.getChildAt(0), R.id.photo_feed_categories_first_textView).equals("Elbise");
        });
        return m.getChildAt(0);
    }

    /**
     * Taps a row of the logged-out menu by position, then lets the pending fragment transaction
     * run.
     */
    private void menu(int position) {
        ((ListView) MainActivity.sliderMenu.findViewById(R.id.slider_menu_listView_without_user))
                .performItemClick(null, position, position);
        shown();
    }

    private ListView feed() {
        return (ListView) shown().getView().findViewById(R.id.category_feed_listview);
    }

    private String title() {
        return text(activity.findViewById(R.id.toolbar), R.id.categories_textView);
    }

    private void end(ListView l) {
        l.setSelection(l.getCount() - 1);
        layout(l);
    }

    /** The photo ids in list order; each photo's header row must be followed by its own photo row. */
    private static String ids(ListAdapter a) {
        String s = "";
        // Rows are read in pairs, so a trailing loading row is left out of the ids.
        for (int i = 0; i + 1 < a.getCount(); i += 2) {
            assertSame(a.getItem(i), a.getItem(i + 1));
            s += " " + ((Feed) a.getItem(i)).getPhoto().getId();
        }
        return s.trim();
    }
}
