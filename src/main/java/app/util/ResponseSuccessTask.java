/*
 * Runnable the loader's executor runs for a successful load, passing the listener's cache key and
 * the response to ImageLoader2.onResponseSuccess, which caches the bitmap and schedules delivery.
 */
package app.util;

public class ResponseSuccessTask implements Runnable {
    public final ImageRequestListener listener;
    public final NetResponse response;

    public ResponseSuccessTask(ImageRequestListener listener, NetResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.loader.onResponseSuccess(listener.key, response);
    }
}
