/*
 * Builds the app's sliding side menu on top of an Activity and wires every menu row and button to
 * fragment navigation. sliderMenu takes two paths: with a Store it inflates the signed-in layout,
 * showing the name, a rounded profile picture and a blurred copy of that picture as the
 * background; with null it inflates the signed-out layout with login and signup buttons. The built
 * menu is kept in a static field that every click handler and the background loader read later, so
 * each call replaces the menu they act on. The passed Context is cast to Activity throughout, and
 * row 0 also casts it to MainActivity.
 */
package net.lanrivio.sosyopop.Slider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.lanrivio.sosyopop.Activities.MainActivity;
import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.Fragments.CategoriesFragment;
import net.lanrivio.sosyopop.Fragments.LoginFragment;
import net.lanrivio.sosyopop.Fragments.NearestFragment;
import net.lanrivio.sosyopop.Helper.FragmentHelper;
import net.lanrivio.sosyopop.Helper.ProfilePictureChangeHelper;
import net.lanrivio.sosyopop.ImageProcessing.ImageProcessor;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.R;

public class SliderSingleton {

    /**
     * Holds the most recently built menu. It is reassigned on every sliderMenu call, and listeners
     * read it only when they fire, so older listeners toggle whichever menu was built last.
     */
    public static SlidingMenu menu;
    /**
     * Assigned only on the signed-in path, so after a signed-out build it still refers to the view
     * from an earlier signed-in build, or stays null if there was none.
     */
    public static TextView fullName;
    public static ImageView slider_profile_photo;

    /**
     * Passing a null Store selects the signed-out layout in the overload below.
     */
    public static SlidingMenu sliderMenu(final Context context) {return sliderMenu(context,null);}

