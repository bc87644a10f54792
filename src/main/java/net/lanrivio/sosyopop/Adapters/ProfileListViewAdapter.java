/*
 * Builds the rows of a store's profile list from one Store and a list of feed lists. Position 0 is
 * always the header, filled from the Store given at construction, so itemList needs an entry at
 * index 0 whose value is never read; every later entry is either null, for a loading row, or a
 * list whose first three feeds fill one photo row. getView inflates a layout only when ListView
 * passes no recycled view, then fills it by row type. Tapping a photo opens that feed through
 * FragmentHelper.
 */
package net.lanrivio.sosyopop.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.R;

/**
 * A store's profile: position 0 is the store's header, each list of up to three feeds a row of
 * square photos, and a null entry past 0 a loading row.
 */
public class ProfileListViewAdapter extends ArrayAdapter<ArrayList<Feed>>
{
    /**
     * Row type ids; ListView needs them to run from 0 to getViewTypeCount() - 1, so a new type
     * means raising that count too.
     */
    private static final int HEADER_VIEW = 0;
    private static final int PHOTOS_VIEW = 1;
    private static final int LOADING_VIEW = 2;
    /**
     * Slot ids in display order: the feed at index i of a row goes into PHOTO_IDS[i], so this
     * length caps a row at three feeds.
     */
    private static final int[] PHOTO_IDS = {R.id.profile_row_photo_1, R.id.profile_row_photo_2, R.id.profile_row_photo_3};
    private Context context;
    private ArrayList<ArrayList<Feed>> itemList;
    private Store store;
    private ImageLoader imageLoader;

    public ProfileListViewAdapter(Context context, ArrayList<ArrayList<Feed>> itemList, Store store)
    {
        super(context, R.layout.profile_photos_row, itemList);
        this.context = context;
        this.itemList = itemList;
        this.store = store;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getViewTypeCount()
    {
        // One type each for header, photo and loading rows; this must match the ids above.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return HEADER_VIEW;
        }
        // The header check runs first, so the entry at index 0 is never read here.
        return itemList.get(position) == null ? LOADING_VIEW : PHOTOS_VIEW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int viewType = getItemViewType(position);
        // ListView passes back only views of the same type, so a recycled view already has the
        // right layout and only a new one needs inflating.
        if (convertView == null)
        {
            int layout = viewType == HEADER_VIEW ? R.layout.profile_header_row
                    : viewType == PHOTOS_VIEW ? R.layout.profile_photos_row : R.layout.listview_progress_bar_;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }

        if (viewType == HEADER_VIEW)
        {
            fillHeader(convertView);
        }
        // Loading rows need no filling; the progress layout is complete as inflated.
        if (viewType == PHOTOS_VIEW)
        {
            fillPhotos(convertView, itemList.get(position));
        }
        return convertView;
    }

    private void fillHeader(View header)
    {
        imageLoader.displayImage(store.getProfilePicture(), (ImageView) header.findViewById(R.id.profile_header_picture), UniversalImage.getRounderOptions());
        ((TextView) header.findViewById(R.id.profile_header_fullName)).setText(store.getFullName());
        ((TextView) header.findViewById(R.id.profile_header_userName)).setText(store.getUserName());
        ((TextView) header.findViewById(R.id.profile_header_bio)).setText(store.getStoreBio());
        ((TextView) header.findViewById(R.id.profile_header_website)).setText(store.getWebAdress());
        ((TextView) header.findViewById(R.id.profile_header_phone)).setText(store.getPhone());
    }

    /**
     * A row shows up to three photos; the slots past the last feed stay empty.
     */
    private void fillPhotos(View row, ArrayList<Feed> feeds)
    {
        for (int i = 0; i < PHOTO_IDS.length; i++)
        {
            ImageView photo = (ImageView) row.findViewById(PHOTO_IDS[i]);
            // Empty slots are made invisible rather than gone, so the row keeps its three columns;
            // dropping the listener stops a recycled slot from opening the feed it showed before.
            if (i >= feeds.size())
            {
                photo.setVisibility(View.INVISIBLE);
                photo.setOnClickListener(null);
                continue;
            }
            final Feed feed = feeds.get(i);
            photo.setVisibility(View.VISIBLE);
            imageLoader.displayImage(feed.getPhoto().getPicture(), photo, UniversalImage.defaultOptions());
            photo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The adapter's context must be an Activity, or this cast fails on tap.
                    FragmentHelper.gotoFeed((Activity) context, feed);
                }
            });
        }
    }
}
