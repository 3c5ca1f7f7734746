package com.zentafen.girlcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MatchUtils {

    // a followed by b
    public static String[] concat(String[] a, String[] b) {
        String[] c = new String[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // A null bitmap gives a BitmapDrawable whose getBitmap() is null.
    public static Drawable Bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(null, bitmap);
    }

    // The ImageLoader singleton, set up with the default configuration on first use.
    public static ImageLoader getInitedUIL(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited())
            loader.init(ImageLoaderConfiguration.createDefault(context));
        return loader;
    }
}
