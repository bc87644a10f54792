/*
 * Feeds a PinnedSectionListView with four kinds of rows, all drawn from one list of Feed items.
 * Position 0 is a top block with a showcase strip and popular categories. After it come
 * alternating store-header and photo-body rows, and a loading row appears wherever the list holds
 * null. getView asks getItemViewType for the row kind, and only when no recycled view is passed
 * does it inflate one and tag it with a ViewHolderItemClass through the matching set...HolderItem
 * method. It then binds data through the matching fill... method. Taps lead to FragmentHelper
 * navigation, and like and favorite taps go through FavLikeHelper unless LoginHelper reports user
 * id "0".
 */
package net.lanrivio.sosyopop.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanrivio.sosyopop.Attributes.Category;
import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Attributes.PhotoFeedBannerAttributes;
import net.lanrivio.sosyopop.Fragments.CategoriesFragment;
import net.lanrivio.sosyopop.Helper.FavLikeHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.LayoutHelper.ImageSquare;
import net.lanrivio.sosyopop.R;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

import com.hb.views.PinnedSectionListView;

public class MainFeedAdapter extends ArrayAdapter<Feed> implements PinnedSectionListView.PinnedSectionListAdapter
{
    /**
     * Row kinds. An Adapter's view types must lie in 0 to getViewTypeCount()-1, so these four
     * values must stay 0..3 to match the count of 4.
     */
    private static final int CATEGORY_VIEW = 0;
    private static final int FEED_HEADER_VIEW = 1;
    private static final int FEED_VIEW = 2;
    private static final int LOADING_VIEW = 3;
    private Context context;
    /**
     * The same list handed to the ArrayAdapter superclass. A null entry at any position above 0
     * marks a loading row.
     */
    private ArrayList<Feed> itemList;
    private ArrayList<PhotoFeedBannerAttributes> bannerList;
    private ImageLoader imageLoader;
    /**
     * May be null, in which case fillCategories leaves the category slots and both header buttons
     * unbound.
     */
    private ArrayList<Category> popularCategoryList;
    /**
     * Iterated without a null check each time the top block is bound, so it must be non-null by
     * then.
     */
    private ArrayList<Feed> showcaseFeeds;

    public MainFeedAdapter(Context context, ArrayList<Feed> itemList, ArrayList<PhotoFeedBannerAttributes> bannerList, ArrayList<Category> popularCategoryList, ArrayList<Feed> showcaseFeeds)
    {
        super(context, R.layout.photo_feed_row, itemList);
        this.context = context;
        this.itemList = itemList;
        this.bannerList = bannerList;
        this.imageLoader = ImageLoader.getInstance();
        this.popularCategoryList = popularCategoryList;
        this.showcaseFeeds = showcaseFeeds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Worked out first because both the inflation step and the binding step branch on it.
        int viewType = getItemViewType(position);

        // ListView hands back only recycled views of the same type, because getViewTypeCount and
        // getItemViewType are overridden, so a non-null convertView already carries the right
        // layout and holder.
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == MainFeedAdapter.CATEGORY_VIEW)
            {
                convertView = setCategoriesHolderItem(mInflater, parent);
            }

            if (viewType == MainFeedAdapter.FEED_HEADER_VIEW)
            {
                convertView = setRowHeaderHolderItem(mInflater, parent);
            }

            if (viewType == MainFeedAdapter.FEED_VIEW)
            {
                convertView = setRowBodyHolderItem(mInflater, parent);
            }

