package net.lanrivio.sosyopop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import net.lanrivio.sosyopop.Attributes.Feed;

import org.junit.Test;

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
}
