/*
 * Shows the logged-out menu's rows with the logged-in menu's adapter, unchanged.
 */
package net.lanrivio.sosyopop.Slider;

import android.content.Context;

import java.util.ArrayList;

public class SliderAdapterWithoutUser extends SliderAdapterWithUser {

    public SliderAdapterWithoutUser(Context context, ArrayList<SliderMenuContentAttributeWithUser> contentList) {
        super(context, contentList);
    }
}
