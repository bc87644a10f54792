/*
 * Binds one Feed to the detail views and wires the actions on it. The Feed must be set before
 * onActivityCreated, because every binding reads its photo or store. The like and favourite
 * buttons send guests to signup, and for logged-in users they switch state through FavLikeHelper
 * based on the photo's current flag. The icons start from those flags, both images load through
 * the shared ImageLoader, and tapping the header opens the store.
 */
package net.lanrivio.sosyopop.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Helper.FavLikeHelper;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.R;

/**
 * Detail page for a single feed item: the photo, its store, likes, favourite state and caption.
 * The feed is handed over through newInstance and kept in the saved state.
 */
public class FeedDetailFragment extends BaseFragment {
    private RelativeLayout detail_header_layout;

    private ImageView feed_main_photo;
    private ImageView profilePhotoImageView;
    private ImageView like_button;
    private ImageView favorite_button_detail;
    private TextView storeNameTextView;
    private TextView content_time;
    private TextView like_count;
    private TextView feed_detail_caption;

    private ImageLoader imageLoader;

    /**
     * Set by newInstance or restored from the saved state; never null by the time the views are
     * bound.
     */
    private Feed feed;

    public static FeedDetailFragment newInstance(Feed feed) {
        FeedDetailFragment f = new FeedDetailFragment();
        f.feed = feed;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates gets back what newInstance gave it.
        if (savedInstanceState != null) feed = (Feed) savedInstanceState.getSerializable("feed");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("feed", feed);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view = inflater.inflate(R.layout.feed_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the inherited toolbar field, not toolbarView; its text is set to the store's user
        // name at the end of this method.
        TextView toolbarHeader = (TextView) toolbar.findViewById(R.id.categories_textView);

        profilePhotoImageView = (ImageView) view.findViewById(R.id.profile_photo_detail);

        storeNameTextView = (TextView) view.findViewById(R.id.store_name_detail);

        content_time = (TextView) view.findViewById(R.id.content_time_detail);

        feed_main_photo = (ImageView) view.findViewById(R.id.feed_main_photo_detail);

        like_count = (TextView) view.findViewById(R.id.like_count_detail);

        feed_detail_caption = (TextView) view.findViewById(R.id.feed_detail_explanation);

        detail_header_layout = (RelativeLayout) view.findViewById(R.id.detail_header_layout);
        detail_header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.gotoStore(getActivity(), feed.getStore());
            }
        });

        like_button = (ImageView) view.findViewById(R.id.like_button_detail);
        like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user id of "0" is treated as a guest, who gets the signup screen
                // instead of a like.
                if(LoginHelper.getLoggedInUserId().equals("0")) {
                    FragmentHelper.showSignup(getActivity());
                } else {
                    // An isLiked of 0 means like; any other value means unlike. The helper
                    // receives the button and the count view so it can update them.
                    if(feed.getPhoto().getIsLiked() == 0) {
                        System.out.println("LikedFeed-"+feed.getPhoto().getId());
                        FavLikeHelper.like(feed, like_button, like_count, getActivity());
                    } else {
                        FavLikeHelper.unlike(feed, like_button, like_count, getActivity());
                    }
                }
            }
        });

        // Both helper registrations are made for the same feed and button right after the click
        // handler is set.
        FavLikeHelper.likeListener(feed, like_button, getActivity());
        FavLikeHelper.unlikeListener(feed, like_button, getActivity());

        favorite_button_detail = (ImageView) view.findViewById(R.id.favorite_button_detail);
        favorite_button_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginHelper.getLoggedInUserId().equals("0")) {
                    FragmentHelper.showSignup(getActivity());
                } else {
                    // The favourite flag is read the same way: 0 adds the favourite and any other
                    // value removes it.
                    if(feed.getPhoto().getIsFavorited() == 0) {
                        FavLikeHelper.addFavorite(feed, favorite_button_detail, getActivity());
                    } else {
                        FavLikeHelper.removeFavorite(feed, favorite_button_detail, getActivity());
                    }
                }
            }
        });

        FavLikeHelper.favoriteListener(feed, favorite_button_detail, getActivity());
        FavLikeHelper.removeFavoriteListener(feed, favorite_button_detail, getActivity());

        // Only the filled icons are set here; when a flag is not 1 the layout's own icon remains.
        if(feed.getPhoto().getIsFavorited() == 1) {
            favorite_button_detail.setBackgroundResource(R.drawable.main_feed_favorite_fill_icon);
        }

        if(feed.getPhoto().getIsLiked() == 1) {
            like_button.setBackgroundResource(R.drawable.main_feed_like_icon_filled);
        }

        // ImageLoader is used through its shared singleton instance.
        imageLoader = ImageLoader.getInstance();

        // The store's profile picture loads with rounded options, while the main photo below uses
        // the default options.
        imageLoader.displayImage(feed.getStore().getProfilePicture(),
                profilePhotoImageView, UniversalImage.getRounderOptions());

        imageLoader.displayImage(feed.getPhoto().getPicture(),
                feed_main_photo, UniversalImage.defaultOptions());

        storeNameTextView.setText(feed.getStore().getUserName());

        content_time.setText(feed.getPhoto().getTime());

        // The count text comes from the photo's own formatting, followed by a fixed suffix.
        like_count.setText(feed.getPhoto().getFormattedLikeCount() + " beğenme");

        feed_detail_caption.setText(feed.getPhoto().getCaption());

        toolbarHeader.setText(feed.getStore().getUserName());
    }
}
