/*
 * Delegates to Glide's TransformationUtils.circleCrop, which crops the bitmap to a circle sized
 * from outWidth and outHeight and takes its bitmaps from the given pool.
 */
package com.melneza.baseutils.glideprofile;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops the image to a circle.
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final byte[] ID = "com.melneza.baseutils.glideprofile.GlideCircleTransform".getBytes(CHARSET);

    public GlideCircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds only the class name, since every instance crops the same way; two
        // instances therefore hit the same disk cache entries.
        messageDigest.update(ID);
    }
}
