/*
 * Glide calls transform with the source bitmap. The result keeps the source's own size, not
 * outWidth by outHeight, and the given pool is not used. The cache key is only the class name, so
 * all instances share cached results.
 */
package com.melneza.baseutils.glideprofile;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs the image: shrinks it by a factor of 8 and scales it back with filtering.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final byte[] ID = "com.melneza.baseutils.glideprofile.BlurTransformation".getBytes(CHARSET);
    private static final int SAMPLING = 8;

    public BlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps each side at least 1 pixel: a 5x200 source gives 1x25 rather than 0x25,
        // which createScaledBitmap would reject.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        // Scaling the 1/8 copy back up with filtering on spreads each remaining pixel over an 8x8
        // area, which is what gives the blur.
        return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
