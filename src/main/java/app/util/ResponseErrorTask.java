/*
 * Runnable the loader's executor runs for a failed load, passing the listener's cache key and the
 * response to ImageLoader2.onResponseError so that waiting callers receive onError.
 */
package app.util;

public class ResponseErrorTask implements Runnable {
    public final ImageRequestListener listener;
    public final NetResponse response;

    public ResponseErrorTask(ImageRequestListener listener, NetResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        listener.loader.onResponseError(listener.key, response);
    }
}
