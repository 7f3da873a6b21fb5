/*
 * Wraps Glide's generated GlideApp API in static helpers that load a URL, drawable or resource id
 * into an ImageView with a chosen cache policy and shape or blur transformation. Most view helpers
 * first reject a null view or context, then build one request whose placeholder, fallback and
 * error all show the same default resource. The URL-caching helpers and loadAdImage pass strings
 * through getUrl, which attaches the User-Agent from GlobalConfig. loadAdImage blocks for a
 * Bitmap, and loadVideoScreenshot sends two requests for one ImageView: one to size it and one to
 * draw a chosen video frame.
 */
package com.melneza.baseutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melneza.baseutils.glideprofile.BlurTransformation;
import com.melneza.baseutils.glideprofile.GlideApp;
import com.melneza.baseutils.glideprofile.GlideCircleTransform;
import com.melneza.baseutils.glideprofile.GlideRoundTransform;
import com.melneza.baseutils.glideprofile.RoundCornersTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;

public class ImageLoaderUtil {

	/**
	 * Crops to a circle via GlideCircleTransform; RESOURCE disk caching stores the transformed
	 * result, so a repeat load of the same URL reuses the circle.
	 */
	public static void loadCircleImg(ImageView v, String url, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		// The placeholder shows while loading, fallback covers a null url and error covers a
		// failed fetch, all with defaultId; dontAnimate removes the cross-fade.
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transform(new GlideCircleTransform(v.getContext()))
				.error(defaultId)
				.into(v);
	}

	public static void loadRoundImg(ImageView v, String url, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transform(new GlideRoundTransform(v.getContext()))
				.error(defaultId)
				.into(v);
	}

	/**
	 * The image is cropped to the view's size first and rounded after, so with radius 20 the
	 * 20-pixel curves land on the visible edges instead of being cropped away.
	 */
	public static void loadRoundImg(ImageView v, String url, int radius, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.centerCrop()
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transforms(new CenterCrop(), new RoundedCorners(radius))
				.error(defaultId)
				.into(v);
	}

