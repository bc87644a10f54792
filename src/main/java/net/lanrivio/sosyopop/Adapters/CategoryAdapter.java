package net.lanrivio.sosyopop.Adapters;

import android.content.Context;

import java.util.ArrayList;

import net.lanrivio.sosyopop.Attributes.Feed;

/**
 * The main feed's rows without its top header: each feed takes two slots, its header row at an
 * even position and its photo row at the next odd one. A null entry shows a loading row.
 */
public class CategoryAdapter extends MainFeedAdapter {
    /**
     * The main feed's row types.
     */
    private static final int FEED_HEADER_VIEW = 1;
    private static final int FEED_VIEW = 2;
    private static final int LOADING_VIEW = 3;

    public CategoryAdapter(Context context, ArrayList<Feed> itemList) {
        super(context, itemList, null, null, new ArrayList<Feed>());
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) == null) {
            return LOADING_VIEW;
        }
        return position % 2 == 0 ? FEED_HEADER_VIEW : FEED_VIEW;
    }
}
