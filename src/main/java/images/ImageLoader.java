package images;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.ObjectKey;

import ui.Dimens;

/**
 * Loads the chat's images (card images, avatars, previews) into image views through Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Loads the image as it is. */
    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /** Loads the image centre-cropped with its corners rounded by the radius in dp. */
    public static void loadRoundedImage(ImageView view, String url, float radiusDp) {
        // Glide's RoundedCorners rejects a radius of 0 or less, so a radius that rounds to 0 px
        // becomes 1 px. CenterCrop runs first, so the corners land on the view's visible edges.
        Glide.with(view).load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(1, Dimens.dpToPx(radiusDp)))).into(view);
    }

    /**
     * Loads the image with the options given.
     *
     * @param radiusDp    corner radius in dp, or null for square corners
     * @param circle      crop to a circle (avatars)
     * @param cache       keep the image in the disk cache
     * @param listener    told of the outcome, or null
     * @param error       shown when the load fails, or null
     * @param placeholder shown while loading, or null
     * @param cacheKey    the key the image is cached under (e.g. an avatar's user id), or null for the url
     */
    public static void loadImage(ImageView view, String url, Float radiusDp, boolean circle, boolean cache, RequestListener<Drawable> listener, Drawable error, Drawable placeholder, String cacheKey) {
        RequestBuilder<Drawable> request = Glide.with(view).load(url)
                .diskCacheStrategy(cache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .error(error)
                .listener(listener);
        if (cacheKey != null) {
            // The key is added to the url in Glide's cache key. Changing it makes Glide load again
            // rather than reuse the cached image.
            request = request.signature(new ObjectKey(cacheKey));
        }
        // circle wins over radiusDp; with both unset the image loads unshaped.
        if (circle) {
            request = request.circleCrop();
        } else if (radiusDp != null) {
            request = request.transform(new CenterCrop(), new RoundedCorners(Math.max(1, Dimens.dpToPx(radiusDp))));
        }
        request.into(view);
    }
}