	/**
	 * This overload has no default drawable, and it also returns early when the view's context is
	 * a destroyed Activity, since Glide refuses to start a load for a destroyed Activity.
	 */
	public static void loadCacheImg(ImageView v, String url) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}

		if (v.getContext() instanceof Activity && ((Activity) v.getContext()).isDestroyed()) {
			LogOut.debug("ImageLoaderUtil", "check v is destroyed");
			return;
		}
		// getUrl turns an empty url into a null model and adds the User-Agent header; DATA caches
		// the downloaded bytes, not the decoded result.
		GlideApp.with(v.getContext()).load(getUrl(url))
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(v);
	}


	public static void loadCacheImg(ImageView v, String url, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil","check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(getUrl(url))
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.error(defaultId)
				.into(v);
	}

	public static void loadCacheImg(ImageView v, String url, int width, int height ,int defaultId) {
		// A width or height below 1 returns silently, without logging and before the null-view
		// check; override then decodes at exactly width x height, for example 200 x 100, instead
		// of the view's size.
		if (width < 1 || height < 1) {
			return;
		}
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil","check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.error(defaultId)
				.override(width, height)
				.into(v);
	}


	/**
	 * Bypasses both the memory and disk cache, so every call fetches the url again.
	 */
	public static void loadNoCacheImg(ImageView v, String url, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil","check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.error(defaultId)
				.into(v);
	}


	public static void loadNoCacheImg(ImageView v, String url, int width, int height,int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil","check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.error(defaultId)
				.override(width, height)
				.into(v);
	}



	/**
	 * A null blurTransformation is replaced by a new BlurTransformation built from the view's
	 * context.
	 */
	public static void loadBlurImg(ImageView v, String url, int defaultId, BlurTransformation blurTransformation) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transform(blurTransformation == null ? new BlurTransformation(v.getContext()) : blurTransformation)
				.error(defaultId)
				.into(v);
	}


	/**
	 * Blur runs first, then CenterCrop, then RoundCornersTransformation with radius and
	 * cornerType, so the corners are cut on the blurred, cropped bitmap.
	 */
	public static void loadBlurImg(ImageView v, String url, int defaultId, int radius, BlurTransformation blurTransformation, RoundCornersTransformation.CornerType cornerType) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transform(new MultiTransformation<Bitmap>(
						blurTransformation == null ? new BlurTransformation(v.getContext()) : blurTransformation,
						new CenterCrop(), new RoundCornersTransformation(v.getContext(),radius,cornerType)))
				.error(defaultId)
				.into(v);
	}

	/**
	 * Loads an in-memory Drawable instead of a URL and rounds all corners by radius with no crop
	 * first.
	 */
	public static void loadRoundImgLocal(ImageView v, Drawable drawable, int radius, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(drawable)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.transforms(new RoundedCorners(radius))
				.error(defaultId)
				.into(v);
	}

	/**
	 * Caches the source bytes (DATA) rather than the transformed result and rounds without
	 * cropping first.
	 */
	public static void loadCacheRoundImg(ImageView v, String url, int radius, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.transforms(new RoundedCorners(radius))
				.error(defaultId)
				.into(v);
	}

	/**
	 * The caller's loading transformation runs first, CenterCrop when it is null, and
	 * RoundCornersTransformation then rounds the corners named by type.
	 */
	public static void loadRoundImg(ImageView v, String url, int defaultId, int radius,
			RoundCornersTransformation.CornerType type, BitmapTransformation loading) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext())
				.load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transform(
						new MultiTransformation<Bitmap>(
								loading == null ? new CenterCrop() : loading,
								new RoundCornersTransformation(v.getContext(), radius, type)
						))
				.error(defaultId)
				.into(v);
	}

	/**
	 * Applies only the given transformation, or CenterCrop when it is null.
	 */
	public static void loadImgFortransform(ImageView v, String url, int defaultId, int radius,
			BitmapTransformation loading) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext())
				.load(url)
				.placeholder(defaultId)
				.fallback(defaultId)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.transform(
						loading == null ? new CenterCrop() : loading)
				.error(defaultId)
				.into(v);
	}

	/**
	 * Loads the resource id itself as the image, with no placeholder or error drawable.
	 */
	public static void loadGifImg(ImageView v, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil", "check v is null");
			return;
		}
		GlideApp.with(v.getContext()).load(defaultId)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(v);

	}

	/**
	 * Clearing first cancels any pending request on the view, so a late result cannot replace the
	 * default image set next.
	 */
	public static void clearImageView(ImageView v, int defaultId) {
		if (v == null || v.getContext() == null) {
			LogOut.debug("ImageLoaderUtil","check v is null");
			return;
		}
		GlideApp.with(v.getContext()).clear(v);
		v.setImageResource(defaultId);
	}

	/**
	 * Blocks the calling thread until Glide delivers a bitmap for a 500 x 500 target; load
	 * failures come back as ExecutionException, and ALL caches both source bytes and the decoded
	 * result.
	 */
	public static Bitmap loadAdImage(Context context, String adImgUrl) throws ExecutionException, InterruptedException {
		return GlideApp.with(context).asBitmap().load(getUrl(adImgUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).submit(500, 500).get();
	}

	/**
	 * Returns null for a null or empty url, which Glide treats as a missing model and answers with
	 * the fallback drawable where one is set.
	 */
	public static GlideUrl getUrl(String url) {
		if(TextUtils.isEmpty(url)){
			return null;
		}
		return new GlideUrl(url, new LazyHeaders.Builder()
				.addHeader("User-Agent", GlobalConfig.instance().userAgent)
				.build());
	}

	/**
	 * Sends two independent requests for the same uri: the first only reads the intrinsic size to
	 * set the view's layout, the second decodes the frame at frameTimeMicros into the view; size
	 * limits come from the screen in pixels.
	 */
	public static void loadVideoScreenshot(final Context context, String uri,
			final ImageView imageView, long frameTimeMicros) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int MAX_WIDTH = dm.widthPixels;
		final int MAX_HEIGHT = dm.heightPixels;
		RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
		// OPTION_CLOSEST decodes the frame nearest frameTimeMicros instead of the nearest key
		// frame.
		requestOptions.set(VideoDecoder.FRAME_OPTION,
				MediaMetadataRetriever.OPTION_CLOSEST);
		// Returns the bitmap unchanged; its only effect is the fixed cache key written in
		// updateDiskCacheKey.
		requestOptions.transform(new BitmapTransformation() {
			@Override
			protected Bitmap transform(@NonNull BitmapPool pool,
					@NonNull Bitmap toTransform, int outWidth, int outHeight) {
				return toTransform;
			}

			@Override
			public void updateDiskCacheKey(MessageDigest messageDigest) {
				try {
					messageDigest.update((context.getPackageName()
							+ "RotateTransform").getBytes("utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
		//直接获知本地视频的宽高
		GlideApp.with(context).load(uri).dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource,
							@Nullable Transition<? super Drawable> transition) {

						// With a 1080 x 1920 screen, a 1920 x 1080 frame becomes 1080 x 607
						// (integer division), a 480 x 2400 frame becomes 384 x 1920, and a 640 x
						// 480 frame is stretched to 1080 x 810.
						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						int imgWidth, imgHeight;
						if (width >= MAX_WIDTH) {
							imgWidth = MAX_WIDTH;
							imgHeight = MAX_WIDTH * height / width;
						} else {
							if (height >= MAX_HEIGHT) {
								imgHeight = MAX_HEIGHT;
								imgWidth = width * MAX_HEIGHT / height;
							} else {
								imgWidth = MAX_WIDTH;
								imgHeight = MAX_WIDTH * height / width;
							}
						}
						// Requires imageView's parent to be a RelativeLayout, since these params
						// with CENTER_VERTICAL replace the view's existing layout params.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								imgWidth, imgHeight);
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						imageView.setLayoutParams(lp);
					}
				});
		GlideApp.with(context)
				.asBitmap()
				.load(uri)
				.apply(requestOptions)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(imageView);
	}
}