    /**
     * Returns the same object it stores in the static menu field. Each call creates a new
     * SlidingMenu and attaches it to the given Activity rather than reusing the previous one.
     */
    public static SlidingMenu sliderMenu(final Context context, final Store store) {

        // Both typefaces are loaded from assets again on every call. The regular one styles the
        // name and buttons, and the thin one styles the welcome text.
        final Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.ttf");
        final Typeface fontThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueThin.ttf");

        menu = new SlidingMenu(context);
        // The cast throws ClassCastException if the Context is not an Activity, before any layout
        // is set.
        menu.attachToActivity((Activity) context, SlidingMenu.SLIDING_WINDOW);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setFadeDegree(0.35f);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The presence of a Store alone decides which layout, adapter and row mapping are used.
        if (store != null) {
            menu.setMenu(R.layout.navigation_layout_with_user);

            /*Menu list*/
            ListView sliderListView = (ListView) menu.findViewById(R.id.slider_menu_listView);
            SliderAdapterWithUser adapter = new SliderAdapterWithUser(context, SliderMenuContentAttributeWithUser.getSliderContentList());
            sliderListView.setAdapter(adapter);

            /*Profile photo opens the profile page*/
            slider_profile_photo = (ImageView) menu.findViewById(R.id.slider_profile_photo);
            // Tapping the photo and tapping the name do the same thing: open the profile of the
            // Store captured here, then close the menu.
            slider_profile_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentHelper.gotoProfile((Activity) context, store);
                    menu.toggle();
                }
            });

            /**
             * User name(Full name)
             */
            fullName = (TextView) menu.findViewById(R.id.slider_user_name);
            fullName.setTypeface(fontRegular);
            fullName.setPaintFlags(fullName.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            fullName.setText(store.getFullName());
            fullName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentHelper.gotoProfile((Activity) context, store);
                    menu.toggle();
                }
            });

            /**
             * User profile image
             */
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The picture loads asynchronously into the ImageView with rounded display options.
            // The blurred background below fetches the same path in a separate load.
            imageLoader.displayImage(store.getProfilePicture(), slider_profile_photo, UniversalImage.getRounderOptions());
            ProfilePictureChangeHelper.changeProfilePictureListener(slider_profile_photo,  (Activity) context, store);

            /**
             * User background
             */
            setBlurBackground(store.getProfilePicture());

            /**
             * Welcome
             */
            TextView welcome = (TextView) menu.findViewById(R.id.welcome);
            welcome.setTypeface(fontThin, Typeface.BOLD);

            /**
             * List Items OnClick Events
             */
            sliderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row checks are independent ifs, and at most one matches a position.
                    // Positions with no branch, such as 3 and 7 in this list, still close the menu
                    // at the end. For example, tapping row 5 replaces main_fragment with a
                    // NearestFragment tagged "nearest" and then closes the menu.
                    if (position == 0) {
                        ((MainActivity) context).removeAllFragments();
                    }
                    if (position==1) {
                        FragmentHelper.gotoFragment((Activity) context, new CategoriesFragment(), R.id.main_fragment,"category");
                    }
                    if (position == 2) {
                        FragmentHelper.gotoNewestFeeds((Activity) context);
                    }
                    if (position == 4) {
                        FragmentHelper.gotoStore((Activity) context, store);
                    }
                    if (position == 5) {
                        showNearest((Activity) context);
                    }
                    if (position == 6) {
                        FragmentHelper.gotoProfileSetting((Activity) context);
                    }
                    if (position == 8) {
                        FragmentHelper.gotoHelp((Activity) context, "http://manage.app.example/api/page/help");
                    }
                    if (position == 9) {
                        FragmentHelper.gotoPrivacy((Activity) context, "http://manage.app.example/api/page/privacy");
                    }

                    // Runs after every row tap, whether or not a navigation branch matched.
                    menu.toggle();
                }
            });

        } else {
            // The signed-out branch never sets fullName or slider_profile_photo and never loads a
            // background image.
            menu.setMenu(R.layout.navigation_layout_without_user);

            /**
             * Login Button
             */
            final Button loginBtn = (Button) menu.findViewById(R.id.slider_login_button);
            /**
             * SignUp Button
             */
            final Button signupBtn = (Button) menu.findViewById(R.id.slider_signup_button);
            signupBtn.setTypeface(fontRegular);
            signupBtn.setPaintFlags(signupBtn.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            loginBtn.setTypeface(fontRegular);
            loginBtn.setPaintFlags(loginBtn.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            /**
             * Menu list
             */
            ListView sliderListViewWithoutUser = (ListView) menu.findViewById(R.id.slider_menu_listView_without_user);
            SliderAdapterWithoutUser adapterWithoutUser = new SliderAdapterWithoutUser(context, SliderMenuContentAttributeWithoutUser.getSliderContentList());
            sliderListViewWithoutUser.setAdapter(adapterWithoutUser);

            /**
             * List Items OnClick Events
             */
            sliderListViewWithoutUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This mapping differs from the signed-in list: row 4 opens login, row 6 has
                    // no branch, and help and privacy sit at 7 and 8 instead of 8 and 9.
                    if (position == 0) {
                        ((MainActivity) context).removeAllFragments();
                    }
                    if (position==1) {
                        FragmentHelper.gotoFragment((Activity) context, new CategoriesFragment(), R.id.main_fragment,"category");
                    }
                    if (position == 2) {
                        FragmentHelper.gotoNewestFeeds((Activity) context);
                    }
                    if (position == 4) {
                        showLogin((Activity) context);
                    }
                    if (position == 5) {
                        showNearest((Activity) context);
                    }
                    if (position == 7) {
                        FragmentHelper.gotoHelp((Activity) context, "http://manage.app.example/api/page/help");
                    }
                    if (position == 8) {
                        FragmentHelper.gotoPrivacy((Activity) context, "http://manage.app.example/api/page/privacy");
                    }

                    menu.toggle();
                }
            });

            // The login button does the same as row 4 of the signed-out list.
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLogin((Activity) context);
                    menu.toggle();
                }
            });
            signupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sign-up has no list row, so this button is its only entry point in the menu.
                    FragmentHelper.showSignup((Activity) context);
                    menu.toggle();
                }
            });
        }

        return menu;
    }

    /**
     * Replaces main_fragment with a new LoginFragment under the tag "login". It is shared by the
     * login button and row 4 of the signed-out list.
     */
    private static void showLogin(Activity context) {
        FragmentHelper.gotoFragment(context, new LoginFragment(), R.id.main_fragment,"login");
    }

    /**
     * Shared by row 5 in both layouts, so both paths create a new NearestFragment under the same
     * "nearest" tag.
     */
    private static void showNearest(Activity context) {
        FragmentHelper.gotoFragment(context, new NearestFragment(), R.id.main_fragment,"nearest");
    }
    /**
     * Loads the image at the given path asynchronously, blurs it and sets the result as the
     * background of the static menu. The menu must be non-null when loading completes, not just
     * when this is called. The failure, start and cancel callbacks are empty, so on failure the
     * menu keeps whatever background it already had.
     */
    public static void setBlurBackground(final String path) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(path,UniversalImage.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The blur is applied to the full loaded bitmap inside the completion callback,
                // with 35 as the second argument.
                Bitmap blur = ImageProcessor.fastblur(loadedImage, 35);
                Drawable slider_background = new BitmapDrawable(blur);
                // Targets whatever menu the static field holds when the load finishes, which may
                // be a menu built after this load began.
                menu.setBackground(slider_background);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
}
