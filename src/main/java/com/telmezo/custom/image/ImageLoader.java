package com.telmezo.custom.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images through Glide. Calls must come on the main thread.
 */
public class ImageLoader {

    /**
     * Loads the image as a bitmap of the target's size into the target.
     */
    public void loadThumbnailBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().into(target);
    }

    /**
     * Cancels the target's request, if any.
     */
    public void clear(Target target) {
        Glide.clear(target);
    }
}
