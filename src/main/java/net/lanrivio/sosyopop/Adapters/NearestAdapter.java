/*
 * Lists stores as rows, each showing a rounded profile picture, user name, full name and a
 * distance string. Recycled rows are reused through a ViewHolderNearest tag. Each row's distance
 * comes from a separate list, read at the same index as its store.
 */
package net.lanrivio.sosyopop.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.R;

public class NearestAdapter extends ArrayAdapter<Store>
{
    private Context context;
    private ArrayList<Store> stores;
    private ImageLoader imageLoader;
    private ArrayList<String> distances;

    /**
     * distances runs parallel to stores and needs at least as many entries, or distances.get
     * throws IndexOutOfBoundsException for the later rows. The image loader is supplied by the
     * caller.
     */
    public NearestAdapter(Context context, ArrayList<Store> stores, ImageLoader imageLoader, ArrayList<String> distances)
    {
        super(context, R.layout.nearest_layout, stores);
        this.context = context;
        this.stores = stores;
        this.imageLoader = imageLoader;
        this.distances = distances;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolderNearest viewHolderNearest;
        // A new row is inflated and its child views are looked up once, then kept as the tag.
        if(convertView==null)
        {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.nearest_list_view_row,parent,false);

            viewHolderNearest = new ViewHolderNearest();

            viewHolderNearest.profilePhoto = (ImageView) convertView.findViewById(R.id.map_layout_row_picture);
            viewHolderNearest.fullName = (TextView) convertView.findViewById(R.id.map_layout_row_fullName);
            viewHolderNearest.userName = (TextView) convertView.findViewById(R.id.map_layout_row_userName);
            viewHolderNearest.distance = (TextView) convertView.findViewById(R.id.map_layout_row_distance);
            viewHolderNearest.arrow = (ImageView) convertView.findViewById(R.id.map_layout_row_arrow);
            viewHolderNearest.showMap = (Button) convertView.findViewById(R.id.show_map_button);

            convertView.setTag(viewHolderNearest);
        }
        else
        {
            // A recycled row reuses the holder built when it was first inflated, which skips the
            // findViewById lookups.
            viewHolderNearest = (ViewHolderNearest) convertView.getTag();
        }

        // Both lists are read at the same position, which ties each store to its distance string.
        final Store store = stores.get(position);
        final String distance = distances.get(position);

        // Overwritten on every bind, so a recycled row never keeps the previous store's picture or
        // text.
        imageLoader.displayImage(store.getProfilePicture(),viewHolderNearest.profilePhoto,UniversalImage.getRounderOptions());
        viewHolderNearest.userName.setText(store.getUserName());
        viewHolderNearest.fullName.setText(store.getFullName());
        viewHolderNearest.distance.setText(distance);

        return convertView;
    }

    /**
     * Caches the row's child views so they are looked up once per inflated row.
     */
    private static class ViewHolderNearest
    {
        ImageView profilePhoto;
        TextView userName;
        TextView fullName;
        TextView distance;
        ImageView arrow;
        Button showMap;
    }
}
