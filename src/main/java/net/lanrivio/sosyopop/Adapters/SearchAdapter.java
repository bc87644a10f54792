/*
 * Fills search result rows, keeping each row's views in a holder stored in the view's tag. Each
 * row is drawn from the list and image loader given at construction. A store entry shows its
 * rounded picture, full name and user name; any other entry hides the picture and shows its user
 * name over a fixed label.
 */
package net.lanrivio.sosyopop.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.R;

/**
 * Search results: a store with its picture and names; a category (a Store that is not a store,
 * its name in userName) with its name.
 */
public class SearchAdapter extends ArrayAdapter<Store>
{
    private Context context;
    private ArrayList<Store> stores;
    private ImageLoader imageLoader;

    public SearchAdapter(Context context, ArrayList<Store> stores, ImageLoader imageLoader)
    {
        super(context, R.layout.search_row, stores);
        this.context = context;
        this.stores = stores;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolderSearch viewHolderSearch;
        if (convertView == null)
        {
            // A new view is built only when ListView offers none to reuse.
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.search_row, parent, false);

            viewHolderSearch = new ViewHolderSearch();
            viewHolderSearch.picture = (ImageView) convertView.findViewById(R.id.search_row_picture);
            viewHolderSearch.fullName = (TextView) convertView.findViewById(R.id.search_row_fullName);
            viewHolderSearch.userName = (TextView) convertView.findViewById(R.id.search_row_userName);

            // The tag holds the holder, so a reused row skips the findViewById lookups.
            convertView.setTag(viewHolderSearch);
        }
        else
        {
            viewHolderSearch = (ViewHolderSearch) convertView.getTag();
        }

        // Every field is set on each call, because a reused row may still show another entry's
        // values.
        Store store = stores.get(position);
        if (store.isStore())
        {
            // A row last used for a category had its picture hidden, so it must be made visible
            // again here.
            viewHolderSearch.picture.setVisibility(View.VISIBLE);
            imageLoader.displayImage(store.getProfilePicture(), viewHolderSearch.picture, UniversalImage.getRounderOptions());
            viewHolderSearch.fullName.setText(store.getFullName());
            viewHolderSearch.userName.setText(store.getUserName());
        }
        else
        {
            // GONE rather than INVISIBLE lets the name texts take the picture's space.
            viewHolderSearch.picture.setVisibility(View.GONE);
            viewHolderSearch.fullName.setText(store.getUserName());
            // A category's second line is a fixed label instead of a user name.
            viewHolderSearch.userName.setText("Kategori");
        }

        return convertView;
    }

    private static class ViewHolderSearch
    {
        ImageView picture;
        TextView fullName;
        TextView userName;
    }
}
