/*
 * Glide target that fetches a notification's large icon and reposts the notification when the
 * bitmap arrives. load starts a fetch only when the URL changes. While a fetch is pending, it
 * keeps the newest builder so the repost uses current content. Both result callbacks store the
 * bitmap, or the default on failure, but post only while _loading is set. After cancel(), a late
 * result therefore updates getLastImage without reposting.
 */
package com.telmezo.custom.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.prod.app_c_48231.R;
import com.telmezo.data.util.ObjectUtil;

public class SystemNotificationImageLoader extends SimpleTarget<Bitmap> {

    private final ImageLoader _imageLoader;
    private final NotificationManagerCompat _manager;
    private final int _notificationId;
    private final Context _context;

    private final Bitmap _defaultImage;

    private String _lastImageUrl;
    private Bitmap _lastImage;
    private NotificationCompat.Builder _builder;
    private boolean _loading;

    public SystemNotificationImageLoader(Context context, ImageLoader imageLoader, NotificationManagerCompat manager, int notificationId, Bitmap defaultImage) {
        // The target is square, with both sides taken from notification_image_size.
        super(
                context.getResources().getDimensionPixelSize(R.dimen.notification_image_size),
                context.getResources().getDimensionPixelSize(R.dimen.notification_image_size));

        _context = context;
        _imageLoader = imageLoader;
        _manager = manager;
        _notificationId = notificationId;
        _defaultImage = defaultImage;
        _lastImage = _defaultImage;
        _lastImageUrl = null;
        _loading = false;
    }

    public void load(String imageUrl, NotificationCompat.Builder builder) {
        // An unchanged URL, including null to null, never restarts the fetch. While loading, only
        // the builder is swapped. When idle, callers rely on getLastImage.
        if (ObjectUtil.safeEquals(_lastImageUrl, imageUrl)) {
            if (_loading) {
                _builder = builder;
            }
        } else {
            // Clearing first stops the previous request's result from arriving after the new one
            // starts.
            _imageLoader.clear(this);
            _loading = true;
            _lastImageUrl = imageUrl;
            _builder = builder;

            _imageLoader.loadThumbnailBitmap(_context, _lastImageUrl, this);
        }
    }

    public void cancel() {
        _builder = null;
        _loading = false;
        _lastImageUrl = null;
        _imageLoader.clear(this);
    }

    public Bitmap getLastImage() {
        // A recycled bitmap can't be drawn. Falling back to the default and forgetting the URL
        // makes the next load fetch again.
        if (_lastImage != null && _lastImage.isRecycled()) {
            _lastImage = _defaultImage;
            _lastImageUrl = null;
        }

        return _lastImage;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        _lastImage = _defaultImage;

        // Skipped after cancel() or a finished load, so no stale notification is posted.
        if (_loading) {
            _loading = false;

            _builder.setLargeIcon(_lastImage);
            _manager.notify(_notificationId, _builder.build());
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
        _lastImage = resource;

        if (_loading) {
            _loading = false;

            _builder.setLargeIcon(_lastImage);
            _manager.notify(_notificationId, _builder.build());
        }
    }
}
