/*
 * The corner radius is fixed at construction from the display density. transform first
 * center-crops to the target size and then rounds the corners of that crop, so the corners sit on
 * the cropped edges, not on the source's.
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
 * Crops to the view and rounds the corners by 4dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final byte[] ID = "com.melneza.baseutils.glideprofile.GlideRoundTransform".getBytes(CHARSET);
    private final int radius;

    public GlideRoundTransform(Context context) {
        // 4dp in pixels: at density 2.75 this is round(11.0) = 11, and at density 1.5 it is 6.
        radius = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        // The radius goes into the key as well, so a different radius gives a different cache
        // entry instead of reusing a bitmap rounded another way.
        messageDigest.update(String.valueOf(radius).getBytes(CHARSET));
    }
}
