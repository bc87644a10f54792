package net.lanrivio.sosyopop.Activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import net.lanrivio.sosyopop.Fragments.MainFeedFragment;
import net.lanrivio.sosyopop.Helper.LoginHelper;
import net.lanrivio.sosyopop.ImageProcessing.UniversalImage;
import net.lanrivio.sosyopop.R;
import net.lanrivio.sosyopop.Slider.SliderSingleton;

/**
 * The launcher: the toolbar container over the main container, which shows the main feed; every
 * other screen opens over it.
 */
public class MainActivity extends Activity {

    public static SlidingMenu sliderMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        UniversalImage.init(this);
        LoginHelper.init(this);
        sliderMenu = SliderSingleton.sliderMenu(this, LoginHelper.getLoggedInStore());
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_fragment, new MainFeedFragment(), "main").commit();
        }
    }

    /**
     * Back to the main feed.
     */
    public void removeAllFragments() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
