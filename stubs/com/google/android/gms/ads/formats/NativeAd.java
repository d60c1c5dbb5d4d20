/*
 * Stand-in for the Google Mobile Ads SDK's formats.NativeAd (com.google.android.gms.ads.formats):
 * only its Image, the picture of a native ad asset that an adapter supplies.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