            if (viewType == MainFeedAdapter.LOADING_VIEW)
            {
                convertView = setProgressBarHolderItem(mInflater, parent);
            }
        }

        // Every set...HolderItem method stores its holder as the tag, so a recycled view yields
        // the holder built for its row kind.
        ViewHolderItemClass viewHolderItemClass = (ViewHolderItemClass) convertView.getTag();
        // For position 0 this Feed is fetched but unused, since fillCategories takes only the
        // holder. For a loading row it is null and nothing below reads it.
        final Feed mFeed = itemList.get(position);

        if (viewType == MainFeedAdapter.CATEGORY_VIEW)
        {
            fillCategories(viewHolderItemClass);
        }

        if (viewType == MainFeedAdapter.FEED_HEADER_VIEW)
        {
            fillRowHeader(viewHolderItemClass, mFeed);
        }

        if (viewType == MainFeedAdapter.FEED_VIEW)
        {
            fillRowBody(viewHolderItemClass, mFeed);
        }

        // Loading rows are returned exactly as inflated, with nothing bound.
        return convertView;
    }

    /**
     * Builds the top block and caches its showcase strip, showcase button, categories button and,
     * through initBanner, the four category slots.
     */
    public View setCategoriesHolderItem(LayoutInflater inflater, ViewGroup parent)
    {
        ViewHolderItemClass viewHolderItemClass = new ViewHolderItemClass();
        View convertView = inflater.inflate(R.layout.photo_feed_header, parent, false);
        // Registers the showcase strip with SliderSingleton.menu as an ignored view. This happens
        // once per inflated top block, not on every bind.
        SliderSingleton.menu.addIgnoredView(convertView.findViewById(R.id.showcase_linear_layout));

        viewHolderItemClass.showcaseLayout = (LinearLayout) convertView.findViewById(R.id.showcase_linear_layout);
        viewHolderItemClass.showcaseScroll = (HorizontalScrollView) convertView.findViewById(R.id.showcase_horizontal_ScrollView);
        viewHolderItemClass.goToShowcaseImageView = (ImageView) convertView.findViewById(R.id.photo_feed_showcase_button);
        viewHolderItemClass.photo_feed_popular_categories_button = (ImageView) convertView.findViewById(R.id.photo_feed_popular_categories_button);

        initBanner(viewHolderItemClass, convertView);

        convertView.setTag(viewHolderItemClass);
        return convertView;
    }

    public View setRowHeaderHolderItem(LayoutInflater inflater, ViewGroup parent)
    {
        ViewHolderItemClass viewHolderItemClass = new ViewHolderItemClass();
        View convertView = inflater.inflate(R.layout.photo_feed_row_header, parent, false);

        viewHolderItemClass.feedHeaderRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.feed_header);
        viewHolderItemClass.storeName = (TextView) convertView.findViewById(R.id.store_name);
        viewHolderItemClass.postedTime = (TextView) convertView.findViewById(R.id.content_time);
        viewHolderItemClass.profilePhoto = (ImageView) convertView.findViewById(R.id.profile_photo);

        convertView.setTag(viewHolderItemClass);

        return convertView;
    }

    public View setRowBodyHolderItem(LayoutInflater inflater, ViewGroup parent)
    {
        ViewHolderItemClass viewHolderItemClass = new ViewHolderItemClass();
        View convertView = inflater.inflate(R.layout.photo_feed_row, parent, false);

        viewHolderItemClass.likeCounts = (TextView) convertView.findViewById(R.id.like_count);
        viewHolderItemClass.mainPhoto = (ImageView) convertView.findViewById(R.id.feed_main_photo);
        viewHolderItemClass.likeButton = (ImageView) convertView.findViewById(R.id.like_button);
        viewHolderItemClass.favoriteButton = (ImageView) convertView.findViewById(R.id.favorite_button);

        convertView.setTag(viewHolderItemClass);
        return convertView;
    }

    public View setProgressBarHolderItem(LayoutInflater inflater, ViewGroup parent)
    {
        ViewHolderItemClass viewHolderItemClass = new ViewHolderItemClass();
        View convertView = inflater.inflate(R.layout.listview_progress_bar_, parent, false);
        viewHolderItemClass.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_main_listview);

        convertView.setTag(viewHolderItemClass);
        return convertView;
    }

    /**
     * Rebuilds the showcase strip on every bind. If the category list is non-null, it fills up to
     * four category slots and wires the showcase and all-categories buttons; with a null list only
     * the strip is refreshed.
     */
    public void fillCategories(ViewHolderItemClass viewHolderItemClass)
    {
        createImageViewforShowcase(viewHolderItemClass.showcaseLayout);
        if (popularCategoryList != null)
        {
            // Each array has five entries, but only the first four are looked up by initBanner.
            // The loop's bound of four keeps the index inside those.
            final ImageView[] categoryImageViewArray = {viewHolderItemClass.category1, viewHolderItemClass.category2, viewHolderItemClass.category3, viewHolderItemClass.category4, viewHolderItemClass.category5};
            final TextView[] categoryTextViewArray = {viewHolderItemClass.category1Tv, viewHolderItemClass.category2Tv, viewHolderItemClass.category3Tv, viewHolderItemClass.category4Tv, viewHolderItemClass.category5Tv};

            // Fills the first min(size, 4) slots. For example, six categories fill slots 1 to 4,
            // while two categories fill slots 1 and 2 and leave slots 3 and 4 untouched.
            for (int i = 0; i < Math.min(popularCategoryList.size(),4); i++)
            {
                // A final local made fresh on each iteration, so each slot's click listener
                // captures its own category.
                final Category popularCategory = popularCategoryList.get(i);
                imageLoader.displayImage(popularCategory.getCategoryIcon(), categoryImageViewArray[i], UniversalImage.defaultOptions());
                categoryTextViewArray[i].setText(popularCategory.getCategoryName());

                categoryImageViewArray[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FragmentHelper.gotoCategory((Activity) context, popularCategory);
                    }
                });
            }

            viewHolderItemClass.goToShowcaseImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FragmentHelper.gotoShowcaseFeeds((Activity) context);
                }
            });

            viewHolderItemClass.photo_feed_popular_categories_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FragmentHelper.gotoFragment((Activity) context, new CategoriesFragment(), R.id.main_fragment, "category");
                }
            });
        }
    }

    /**
     * Fills the store's rounded profile picture, user name and post time. The listener is replaced
     * on every bind, so a recycled header opens the profile of the store in its current feed.
     */
    public void fillRowHeader(ViewHolderItemClass viewHolderItemClass, final Feed feed)
    {
        imageLoader.displayImage(feed.getStore().getProfilePicture(), viewHolderItemClass.profilePhoto, UniversalImage.getRounderOptions());
        viewHolderItemClass.storeName.setText(feed.getStore().getUserName());
        viewHolderItemClass.postedTime.setText(feed.getPhoto().getTime());
        viewHolderItemClass.feedHeaderRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentHelper.gotoProfile((Activity) context, feed.getStore());
            }
        });
    }

    /**
     * Binds the photo, the like count and the like and favorite buttons. Every listener is
     * reassigned here on each bind, so a recycled row acts on the feed now shown.
     */
    public void fillRowBody(final ViewHolderItemClass viewHolderItemClass, final Feed feed)
    {
        imageLoader.displayImage(feed.getPhoto().getPicture(), viewHolderItemClass.mainPhoto, UniversalImage.defaultOptions());
        viewHolderItemClass.mainPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentHelper.gotoFeed((Activity) context, feed);
            }
        });

        // Reset to the outline icon before wiring. The final icon is chosen from the favorite flag
        // at the end of this method.
        viewHolderItemClass.favoriteButton.setBackgroundResource(R.drawable.main_feed_favorite_icon);
        viewHolderItemClass.favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A logged-in user id of "0" is taken as nobody logged in, and the sign-up screen
                // is shown instead of changing the favorite.
                if (LoginHelper.getLoggedInUserId().equals("0"))
                {
                    FragmentHelper.showSignup((Activity) context);
                }
                else
                {
                    // The flag is read when the tap happens, not at bind time, so repeated taps
                    // follow whatever value the feed holds by then.
                    if (feed.getPhoto().getIsFavorited() == 0)
                    {
                        FavLikeHelper.addFavorite(feed,viewHolderItemClass.favoriteButton,context);
                    }
                    else
                    {
                        FavLikeHelper.removeFavorite(feed,viewHolderItemClass.favoriteButton,context);
                    }
                }
            }
        });

        // Both FavLikeHelper listener methods receive this feed and button on every bind.
        FavLikeHelper.favoriteListener(feed,viewHolderItemClass.favoriteButton,(Activity) context);
        FavLikeHelper.removeFavoriteListener(feed,viewHolderItemClass.favoriteButton,(Activity) context);

        // Shows the formatted count from the photo followed by " beğenme".
        viewHolderItemClass.likeCounts.setText(feed.getPhoto().getFormattedLikeCount() + " beğenme");
        viewHolderItemClass.likeButton.setBackgroundResource(R.drawable.main_feed_like_icon);
        viewHolderItemClass.likeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same "0" check as the favorite button: without a logged-in user, sign-up is
                // shown instead of a like.
                if (LoginHelper.getLoggedInUserId().equals("0"))
                {
                    FragmentHelper.showSignup((Activity) context);
                }
                else
                {
                    // Like the favorite flag, read at tap time. The like count view is passed so
                    // the helper can change it too.
                    if (feed.getPhoto().getIsLiked() == 0)
                    {
                        FavLikeHelper.like(feed,viewHolderItemClass.likeButton,viewHolderItemClass.likeCounts,context);
                    }
                    else
                    {
                        FavLikeHelper.unlike(feed,viewHolderItemClass.likeButton,viewHolderItemClass.likeCounts,context);
                    }
                }
            }
        });

        FavLikeHelper.likeListener(feed,viewHolderItemClass.likeButton,(Activity) context);
        FavLikeHelper.unlikeListener(feed,viewHolderItemClass.likeButton,(Activity) context);

        // A flag of 1 gives the filled icon, and any other value the outline. The favorite button
        // follows the same rule below.
        if (feed.getPhoto().getIsLiked() == 1)
        {
            viewHolderItemClass.likeButton.setBackgroundResource(R.drawable.main_feed_like_icon_filled);
        }
        else
        {
            viewHolderItemClass.likeButton.setBackgroundResource(R.drawable.main_feed_like_icon);
        }

        if (feed.getPhoto().getIsFavorited() == 1)
        {
            viewHolderItemClass.favoriteButton.setBackgroundResource(R.drawable.main_feed_favorite_fill_icon);
        }
        else
        {
            viewHolderItemClass.favoriteButton.setBackgroundResource(R.drawable.main_feed_favorite_icon);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the top block, even if its entry is null.
        if (position == 0)
        {
            return MainFeedAdapter.CATEGORY_VIEW;
        }
        // Checked before parity, so a null entry at any later position becomes a loading row.
        if (itemList.get(position)==null)
        {
            return MainFeedAdapter.LOADING_VIEW;
        }
        else if (position % 2 == 0)
        {
            // Outside position 0 and null entries, odd positions are headers and even positions
            // are bodies. For example, 1 is a header, 2 its body, 3 the next header, 4 its body.
            return MainFeedAdapter.FEED_VIEW;
        }
        else
        {
            return MainFeedAdapter.FEED_HEADER_VIEW;
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType)
    {
        // Only store-header rows are pinned by PinnedSectionListView. The top block, bodies and
        // loading rows scroll normally.
        return viewType == FEED_HEADER_VIEW;
    }

    /**
     * Appends one ImageSquare per showcase feed, in list order, each loading that feed's picture.
     * An empty list leaves the strip empty.
     */
    private void createImageViewforShowcase(LinearLayout showcaseLayout) {
        // The header row is re-bound on every layout pass, so start from an empty strip
        showcaseLayout.removeAllViews();
        for (int i = 0; i < showcaseFeeds.size(); i++)
        {
            ImageSquare imageView = new ImageSquare(context);

            imageLoader.displayImage(showcaseFeeds.get(i).getPhoto().getPicture(), imageView, UniversalImage.defaultOptions());

            //Responding by click listener
            showcaseClickListener(imageView, (Activity) context, showcaseFeeds.get(i));

            showcaseLayout.addView(imageView);
        }
    }

    /**
     * Kept as a method so that each listener closes over its own final Feed and Activity.
     */
    private void showcaseClickListener(ImageView imageView, final Activity activity, final Feed mFeed) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                FragmentHelper.gotoFeed(activity,mFeed);
            }
        });
    }

    /**
     * Looks up the image, text and container view for each of the four category slots in the top
     * block layout and stores them in the holder.
     */
    private void initBanner(ViewHolderItemClass viewHolderItemClass, View convertView)
    {
        viewHolderItemClass.category1 = (ImageView) convertView.findViewById(R.id.photo_feed_header_categories_first_image);
        viewHolderItemClass.category2 = (ImageView) convertView.findViewById(R.id.photo_feed_header_categories_second_image);
        viewHolderItemClass.category3 = (ImageView) convertView.findViewById(R.id.photo_feed_header_categories_third_image);
        viewHolderItemClass.category4 = (ImageView) convertView.findViewById(R.id.photo_feed_header_categories_fourth_image);

        viewHolderItemClass.category1Tv = (TextView) convertView.findViewById(R.id.photo_feed_categories_first_textView);
        viewHolderItemClass.category2Tv = (TextView) convertView.findViewById(R.id.photo_feed_categories_second_textView);
        viewHolderItemClass.category3Tv = (TextView) convertView.findViewById(R.id.photo_feed_categories_third_textView);
        viewHolderItemClass.category4Tv = (TextView) convertView.findViewById(R.id.photo_feed_categories_fourth_textView);

        viewHolderItemClass.categoryLayout1 = convertView.findViewById(R.id.photo_feed_header_categories_first);
        viewHolderItemClass.categoryLayout2 = convertView.findViewById(R.id.photo_feed_header_categories_second);
        viewHolderItemClass.categoryLayout3 = convertView.findViewById(R.id.photo_feed_header_categories_third);
        viewHolderItemClass.categoryLayout4 = convertView.findViewById(R.id.photo_feed_header_categories_fourth);
    }

    /**
     * One holder class serves all four row kinds. Each set...HolderItem method fills only the
     * fields its layout has, and the others stay null.
     */
    static class ViewHolderItemClass
    {
        RelativeLayout feedHeaderRelativeLayout;
        TextView storeName;
        TextView postedTime;
        ImageView profilePhoto;

        TextView likeCounts;
        ImageView mainPhoto;
        ImageView likeButton;
        ImageView favoriteButton;

        HorizontalScrollView showcaseScroll;
        LinearLayout showcaseLayout;
        ImageView goToShowcaseImageView;
        ProgressBar progressBar;
        ImageView photo_feed_popular_categories_button;

        ImageView category1;
        ImageView category2;
        ImageView category3;
        ImageView category4;
        ImageView category5;
        TextView category1Tv;
        TextView category2Tv;
        TextView category3Tv;
        TextView category4Tv;
        TextView category5Tv;
        View categoryLayout1;
        View categoryLayout2;
        View categoryLayout3;
        View categoryLayout4;
    }
}
