package net.lanrivio.sosyopop.Slider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A row of the logged-in menu: an action's title, or a section title, which has no action.
 * SliderSingleton handles taps by position, so the order here is the order of its checks.
 */
public class SliderMenuContentAttributeWithUser {
    private final String title;
    private final boolean section;

    public SliderMenuContentAttributeWithUser(String title, boolean section) {
        this.title = title;
        this.section = section;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSection() {
        return section;
    }

    public static ArrayList<SliderMenuContentAttributeWithUser> getSliderContentList() {
        return new ArrayList<>(Arrays.asList(
                new SliderMenuContentAttributeWithUser("Ana Sayfa", false),
                new SliderMenuContentAttributeWithUser("Kategoriler", false),
                new SliderMenuContentAttributeWithUser("Yeni Ürünler", false),
                new SliderMenuContentAttributeWithUser("HESABIM", true),
                new SliderMenuContentAttributeWithUser("Mağazam", false),
                new SliderMenuContentAttributeWithUser("En Yakın Mağazalar", false),
                new SliderMenuContentAttributeWithUser("Ayarlar", false),
                new SliderMenuContentAttributeWithUser("DİĞER", true),
                new SliderMenuContentAttributeWithUser("Yardım", false),
                new SliderMenuContentAttributeWithUser("Gizlilik", false)));
    }
}
