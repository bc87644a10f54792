// Stand-in for the pinned-section list view library: a plain ListView that does not draw pinned section headers.
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Plain list: section rows scroll away like any other row; nothing is pinned at the top. */
public class PinnedSectionListView extends ListView {

    /** Adapter that marks which view types are section headers (unused by this stand-in). */
    public static interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context) { super(context); }

    public PinnedSectionListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
