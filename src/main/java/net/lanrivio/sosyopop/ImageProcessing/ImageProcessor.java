package net.lanrivio.sosyopop.ImageProcessing;

import android.graphics.Bitmap;

public class ImageProcessor {

    /**
     * A box blur: each pixel becomes the mean of the pixels within radius along its row, then
     * along its column. The source stays as it was.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, width, height, 1, width, radius);
        blurLines(pixels, height, width, width, 1, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `length` pixels; line l starts at l * lineStep and its pixels are
     * `step` apart.
     */
    private static void blurLines(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) line[i] = pixels[l * lineStep + i * step];
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int[] sum = new int[4];
                for (int j = from; j <= to; j++) {
                    for (int c = 0; c < 4; c++) sum[c] += (line[j] >>> (c * 8)) & 0xFF;
                }
                int mean = 0;
                for (int c = 0; c < 4; c++) mean |= (sum[c] / (to - from + 1)) << (c * 8);
                pixels[l * lineStep + i * step] = mean;
            }
        }
    }
}
