/*
 * Builds the logged-out menu's rows as a list typed by the logged-in row class, so the same
 * adapter and code can show either menu.
 */
package net.lanrivio.sosyopop.Slider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A row of the logged-out menu, in the order of SliderSingleton's position checks.
 */
public class SliderMenuContentAttributeWithoutUser extends SliderMenuContentAttributeWithUser {

    public SliderMenuContentAttributeWithoutUser(String title, boolean section) {
        super(title, section);
    }

    /**
     * This static method hides the parent's, it does not override it, so it must be called by this
     * class's name. Positions are 0 Ana Sayfa, 1 Kategoriler, 2 Yeni Ürünler, 3 the HESAP section,
     * 4 Giriş Yap, 5 En Yakın Mağazalar, 6 DİĞER, 7 Yardım, 8 Gizlilik; inserting a row shifts
     * every later position that the tap handling checks.
     */
    public static ArrayList<SliderMenuContentAttributeWithUser> getSliderContentList() {
        return new ArrayList<SliderMenuContentAttributeWithUser>(Arrays.asList(
                new SliderMenuContentAttributeWithoutUser("Ana Sayfa", false),
                new SliderMenuContentAttributeWithoutUser("Kategoriler", false),
                new SliderMenuContentAttributeWithoutUser("Yeni Ürünler", false),
                new SliderMenuContentAttributeWithoutUser("HESAP", true),
                new SliderMenuContentAttributeWithoutUser("Giriş Yap", false),
                new SliderMenuContentAttributeWithoutUser("En Yakın Mağazalar", false),
                new SliderMenuContentAttributeWithoutUser("DİĞER", true),
                new SliderMenuContentAttributeWithoutUser("Yardım", false),
                new SliderMenuContentAttributeWithoutUser("Gizlilik", false)));
    }
}
