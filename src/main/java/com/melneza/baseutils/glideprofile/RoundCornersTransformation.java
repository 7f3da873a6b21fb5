/*
 * The constructor fixes a radius in pixels and a corner type, with null meaning ALL. transform
 * paints the source through a shader into a rounded path on a pooled ARGB bitmap of the source's
 * own size; outWidth and outHeight play no part. The cache key joins the class name, the radius
 * and the corner type.
 */
package com.melneza.baseutils.glideprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners that the corner type names by radius pixels.
 */
public class RoundCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.melneza.baseutils.glideprofile.RoundCornersTransformation";

    public enum CornerType {
        ALL, TOP, BOTTOM, LEFT, RIGHT
    }

    private final int radius;
    private final CornerType cornerType;

    public RoundCornersTransformation(Context context, int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType == null ? CornerType.ALL : cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Marks the result as having alpha, so the areas outside the path can be transparent
        // instead of being treated as opaque.
        result.setHasAlpha(true);
        boolean top = cornerType == CornerType.ALL || cornerType == CornerType.TOP;
        boolean bottom = cornerType == CornerType.ALL || cornerType == CornerType.BOTTOM;
        boolean left = cornerType == CornerType.ALL || cornerType == CornerType.LEFT;
        boolean right = cornerType == CornerType.ALL || cornerType == CornerType.RIGHT;
        // A corner gets the radius when either side meeting there is chosen. TOP rounds top-left
        // and top-right, LEFT rounds top-left and bottom-left, and ALL rounds all four. With
        // radius 12 and TOP the array below is 12,12,12,12,0,0,0,0.
        float topLeft = top || left ? radius : 0;
        float topRight = top || right ? radius : 0;
        float bottomRight = bottom || right ? radius : 0;
        float bottomLeft = bottom || left ? radius : 0;
        Path path = new Path();
        // addRoundRect takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, hence each value appears twice.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path covers exactly the source's width and height, so the shader maps the source one
        // to one; CLAMP only matters past its edges.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Appends the radius and the enum name, so radius 12 with TOP gives a different key from
        // 12 with ALL.
        messageDigest.update((ID + radius + cornerType).getBytes(CHARSET));
    }
}
