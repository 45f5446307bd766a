package com.pelnenix.bearing.client.eventguide.gallery;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages that fill the screen with one image (such as the tablet splash page);
 * subclasses inflate their own layout.
 */
public class FullScreenImageFragment extends Fragment
{
}
