package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.RoundedLoadableImageView;
import com.pelnenix.view.util.DrawableTintingUtil;

import java.io.File;

/**
 * Loads images from urls, downloaded files and bundled assets into views and targets, with Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * How an image is loaded and shown.
     */
    public static class Options {
        /** scale the image to fit inside the view */
        public boolean fitCenter;
        /** scale the image to fill the view, cropping it */
        public boolean centerCrop;
        /** fade the image in over the placeholder */
        public boolean crossFade;
        /** show the image at once, without any animation */
        public boolean dontAnimate;
        /** drawable shown while loading and when there is no image; 0 for none */
        public int placeHolderId;
        /** told when the load succeeds or fails */
        public RequestListener<Drawable> listener;
    }

    public static boolean loadImage(ImageView imageView, String url) {
        return loadImage(imageView, url, new Options());
    }

    /**
     * Loads the image at url into the view.
     *
     * @return true if a load was started
     */
    public static boolean loadImage(ImageView imageView, String url, Options options) {
        if (imageView == null) {
            return false;
        }
        apply(Glide.with(imageView).load(url), options).into(imageView);
        return true;
    }

    public static boolean loadImage(Target<Drawable> target, String url) {
        return loadImage(target, url, new Options());
    }

    /**
     * Loads the image at url into the target.
     *
     * @return true if a load was started
     */
    public static boolean loadImage(Target<Drawable> target, String url, Options options) {
        if (target == null) {
            return false;
        }
        apply(requestManagerFor(target).load(url), options).into(target);
        return true;
    }

    /**
     * Loads the image of a loadable into the target: its downloaded file if it is there, else its url.
     *
     * @return false if the loadable has neither
     */
    public static boolean loadImage(Target<Drawable> target, ILoadable loadable, Options options) {
        if (target == null || loadable == null) {
            return false;
        }
        Object model = null;
        String path = loadable.getAssetPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            model = new File(path);
        } else if (!TextUtils.isEmpty(loadable.getAssetUrl())) {
            model = loadable.getAssetUrl();
        }
        if (model == null) {
            return false;
        }
        apply(requestManagerFor(target).load(model), options).into(target);
        return true;
    }

    /**
     * Loads a bundled loadable from the app's assets into the view, tinted if the loadable asks for it.
     *
     * @return false if the loadable has no asset path
     */
    public static boolean loadImageFromAssetsFolder(ImageView imageView, final ILoadable loadable) {
        if (imageView == null || loadable == null || TextUtils.isEmpty(loadable.getAssetPath())) {
            return false;
        }
        String assetPath = loadable.getAssetPath();
        if (assetPath.startsWith("/")) {
            assetPath = assetPath.substring(1);
        }
        Uri uri = Uri.parse("file:///android_asset/" + assetPath);
        Glide.with(imageView).load(uri).into(new CustomViewTarget<ImageView, Drawable>(imageView) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                getView().setImageDrawable(DrawableTintingUtil.tintDrawable(loadable, resource));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                getView().setImageDrawable(errorDrawable);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
                getView().setImageDrawable(placeholder);
            }
        });
        return true;
    }

    /**
     * Loads the image at url as a bitmap, for uses with no view (notifications).
     */
    public static boolean loadImageAsBitmap(Target<Bitmap> target, String url) {
        if (target == null) {
            return false;
        }
        requestManagerFor(target).asBitmap().load(url).into(target);
        return true;
    }

    /**
     * Loads an avatar into a rounded view, showing the default avatar until it is there.
     *
     * @return false if there is no avatar url (the view then shows the default avatar)
     */
    public static boolean loadAvatarIntoRoundedImageView(String url, RoundedLoadableImageView imageView) {
        if (imageView == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_avatar_round);
            return false;
        }
        Options options = new Options();
        options.placeHolderId = R.drawable.default_avatar_round;
        options.dontAnimate = true;
        return loadImage(imageView, url, options);
    }

    private static RequestManager requestManagerFor(Target<?> target) {
        if (target instanceof ViewTarget) {
            return Glide.with(((ViewTarget<?, ?>) target).getView());
        } else if (target instanceof CustomViewTarget) {
            return Glide.with(((CustomViewTarget<?, ?>) target).getView());
        }
        Context context = ApplicationDelegate.getContext();
        return Glide.with(context);
    }

    private static RequestBuilder<Drawable> apply(RequestBuilder<Drawable> request, Options options) {
        if (options == null) {
            return request;
        }
        if (options.fitCenter) {
            request = request.fitCenter();
        }
        if (options.centerCrop) {
            request = request.centerCrop();
        }
        if (options.placeHolderId != 0) {
            request = request.placeholder(options.placeHolderId).error(options.placeHolderId).fallback(options.placeHolderId);
        }
        if (options.dontAnimate) {
            request = request.dontAnimate();
        } else if (options.crossFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        if (options.listener != null) {
            request = request.listener(options.listener);
        }
        return request;
    }
}
