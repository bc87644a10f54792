/*
 * Drives the toolbar search. Typing three or more characters fills a results list of matching
 * stores and categories, and each result opens its own screen; fewer characters clear the list
 * without a request, and a failed request hides the progress bar and shows a toast. open()
 * launches the app, taps the search button and keeps the box and the results list in fields, so it
 * must run before type().
 */
package net.lanrivio.sosyopop;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.lanrivio.sosyopop.Fragments.CategoryFeedFragment;
import net.lanrivio.sosyopop.Fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {
    /**
     * Both fields are set by open().
     */
    private EditText box;
    private ListView results;

    @Test
    public void typingListsStoresAndCategoriesAndATapOpensEach() {
        open();
        type("tak");
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        layout(results);
        // For "tak" there is one store row followed by one category row.
        assertEquals("Sarıyer Takı & Aksesuar\nsariyer_aksesuar\nTakı\nKategori\n", texts(results));
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals("sariyer_aksesuar", text(activity.findViewById(R.id.toolbar), R.id.categories_textView));
        // Back returns to the search screen, and the results list still holds both rows for the
        // next tap.
        activity.onBackPressed();
        results.performItemClick(results.getChildAt(1), 1, 1);
        assertTrue(shown() instanceof CategoryFeedFragment);
        assertEquals("Takı", text(activity.findViewById(R.id.toolbar), R.id.categories_textView));
        // the category's own photos: Takı has 3, a header and a photo row each
        waitFor(() -> ((ListView) shown().getView().findViewById(R.id.category_feed_listview)).getCount() == 6);
    }

    @Test
    public void fewerThanThreeCharactersClearTheListAndSendNothing() {
        open();
        type("ta");
        settle();
        // Two characters never set an adapter, so no search was made.
        assertNull(results.getAdapter());
        type("tak");
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Cutting the query back to two characters hides the list and the progress bar at once and
        // empties the adapter; the later settle() shows that no late answer brings the list back.
        type("ta");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.search_layout_progress_bar).getVisibility());
        assertEquals(0, results.getAdapter().getCount());
        settle();
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aFailedSearchHidesTheProgressBarAndSaysSo() {
        open();
        // The search is typed while the backend is down, so its request fails.
        whileBackendDown(() -> type("tak"));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.search_layout_progress_bar).getVisibility());
        assertEquals("Hata Oluştu", ShadowToast.getTextOfLatestToast());
    }

    private void open() {
        launch();
        click(activity.findViewById(R.id.toolbar), R.id.toolbar_search_button);
        box = (EditText) activity.findViewById(R.id.toolbar_search_editText);
        results = (ListView) shown().getView().findViewById(R.id.search_layout_listView);
    }

    private void type(String q) {
        box.setText(q);
    }
}
