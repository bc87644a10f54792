/*
 * Converts a dp length to whole pixels by the screen's density, rounded to nearest.
 */
package net.lanrivio.sosyopop.Helper;

import android.content.Context;

public class DpConverter {

    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
