/*
 * Registers a local-broadcast receiver that, on each profilePicture-event, loads the broadcast url
 * into the given ImageView with the rounded display options and sets the slider's blurred
 * background from the same url.
 */
package net.lanrivio.sosyopop.Helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanrivio.sosyopop.Attributes.Store;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

/**
 * Shows the picture that the settings saved (the "profilePicture-event" broadcast with its url) in
 * the menu's photo and blurred background.
 */
public class ProfilePictureChangeHelper {

    public static void changeProfilePictureListener(final ImageView imageView, Activity activity, Store store) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getStringExtra gives null when the sender put no url, and that null is passed on
                // to both calls as it is.
                String url = intent.getStringExtra("url");
                ImageLoader.getInstance().displayImage(url, imageView, UniversalImage.getRounderOptions());
                SliderSingleton.setBlurBackground(url);
            }
        }, new IntentFilter("profilePicture-event"));
    }
}
