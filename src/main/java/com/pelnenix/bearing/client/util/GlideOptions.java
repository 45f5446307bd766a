package com.pelnenix.bearing.client.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the app's Glide API ({@link GlideRequests}); the app adds no options of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
