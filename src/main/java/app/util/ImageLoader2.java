/*
 * Loads bitmaps asynchronously through an in-memory cache and merges concurrent loads of the same
 * image. getWithScale and its shorter overloads run doGet on a thread pool; doGet posts
 * onLoadStart to the main thread, answers from the cache when it can, and otherwise attaches the
 * caller to an existing entry or registers a new entry and queues a network request. The response
 * returns through ImageRequestListener and the task classes to onResponseSuccess or
 * onResponseError. These move the entry from requests to pendingDeliveries and, after delayMillis,
 * deliver to every attached caller on the main thread.
 */
package app.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.sdk.adnet.core.Request;
import com.bytedance.sdk.adnet.err.VAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {
    public final NetRequestQueue requestQueue;
    public final ImageCache cache;
    /**
     * Runs doGet and the response handlers, so cache lookups and map updates happen off the main
     * thread; a cached pool adds threads on demand.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Read each time a delivery is scheduled, so a change affects only later deliveries.
     */
    public int delayMillis = 50; // 默认延迟50ms
    /**
     * Entries keyed by cache key whose network request is still outstanding; the response handlers
     * remove them.
     */
    public final Map<String, PendingRequest> requests = Collections.synchronizedMap(new HashMap<>());
    /**
     * Entries whose response has arrived but whose delayed delivery has not run yet; its monitor
     * also guards the join-or-create step in doGet and the delivery loop.
     */
    public final Map<String, PendingRequest> pendingDeliveries = Collections.synchronizedMap(new HashMap<>());
    /**
     * Every listener callback is posted here, so callbacks run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageCache {
        Bitmap getBitmap(String key);
        void putBitmap(String key, Bitmap bitmap);
        String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType);
    }

    public ImageLoader2(NetRequestQueue queue, ImageCache cache) {
        this.requestQueue = queue;
        // A null cache falls back to the built-in default, so later code never checks for null.
        this.cache = (cache != null) ? cache : new DefaultImageCache();
    }

    public Request<Bitmap> createRequest(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, String cacheKey) {
        // The listener carries the cache key, so the response is filed under the same key doGet
        // registered; ARGB_4444 is passed as the bitmap config.
        return new BitmapRequest(url, new ImageRequestListener(this, cacheKey), maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_4444);
    }

    public final String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        String cacheKey = cache.getCacheKey(url, maxWidth, maxHeight, scaleType);
        if (!TextUtils.isEmpty(cacheKey)) {
            return cacheKey;
        }
        return new StringBuilder(url.length() + 12)
                .append("#W").append(maxWidth)
                .append("#H").append(maxHeight)
                .append("#S").append(scaleType.ordinal())
                .append(url)
                .toString();
    }

    public interface ImageLoadListener extends NetResponse.Listener<Bitmap> {
        void onResponse(ImageContainer imageContainer, boolean isImmediate);
        void onLoadStart();
        void onLoadFinish();
    }

    /**
     * One load shared by all callers of the same key; listeners collects their containers, and
     * bitmap, error and response are filled in when the load ends.
     */
    public static class PendingRequest {
        public final List<ImageContainer> listeners = Collections.synchronizedList(new ArrayList<>());
        public Bitmap bitmap;
        public VAdError error;
        public NetResponse<Bitmap> response;

        public PendingRequest(Request<?> request, ImageContainer container) {
            listeners.add(container);
        }

        public void addListener(ImageContainer container) {
            listeners.add(container);
        }

        public void setError(VAdError error) {
            this.error = error;
        }

        public void setResponse(NetResponse<Bitmap> response) {
            this.response = response;
        }

        public NetResponse<Bitmap> getResponse() {
            return response;
        }

        public VAdError getError() {
            return error;
        }
    }

    /**
     * Handed to a listener's onResponse; bitmap stays null until a successful delivery sets it.
     */
    public class ImageContainer {
        public Bitmap bitmap;
        public final ImageLoadListener listener;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageLoadListener listener) {
            this.bitmap = bitmap;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public void get2(String url, ImageLoadListener listener) {
        // Passes 0 for both sizes, and those zeros also become part of the cache key.
        getWithSize(url, listener, 0, 0);
    }

    public void getWithSize(String url, ImageLoadListener listener, int maxWidth, int maxHeight) {
        // CENTER_INSIDE is the default scale type and feeds the cache key as well.
        getWithScale(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void getWithScale(final String url, final ImageLoadListener listener, final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType) {
        // Returns at once; all work, including the cache lookup, happens on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doGet(url, listener, maxWidth, maxHeight, scaleType);
            }
        });
    }

    public final void doGet(final String url, final ImageLoadListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        // Posted before any lookup, so onLoadStart sits ahead of any response posted below on the
        // same handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadStart();
            }
        });

        final String cacheKey = getCacheKey(url, maxWidth, maxHeight, scaleType);
        Bitmap cachedBitmap = cache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // A cache hit skips both maps and the network, reports isImmediate true and calls the
            // listener directly rather than through the container.
            final ImageContainer container = new ImageContainer(cachedBitmap, url, null, null);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(container, true);
                    listener.onLoadFinish();
                }
            });
            return;
        }

        // This container carries the listener, so the delivery loop will call it.
        final ImageContainer imageContainer = new ImageContainer(null, url, cacheKey, listener);
        // The delivery map is checked as well, so a caller arriving during the delay window gets
        // that same delivery instead of a second network load.
        // Under the delivery's lock, so a delivery running now either has this listener or has
        // already left the map.
        Request<Bitmap> newRequest;
        synchronized (pendingDeliveries) {
            PendingRequest existingRequest = requests.get(cacheKey);
            if (existingRequest == null) {
                existingRequest = pendingDeliveries.get(cacheKey);
            }

            // Join a request for the same key that is still loading or waiting for delivery
            if (existingRequest != null) {
                existingRequest.addListener(imageContainer);
                return;
            }

            // Registered before it is queued, so an answer that comes at once finds its entry, and
            // under the same lock as the check, so a second caller for this key joins it.
            newRequest = createRequest(url, maxWidth, maxHeight, scaleType, cacheKey);
            requests.put(cacheKey, new PendingRequest(newRequest, imageContainer));
        }
        // Only a newly created request reaches this point, since joiners returned above; it is
        // queued after the lock is released.
        requestQueue.add(newRequest);
    }

    public void onResponseSuccess(String cacheKey, NetResponse<Bitmap> response) {
        // The bitmap is cached before the entry leaves requests, so a later doGet for this key is
        // answered from the cache.
        cache.putBitmap(cacheKey, response.result);
        // With no entry waiting, the bitmap is still cached but nothing is delivered.
        PendingRequest pendingRequest = requests.remove(cacheKey);
        if (pendingRequest != null) {
            pendingRequest.bitmap = response.result;
            pendingRequest.setResponse(response);
            deliverAfterDelay(cacheKey, pendingRequest);
        }
    }

    public void onResponseError(String cacheKey, NetResponse<Bitmap> response) {
        PendingRequest pendingRequest = requests.remove(cacheKey);
        if (pendingRequest != null) {
            // On error the bitmap is never set, so containers keep a null bitmap and the delivery
            // loop takes the onError branch.
            pendingRequest.setError(response.error);
            pendingRequest.setResponse(response);
            deliverAfterDelay(cacheKey, pendingRequest);
        }
    }

    public final void deliverAfterDelay(final String cacheKey, PendingRequest pendingRequest) {
        // Put into the map before the runnable is posted, so the window in which callers can join
        // opens now.
        pendingDeliveries.put(cacheKey, pendingRequest);
        Runnable deliverRunnable = new Runnable() {
            @Override
            public void run() {
                // Holding the lock for the whole loop keeps doGet from adding a listener
                // mid-iteration; listener callbacks therefore run on the main thread with the lock
                // held.
                synchronized (pendingDeliveries) {
                    PendingRequest request = pendingDeliveries.get(cacheKey);
                    if (request != null) {
                        for (final ImageContainer imageContainer : request.listeners) {
                            // Containers without a listener are skipped.
                            if (imageContainer.listener == null) {
                                continue;
                            }
                            // A null error means success: the shared bitmap is copied into each
                            // container and onResponse gets isImmediate false.
                            if (request.getError() == null) {
                                imageContainer.bitmap = request.bitmap;
                                imageContainer.listener.onResponse(imageContainer, false);
                            } else {
                                imageContainer.listener.onError(request.getResponse());
                            }
                            // onLoadFinish follows either outcome, pairing with the onLoadStart
                            // posted in doGet.
                            imageContainer.listener.onLoadFinish();
                        }
                    }
                    // Removed under the same lock, so afterwards a new doGet for this key finds
                    // neither map and, on a cache miss, starts a fresh load.
                    pendingDeliveries.remove(cacheKey);
                }
            }
        };
        mainHandler.postDelayed(deliverRunnable, delayMillis);
    }
}
