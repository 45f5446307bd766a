/*
 * RequestManager subclass that hands out GlideRequest builders instead of plain RequestBuilders.
 * Every builder is created in as. asBitmap, asDrawable and load call the superclass and cast,
 * relying on it to build through as. setRequestOptions wraps plain RequestOptions in GlideOptions,
 * so options held by this manager are always that type.
 */
package com.pelnenix.bearing.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Glide generated API for {@link RequestManager} and any custom options applied using
 * {@link GlideExtension @GlideExtension}.
 */
@SuppressWarnings("Guava")
// Contains a subset of methods from RequestManager.
public class GlideRequests extends RequestManager {
    /**
     * Arguments go unchanged to RequestManager, which ties request handling to the given
     * lifecycle.
     */
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass)  {
        // glide and context are the fields inherited from RequestManager, and this manager becomes
        // the builder's owner.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // load returns a Drawable builder, so load(model) is shorthand for
        // asDrawable().load(model).
        return (GlideRequest<Drawable>) super.load(model);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // A GlideOptions instance is stored as is. Any other RequestOptions is copied into a new
        // GlideOptions through apply, so its settings carry over.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
