/*
 * Configures the shared ImageLoader and supplies two display option sets, both caching in memory
 * and on disk, one of them drawing the image round. The configured downloader passes every network
 * image uri through AsyncRequestHelper.serverUrl before fetching, so callers hand it whatever
 * serverUrl accepts.
 */
package net.lanrivio.sosyopop.ImageProcessing;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import net.lanrivio.sosyopop.Helper.AsyncRequestHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's set-up and the app's display options.
 */
public class UniversalImage {

    /**
     * Sets the loader up once; its downloads go where AsyncRequestHelper.serverUrl points them.
     */
    public static void init(Context context) {
        // The guard makes every call after the first do nothing, keeping the first configuration.
        if (ImageLoader.getInstance().isInited()) return;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(AsyncRequestHelper.serverUrl(imageUri), extra);
                    }
                }).build());
    }

    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static DisplayImageOptions getRounderOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }
}
